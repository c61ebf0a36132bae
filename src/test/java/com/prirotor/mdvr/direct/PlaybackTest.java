package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.fragment.FragmentPlayback;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private MainActivity main;
	private FragmentPlayback playback;

	@Test
	public void explore() {
		openMarch2017();
		View root = playback.getView();
		for (int i = 0; i < 42; i++) {
			Button b = cell(i);
			System.out.println("CELL " + i + " text=" + b.getText() + " tag=" + b.getTag());
		}
		day(14).performClick();
		AppHost.idle();
		Fragment f = step();
		System.out.println("STEP " + f);
		assertTrue(f instanceof FragmentPlaybackOptions);
		System.out.println("W=" + root.getWidth() + " H=" + root.getHeight());
	}

	private Fragment step() {
		return playback.getChildFragmentManager().findFragmentById(R.id.playback_container);
	}

	private Button cell(int i) {
		int id = main.getResources().getIdentifier("calendar_no" + i, "id", main.getPackageName());
		return (Button) playback.getView().findViewById(id);
	}

	private Button day(int d) {
		for (int i = 0; i < 42; i++) {
			if (String.valueOf(d).equals(cell(i).getText().toString())) {
				return cell(i);
			}
		}
		throw new AssertionError("no day " + d);
	}

	private void click(int id) {
		playback.getView().findViewById(id).performClick();
		AppHost.idle();
	}

	/** From the start to the playback tab's calendar, moved to March 2017 with the year and month buttons. */
	private void openMarch2017() {
		main = AppHost.loginAsAdmin().get();
		main.findViewById(R.id.playback_linearLayout).performClick();
		AppHost.idle();
		playback = (FragmentPlayback) main.getSupportFragmentManager().findFragmentById(R.id.container);
		Calendar now = Calendar.getInstance();
		for (int y = now.get(Calendar.YEAR); y > 2017; y--) {
			click(R.id.calendar_preyear_btn);
		}
		for (int m = now.get(Calendar.MONTH); m > Calendar.MARCH; m--) {
			click(R.id.calendar_premonth_btn);
		}
		for (int m = now.get(Calendar.MONTH); m < Calendar.MARCH; m++) {
			click(R.id.calendar_nextmonth_btn);
		}
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.TRUE.equals(day(14).getTag());
			}
		});
	}
}

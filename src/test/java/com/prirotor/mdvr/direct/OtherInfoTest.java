package com.prirotor.mdvr.direct;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.ikovac.timepickerwithseconds.view.DatePicker;
import com.prirotor.mdvr.direct.fragment.FragmentDatePickerDialog;
import com.prirotor.mdvr.direct.fragment.FragmentFileExportDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OtherInfoTest {

	@Test
	public void explore() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		final MainActivity main = AppHost.loginAsAdmin().get();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment p = main.getSupportFragmentManager().findFragmentById(R.id.container);
				return p != null && p.getView() != null;
			}
		});
		View row = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.profile_left_other_info_relativeLayout);
		System.out.println("J14 row " + row.getWidth() + "x" + row.getHeight() + " clickable " + row.isClickable() + " touchmode " + row.isInTouchMode());
		tap(row);
		AppHost.idle();
		System.out.println("J14 row focused " + row.isFocused());
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.export_alarm_log_imageview) != null;
			}
		});
		System.out.println("J14 icon visible " + main.findViewById(R.id.export_alarm_log_imageview).isShown());
		tap(main.findViewById(R.id.export_alarm_log_imageview));
		AppHost.idle();
		View dlg = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) System.out.println("J14 top " + f);
		Fragment other = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.profile_detail);
		System.out.println("J14 other " + other);
		for (Fragment f : other.getChildFragmentManager().getFragments()) System.out.println("J14 child " + f);
		FragmentFileExportDialog fd = (FragmentFileExportDialog) other.getChildFragmentManager().getFragments().get(0);
		View root = fd.getDialog().getWindow().getDecorView();
		System.out.println("J14 start " + ((TextView) root.findViewById(R.id.file_export_start_time_et)).getText());
		tap(root.findViewById(R.id.file_export_timestamp));
		tap(root.findViewById(R.id.file_export_start_time_et));
		AppHost.idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) System.out.println("J14 top " + f);
		FragmentDatePickerDialog dp = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FragmentDatePickerDialog) dp = (FragmentDatePickerDialog) f;
		View pr = dp.getDialog().getWindow().getDecorView();
		DatePicker picker = (DatePicker) pr.findViewById(R.id.timePicker1);
		NumberPicker year = (NumberPicker) picker.getChildAt(0);
		System.out.println("J14 year " + year.getValue() + " size " + year.getWidth() + "x" + year.getHeight());
		for (int i = 0; i < 3; i++) {
			tapAt(year, year.getHeight() / 6f);
			AppHost.idle();
			System.out.println("J14 year after tap " + year.getValue());
		}
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("J14 year after idle " + year.getValue());
	}

	private static void tap(View v) {
		tapAt(v, v.getHeight() / 2f);
	}

	private static void tapAt(View v, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}
}

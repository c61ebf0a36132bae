package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dvr.net.DvrNet;
import com.dvr.net.RemoteFileInfo;
import com.garritix.seekbar.RXZSeekBar;
import com.garritix.timeline.TimelineImpl;
import com.garritix.timeline.Timestamp;
import com.garritix.timeline.VideoTimestampManager;
import com.garritix.video.view.MyDvrNet;
import com.garritix.video.view.StreamType;
import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackLinkageVideo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J39-J41: linked playback with the speed chart, and full-screen playback, of a recording day of the recorder. */
@RunWith(RobolectricTestRunner.class)
public class LinkagePlaybackTest {
	private static final String DAY = "20170315"; // channel 0 recorded 10:00-11:00, channel 2 10:00-10:30
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void leave() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (!opened.get(i).get().isDestroyed()) {
				opened.get(i).destroy();
			}
		}
	}

	@Test
	public void j39_playsTheChosenChannelWithItsControls() {
		final PlaybackLinkageActivity linkage = openLinkage(0b101, 0, "100000").get();
		final View page = page(linkage, 0);
		AppHost.waitFor(() -> seconds(page, R.id.playback_linkage_play_time_textview) > 36000 && frame(page) != null);
		assertEquals(0, playback("channel"));
		RXZSeekBar bar = (RXZSeekBar) page.findViewById(R.id.playback_linkage_seekbar);
		assertEquals("the recorded range ends at 11:00", 39600, bar.getMaxSeconds());
		assertTrue(bar.getProgress() >= 36000 * 10000 / 86399);

		page.findViewById(R.id.playback_linkage_play_imageview).performClick();
		AppHost.waitFor(() -> Boolean.TRUE.equals(playback("paused")));
		assertEquals(R.drawable.playback_linkage_play, icon(page, R.id.playback_linkage_play_imageview));
		page.findViewById(R.id.playback_linkage_play_imageview).performClick();
		AppHost.waitFor(() -> Boolean.FALSE.equals(playback("paused")));
		assertEquals(R.drawable.playback_linkage_pause, icon(page, R.id.playback_linkage_play_imageview));

		page.findViewById(R.id.playback_linkage_voice_imageview).performClick();
		assertEquals(R.drawable.playback_linkage_voice_off, icon(page, R.id.playback_linkage_voice_imageview));

		page.findViewById(R.id.playback_linkage_play_time_layout).performClick();
		chooseTime(linkage.getSupportFragmentManager().getFragments(), 10, 30, 0);
		AppHost.waitFor(() -> seconds(page, R.id.playback_linkage_play_time_textview) >= 37800);
		assertTrue((Double) playback("position") >= 37800);

		View top = page.findViewById(R.id.playback_linkage_top_layout);
		AppHost.waitFor(() -> top.getVisibility() == View.GONE);
		page.findViewById(R.id.playback_linkage_video_back_videoview).performClick();
		AppHost.waitFor(() -> top.getVisibility() == View.VISIBLE);

		swipeLeft(linkage.findViewById(R.id.playback_linkage_pager));
		AppHost.waitFor(() -> Integer.valueOf(2).equals(playback("channel")));
		final View page2 = page(linkage, 2);
		AppHost.waitFor(() -> frame(page2) != null);

		page2.findViewById(R.id.playback_linkage_back_imageview).performClick();
		assertTrue(linkage.isFinishing());
	}

	// ------------------------------------------------------------------ the phone's part

	/** Logs in, has the day's recordings loaded as the playback tab's timeline does, and plays as its play button does. */
	private ActivityController<PlaybackLinkageActivity> openLinkage(int channelBit, int channel, String start) {
		ActivityController<MainActivity> main = AppHost.loginAsAdmin();
		opened.add(main);
		int stream = StreamType.MAIN_STREAM_TYPE.get();
		Map<Integer, List<Timestamp>> day = new HashMap<Integer, List<Timestamp>>();
		for (RemoteFileInfo f : new TimelineImpl().queryFileList(stream, -1, DAY + "000000", DAY + "235959")) {
			if (!day.containsKey(f.nChannel)) {
				day.put(f.nChannel, new ArrayList<Timestamp>());
			}
			String[] t = f.FileTime.split("-");
			day.get(f.nChannel).add(new Timestamp(secondOfDay(t[0]), secondOfDay(t[1]), f.nFileType));
		}
		VideoTimestampManager.newInstance().set(day);
		Intent intent = new Intent(main.get(), PlaybackLinkageActivity.class);
		intent.putExtra("channelBit", channelBit);
		intent.putExtra("streamType", stream);
		intent.putExtra("startTime", DAY + start);
		intent.putExtra("endTime", DAY + "235959");
		intent.putExtra("currentChannel", channel);
		main.pause();
		ActivityController<PlaybackLinkageActivity> linkage = Robolectric.buildActivity(PlaybackLinkageActivity.class, intent).setup();
		main.stop();
		opened.add(linkage);
		return linkage;
	}

	private static int secondOfDay(String time) {
		return Integer.parseInt(time.substring(8, 10)) * 3600 + Integer.parseInt(time.substring(10, 12)) * 60
				+ Integer.parseInt(time.substring(12, 14));
	}

	private static View page(FragmentActivity activity, int channel) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentPlaybackLinkageVideo && ((FragmentPlaybackLinkageVideo) f).getmChannel() == channel
					&& f.getView() != null) {
				return f.getView();
			}
		}
		throw new AssertionError("no page of channel " + channel);
	}

	private static int seconds(View root, int id) {
		String[] t = ((TextView) root.findViewById(id)).getText().toString().split(":");
		return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
	}

	private static byte[] frame(View page) {
		View video = page.findViewById(R.id.playback_linkage_video_back_videoview);
		if (video == null) {
			video = page.findViewById(R.id.playback_video_back_videview);
		}
		return ((com.garritix.video.view.VideoView) video).getLittleBitmap().getData();
	}

	private static int icon(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Sets the open time dialog's pickers and presses OK. */
	private static void chooseTime(List<Fragment> fragments, int hour, int minute, int second) {
		AppHost.idle();
		DialogFragment dialog = null;
		for (Fragment f : fragments) {
			List<Fragment> children = f != null ? f.getChildFragmentManager().getFragments() : null;
			for (Fragment c : children != null ? children : new ArrayList<Fragment>()) {
				if (c instanceof DialogFragment) {
					dialog = (DialogFragment) c;
				}
			}
		}
		AlertDialog d = (AlertDialog) dialog.getDialog();
		((NumberPicker) d.findViewById(R.id.timestamp_hour_picker)).setValue(hour);
		((NumberPicker) d.findViewById(R.id.timestamp_minute_picker)).setValue(minute);
		((NumberPicker) d.findViewById(R.id.timestamp_second_picker)).setValue(second);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private static void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		int w = pager.getWidth();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		AppHost.idle();
	}

	/** A field of the recorder's current playback, null when nothing plays. */
	private static Object playback(String name) {
		Object p = field(MyDvrNet.newSingletonInstance(), DvrNet.class, "mPlayback");
		return p == null ? null : field(p, p.getClass(), name);
	}

	private static Object field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}

/*
 * Drives the linked playback screen with its speed chart, and the full-screen player, through
 * clicks, key events and touch gestures. It checks both the app's views and the recorder's
 * playback state, which it reads by reflection. Each test logs in once through openLinkage, which
 * loads the day's recordings into VideoTimestampManager and starts PlaybackLinkageActivity;
 * fullScreen opens PlaybackPreviewActivity with a double tap. settle waits for work queued on
 * BaseBiz's single worker and recorderIdle for the recorder's own thread, so assertions see the
 * effects they check. Every opened controller is kept in opened and destroyed after the test.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dvr.net.DvrNet;
import com.dvr.net.RemoteFileInfo;
import com.garritix.chart.speed.SpeedChartView;
import com.garritix.seekbar.RXZSeekBar;
import com.garritix.timeline.TimelineImpl;
import com.garritix.timeline.Timestamp;
import com.garritix.timeline.VideoTimestampManager;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.MyDvrNet;
import com.garritix.video.view.StreamType;
import com.garritix.video.view.VideoView;
import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackLinkageVideo;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackPreview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Linked playback with the speed chart, and full-screen playback, of a recording day of the recorder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkagePlaybackTest {
	private static final String DAY = "20170315"; // channel 0 recorded 10:00-11:00, channel 2 10:00-10:30
	/**
	 * Time labels of the linked page and of the full-screen page, read as h:m:s by seconds.
	 */
	private static final int LINK_TIME = R.id.playback_linkage_play_time_textview;
	private static final int FULL_TIME = R.id.playback_video_play_time_textview;
	/**
	 * Controllers in opening order; the main screen is always first, which is where openLinkage
	 * reads it.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/**
	 * Intent of the latest full-screen start, needed to hand its result back against the same
	 * request.
	 */
	private Intent requested;

	@After
	public void leave() {
		// Newest first, so each screen goes before the one under it; screens a test already
		// destroyed are skipped.
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (!opened.get(i).get().isDestroyed()) {
				opened.get(i).destroy();
			}
		}
	}

	@Test
	public void playsTheChosenChannelWithItsControls() {
		// 0b101 selects channels 0 and 2; playback starts at 10:00:00.
		PlaybackLinkageActivity linkage = openLinkage(0b101, 0, "100000").get();
		View page = page(linkage, 0);
		// 36000 is 10:00:00; a later time together with a frame shows that playback is running.
		AppHost.waitFor(() -> seconds(page, LINK_TIME) > 36000 && frame(page) != null);
		assertEquals(0, playback("channel"));
		RXZSeekBar bar = (RXZSeekBar) page.findViewById(R.id.playback_linkage_seekbar);
		// 11:00:00 is 39600 seconds.
		assertEquals("the recorded range ends at 11:00", 39600, bar.getMaxSeconds());
		// Progress runs 0-10000 over 86399 seconds, so 10:00:00 is 36000 * 10000 / 86399 = 4166.
		assertTrue(bar.getProgress() >= 36000 * 10000 / 86399);

		// The first click pauses and the second plays again; each icon is checked only after the
		// recorder's paused flag has changed.
		page.findViewById(R.id.playback_linkage_play_imageview).performClick();
		AppHost.waitFor(() -> Boolean.TRUE.equals(playback("paused")));
		assertEquals(R.drawable.playback_linkage_play, icon(page, R.id.playback_linkage_play_imageview));
		page.findViewById(R.id.playback_linkage_play_imageview).performClick();
		AppHost.waitFor(() -> Boolean.FALSE.equals(playback("paused")));
		assertEquals(R.drawable.playback_linkage_pause, icon(page, R.id.playback_linkage_play_imageview));
		page.findViewById(R.id.playback_linkage_voice_imageview).performClick();
		assertEquals(R.drawable.playback_linkage_voice_off, icon(page, R.id.playback_linkage_voice_imageview));

		// a cancelled time dialog lets the frames move the time on again
		page.findViewById(R.id.playback_linkage_play_time_layout).performClick();
		timeDialog(linkage).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Read after the cancel; a later value shows the label moving again.
		int shown = seconds(page, LINK_TIME);
		AppHost.waitFor(() -> seconds(page, LINK_TIME) > shown);

		page.findViewById(R.id.playback_linkage_play_time_layout).performClick();
		// 10:30:00 is 37800 seconds.
		chooseTime(linkage, 10, 30, 0);
		AppHost.waitFor(() -> seconds(page, LINK_TIME) >= 37800);
		// The recorder's own position confirms the seek, not only the label.
		assertTrue((Double) playback("position") >= 37800);

		// the controls hide by themselves; a tap on the video shows them
		View top = page.findViewById(R.id.playback_linkage_top_layout);
		View bottom = page.findViewById(R.id.playback_linkage_bottom_layout);
		AppHost.waitFor(() -> top.getVisibility() == View.GONE && bottom.getVisibility() == View.GONE);
		page.findViewById(R.id.playback_linkage_video_back_videoview).performClick();
		AppHost.waitFor(() -> top.getVisibility() == View.VISIBLE && bottom.getVisibility() == View.VISIBLE);

		// swiping to channel 2 stops channel 0 and plays 2
		swipeLeft(linkage.findViewById(R.id.playback_linkage_pager));
		// The pager holds only the channels in channelBit, so one page left from channel 0 is
		// channel 2.
		AppHost.waitFor(() -> Integer.valueOf(2).equals(playback("channel")));
		View page2 = page(linkage, 2);
		AppHost.waitFor(() -> frame(page2) != null && seconds(page2, LINK_TIME) > 36000);
		// The back icon finishes the whole linkage screen.
		page2.findViewById(R.id.playback_linkage_back_imageview).performClick();
		assertTrue(linkage.isFinishing());
	}

	@Test
	public void chartShowsTheWholePeriodsSpeedAndFollowsPlayback() {
		// Channel 0 only, starting at 10:05:00.
		PlaybackLinkageActivity linkage = openLinkage(0b1, 0, "100500").get();
		SpeedChartView chart = (SpeedChartView) linkage.findViewById(R.id.chart);
		// a frame every 10 s from 10:00:00 to 11:00:00, the speed rising from 0 to 55 at 10:30 and falling to 10 at 11:00
		AppHost.waitFor(() -> points(chart).size() == 361);
		// Keys are seconds of the day: 36000 is 10:00:00, 36990 is 10:16:30 and 39600 is 11:00:00.
		assertEquals(0f, points(chart).get(36000), 0);
		assertEquals(30f, points(chart).get(36990), 0);
		assertEquals(10f, points(chart).get(39600), 0);
		// 36300 is 10:05:00, the start, so a larger value shows the chart's cursor following
		// playback.
		AppHost.waitFor(() -> (Integer) AppHost.field(chart, SpeedChartView.class, "mCurrentSecond") > 36300);

		// tap sends a raw down and up instead of performClick, so the entry is chosen through
		// touch handling.
		tap(linkage.findViewById(R.id.playback_chart_oil_linearlayout));
		int selected = linkage.getResources().getColor(R.color.text_selected_color);
		// Selection shows as the selected text colour and icon; the speed entry gives up the
		// selected colour.
		assertEquals(selected, ((Button) linkage.findViewById(R.id.playback_chart_oil_btn)).getCurrentTextColor());
		assertEquals(R.drawable.playback_chart_icon_oil_selected, icon(linkage.getWindow().getDecorView(), R.id.playback_chart_oil_imageview));
		assertNotEquals(selected, ((Button) linkage.findViewById(R.id.playback_chart_speed_btn)).getCurrentTextColor());

		tap(linkage.findViewById(R.id.playback_chart_back_linearlayout));
		assertTrue(linkage.isFinishing());
	}

	@Test
	public void fullScreenPlaysTheChannelAndHandsItsStateBack() {
		// Kept as a controller so the lifecycle can be driven by hand later.
		ActivityController<PlaybackLinkageActivity> linkage = openLinkage(0b101, 0, "100000");
		View page = page(linkage.get(), 0);
		AppHost.waitFor(() -> seconds(page, LINK_TIME) > 36002);
		ActivityController<PlaybackPreviewActivity> preview = fullScreen(linkage, 0);
		View full = fullPage(preview.get(), 0);
		AppHost.waitFor(() -> frame(full) != null && seconds(full, FULL_TIME) > 36002);
		// Kept so that its timer can be checked after the preview is destroyed.
		Fragment fullScreenPage = preview.get().getSupportFragmentManager().getFragments().get(0);

		// frame steps leave playback paused, one frame on each
		click(full, R.id.playback_video_frame_relativelayout);
		// The first frame step pauses, so the play button offers Play.
		assertEquals("Play", text(full, R.id.playback_video_play_textview));
		assertEquals(true, playback("paused"));
		// Waits for the recorder's playback thread before reading the position.
		recorderIdle();
		double at = (Double) playback("position");
		click(full, R.id.playback_video_frame_relativelayout);
		recorderIdle();
		// One frame step moves the recorder's position by 0.25 s.
		assertEquals("one frame on", at + 0.25, (Double) playback("position"), 0.001);
		assertEquals(true, playback("paused"));
		click(full, R.id.playback_video_play_relativelayout);
		assertEquals("Pause", text(full, R.id.playback_video_play_textview));
		assertEquals(false, playback("paused"));

		// stop, then play again from the day's first recording
		click(full, R.id.playback_video_stop_relativelayout);
		// Stop clears the recorder's playback, so its fields read null.
		assertNull("stopped", playback("channel"));
		assertEquals("00:00:00", text(full, FULL_TIME));
		click(full, R.id.playback_video_play_relativelayout);
		AppHost.waitFor(() -> seconds(full, FULL_TIME) >= 36000);
		assertEquals(0, playback("channel"));

		// The sound button mutes, which the label confirms.
		click(full, R.id.playback_video_sound_relativelayout);
		assertEquals("Sound off", text(full, R.id.playback_video_sound_textview));
		click(full, R.id.playback_video_play_time_layout);
		// 10:40:00 is 38400 seconds.
		chooseTime(preview.get(), 10, 40, 0);
		AppHost.waitFor(() -> seconds(full, FULL_TIME) > 38400);
		// Left paused near 10:40, the state the linked screen must take over.
		click(full, R.id.playback_video_play_relativelayout);
		assertEquals(true, playback("paused"));

		// a double tap returns; Android hands the result to the linked screen before resuming it
		doubleTap(full.findViewById(R.id.playback_video_back_videview));
		assertTrue(preview.get().isFinishing());
		// The result carries the full-screen position, DAY followed by 1040 for 10:40.
		Intent result = shadowOf(preview.get()).getResultIntent();
		assertTrue(result.getStringArrayExtra("startTimeArray")[0].startsWith(DAY + "1040"));
		// Android's order: the preview pauses, the linked screen restarts, receives
		// onActivityResult and resumes, then the preview stops and is destroyed.
		preview.pause();
		linkage.restart();
		shadowOf(linkage.get()).receiveResult(requested, shadowOf(preview.get()).getResultCode(), result);
		linkage.resume();
		preview.stop().destroy();
		// The linked page takes over the paused state, the time and the muted sound.
		AppHost.waitFor(() -> Boolean.TRUE.equals(playback("paused")) && seconds(page, LINK_TIME) >= 38400);
		assertEquals(0, playback("channel"));
		assertEquals(R.drawable.playback_linkage_play, icon(page, R.id.playback_linkage_play_imageview));
		assertEquals(R.drawable.playback_linkage_voice_off, icon(page, R.id.playback_linkage_voice_imageview));

		// the pages' timers end with their screens
		List<Fragment> pages = linkage.get().getSupportFragmentManager().getFragments();
		// The pages were listed before the destroy, while the manager still held them.
		linkage.pause().stop().destroy();
		for (Fragment f : pages) {
			// Only linked-video pages carry the mTimer that timerEnded reads.
			assertTrue(f + " timer", !(f instanceof FragmentPlaybackLinkageVideo) || timerEnded(f));
		}
		assertTrue(timerEnded(fullScreenPage));
	}

	@Test
	public void seeksStayInsideTheRecordingsAndARefusedSeekKeepsThePlace() {
		// Starts at 10:20:00, 37200 seconds.
		PlaybackLinkageActivity linkage = openLinkage(0b1, 0, "102000").get();
		View page = page(linkage, 0);
		AppHost.waitFor(() -> seconds(page, LINK_TIME) > 37201);

		// 09:00 is before the day's first recording: the recorder refuses and playback goes on
		page.findViewById(R.id.playback_linkage_play_time_layout).performClick();
		chooseTime(linkage, 9, 0, 0);
		// Read after the refused seek; moving on by more than a second shows that playback went
		// on.
		double at = (Double) playback("position");
		AppHost.waitFor(() -> (Double) playback("position") > at + 1);
		// The label stays just after 10:20 and does not jump to 09:00.
		assertTrue(seconds(page, LINK_TIME) > 37201 && seconds(page, LINK_TIME) < 37300);

		// back to 10:05
		page.findViewById(R.id.playback_linkage_play_time_layout).performClick();
		chooseTime(linkage, 10, 5, 0);
		// 10:05:00 is 36300 seconds.
		AppHost.waitFor(() -> seconds(page, LINK_TIME) >= 36300 && seconds(page, LINK_TIME) < 36400);

		// dragging to the bar's end seeks to 5 s before the last recorded second (11:00:00)
		drag((RXZSeekBar) page.findViewById(R.id.playback_linkage_seekbar), 1f);
		// 39595 to 39599 is the last 5 s before 11:00:00.
		AppHost.waitFor(() -> seconds(page, LINK_TIME) >= 39595 && seconds(page, LINK_TIME) < 39600);
		assertTrue((Double) playback("position") >= 39595);
	}

	@Test
	public void fullScreenSpeedStepsStopAtTheEndsAndResetOnSeekAndStop() {
		ActivityController<PlaybackLinkageActivity> linkage = openLinkage(0b1, 0, "100000");
		AppHost.waitFor(() -> seconds(page(linkage.get(), 0), LINK_TIME) > 36000);
		ActivityController<PlaybackPreviewActivity> preview = fullScreen(linkage, 0);
		View full = fullPage(preview.get(), 0);
		AppHost.waitFor(() -> frame(full) != null);

		// Fast forward doubles the speed up to 4 and holds there, so the third click stays at 4.
		for (int speed : new int[] {2, 4, 4}) {
			click(full, R.id.playback_video_fast_forward_relativelayout);
			assertEquals(speed, playback("speed"));
			assertEquals(speed + "X", speedLabel(full));
		}
		// Slow play steps down 2, 1, then into reverse -2, -4, and holds at -4.
		for (int speed : new int[] {2, 1, -2, -4, -4}) {
			click(full, R.id.playback_video_slow_play_relativelayout);
			assertEquals(speed, playback("speed"));
			assertEquals(speed + "X", speedLabel(full));
		}
		// fast forward from pause plays on
		click(full, R.id.playback_video_play_relativelayout);
		assertEquals(true, playback("paused"));
		click(full, R.id.playback_video_fast_forward_relativelayout);
		assertEquals(false, playback("paused"));
		// From pause, fast forward both plays and steps the speed up once, -4 to -2.
		assertEquals(-2, playback("speed"));
		assertEquals("Pause", text(full, R.id.playback_video_play_textview));

		// a seek plays at normal speed; past the recordings it lands 5 s before their end
		click(full, R.id.playback_video_play_time_layout);
		// 12:00:00 lies past 11:00:00, the last recorded second.
		chooseTime(preview.get(), 12, 0, 0);
		settle();
		assertEquals(1, playback("speed"));
		assertEquals("1X", speedLabel(full));
		AppHost.waitFor(() -> seconds(full, FULL_TIME) >= 39595 && seconds(full, FULL_TIME) < 39600);

		// stopped, the speed buttons do nothing; playing again starts at normal speed
		click(full, R.id.playback_video_fast_forward_relativelayout);
		// The speed was raised just before the stop, so the play below must still start at 1X.
		click(full, R.id.playback_video_stop_relativelayout);
		click(full, R.id.playback_video_fast_forward_relativelayout);
		// Nothing plays after stop, so the fast forward changed no speed.
		assertNull(playback("speed"));
		click(full, R.id.playback_video_play_relativelayout);
		assertEquals(1, playback("speed"));
		assertEquals("1X", speedLabel(full));

		// Fast reverse only answers with the toast whose text is checked below.
		click(full, R.id.playback_video_fast_reverse_relativelayout);
		assertEquals("不支持", ShadowToast.getTextOfLatestToast());
	}

	/** Arrow keys move the focus over the chart's entries without closing the screen; the centre key on back closes it. */
	@Test
	public void arrowKeysPassOverTheChartsBackEntryAndTheCentreKeyTakesIt() {
		// the window gets the focus as shown on the phone, out of touch mode, the speed entry focused
		PlaybackLinkageActivity linkage = openLinkage(0b1, 0, "100500").windowFocusChanged(true).get();
		View back = linkage.findViewById(R.id.playback_chart_back_linearlayout);
		for (int i = 0; i < 3; i++) {
			key(linkage, KeyEvent.KEYCODE_DPAD_DOWN); // oil, alarm, back
		}
		// Focus reaches the back entry without closing the screen.
		assertTrue(back.isFocused());
		assertFalse(linkage.isFinishing());
		// The centre key takes the focused back entry and finishes the screen.
		key(linkage, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(linkage.isFinishing());
	}

	/** Recreated (as on a rotation), both screens play the pages the pager restored, which still answer a double tap. */
	@Test
	public void recreatedScreensPlayTheirRestoredPages() {
		ActivityController<PlaybackLinkageActivity> linkage = openLinkage(0b101, 0, "100000");
		AppHost.waitFor(() -> seconds(page(linkage.get(), 0), LINK_TIME) > 36002);
		// recreate saves state, destroys the activity and builds a new one that the pager restores
		// its pages into.
		linkage.recreate();
		View page = page(linkage.get(), 0);
		// A frame and a moving time on the restored page show that the new screen drives it.
		AppHost.waitFor(() -> frame(page) != null && seconds(page, LINK_TIME) > 36002);

		ActivityController<PlaybackPreviewActivity> preview = fullScreen(linkage, 0);
		AppHost.waitFor(() -> seconds(fullPage(preview.get(), 0), FULL_TIME) > 36002);
		// The full-screen player is recreated the same way.
		preview.recreate();
		View full = fullPage(preview.get(), 0);
		AppHost.waitFor(() -> frame(full) != null && seconds(full, FULL_TIME) > 36002);
		doubleTap(full.findViewById(R.id.playback_video_back_videview));
		assertTrue(preview.get().isFinishing());
	}

	// ------------------------------------------------------------------ the phone's part

	private void login() {
		// The main screen goes first in opened, where openLinkage reads it from.
		ActivityController<MainActivity> main = AppHost.loginAsAdmin();
		opened.add(main);
	}

	/** Logs in, has the day's recordings loaded as the playback tab's timeline does, and plays as its play button does. */
	@SuppressWarnings("unchecked")
	private ActivityController<PlaybackLinkageActivity> openLinkage(int channelBit, int channel, String start) {
		// Logs in only once per test.
		if (opened.isEmpty()) {
			login();
		}
		ActivityController<MainActivity> main = (ActivityController<MainActivity>) opened.get(0);
		// The same stream type is used for the query and passed to the playback screen.
		int stream = StreamType.MAIN_STREAM_TYPE.get();
		Map<Integer, List<Timestamp>> day = new HashMap<Integer, List<Timestamp>>();
		// Lists the day's files and groups them by channel below.
		for (RemoteFileInfo f : new TimelineImpl().queryFileList(stream, -1, DAY + "000000", DAY + "235959")) {
			if (!day.containsKey(f.nChannel)) {
				day.put(f.nChannel, new ArrayList<Timestamp>());
			}
			// FileTime holds "start-end" as two 14-digit times; secondOfDay takes each one's time
			// of day.
			String[] t = f.FileTime.split("-");
			day.get(f.nChannel).add(new Timestamp(secondOfDay(t[0]), secondOfDay(t[1]), f.nFileType));
		}
		VideoTimestampManager.newInstance().set(day);
		Intent intent = new Intent(main.get(), PlaybackLinkageActivity.class);
		intent.putExtra("channelBit", channelBit);
		intent.putExtra("streamType", stream);
		// startTime is DAY followed by hhmmss.
		intent.putExtra("startTime", DAY + start);
		intent.putExtra("endTime", DAY + "235959");
		intent.putExtra("currentChannel", channel);
		// The main screen pauses before and stops after the new screen is built, the order Android
		// uses when one screen opens another.
		main.pause();
		ActivityController<PlaybackLinkageActivity> linkage = Robolectric.buildActivity(PlaybackLinkageActivity.class, intent).setup();
		main.stop();
		opened.add(linkage);
		return linkage;
	}

	/** A double tap on the linked video opens the full-screen player, as Android starts it over the linked screen. */
	private ActivityController<PlaybackPreviewActivity> fullScreen(ActivityController<PlaybackLinkageActivity> linkage, int channel) {
		doubleTap(page(linkage.get(), channel).findViewById(R.id.playback_linkage_video_back_videoview));
		// The double tap must start PlaybackPreviewActivity for a result; its intent is kept in
		// requested for handing the result back.
		requested = shadowOf(linkage.get()).getNextStartedActivityForResult().intent;
		assertEquals(PlaybackPreviewActivity.class.getName(), requested.getComponent().getClassName());
		// The linked screen pauses before and stops after the preview is built, as Android orders
		// it.
		linkage.pause();
		ActivityController<PlaybackPreviewActivity> preview = Robolectric.buildActivity(PlaybackPreviewActivity.class, requested).setup();
		linkage.stop();
		opened.add(preview);
		return preview;
	}

	private static int secondOfDay(String time) {
		// E.g. a time ending in 103000 gives 10*3600 + 30*60 + 0 = 37800.
		return Integer.parseInt(time.substring(8, 10)) * 3600 + Integer.parseInt(time.substring(10, 12)) * 60
				+ Integer.parseInt(time.substring(12, 14));
	}

	private static View page(FragmentActivity activity, int channel) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Only pages of that channel that have a view count.
			if (f instanceof FragmentPlaybackLinkageVideo && ((FragmentPlaybackLinkageVideo) f).getmChannel() == channel
					&& f.getView() != null) {
				return f.getView();
			}
		}
		throw new AssertionError("no page of channel " + channel);
	}

	private static View fullPage(FragmentActivity activity, int channel) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentPlaybackPreview && ((FragmentPlaybackPreview) f).getmChannel() == channel && f.getView() != null) {
				return f.getView();
			}
		}
		throw new AssertionError("no full-screen page of channel " + channel);
	}

	/** Clicks a control and waits until the app's biz worker has done what the click queued. */
	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	/**
	 * Two rounds, each running the main looper, then waiting for a latch task queued on
	 * BaseBiz.executeSingle behind the worker's pending work; the second round covers work that
	 * the first round's work posted again.
	 */
	private static void settle() {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AppHost.idle();
			BaseBiz.executeSingle(done::countDown);
			try {
				// Fails the test when the worker does not reach the latch within 15 s.
				assertTrue(done.await(15, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		AppHost.idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String speedLabel(View full) {
		// The speed label is read by reflection from VideoView's field.
		return (String) AppHost.field(full.findViewById(R.id.playback_video_back_videview), VideoView.class, "mSpeedLabelText");
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, Float> points(SpeedChartView chart) {
		Map<Integer, Float> points = (Map<Integer, Float>) AppHost.field(chart, SpeedChartView.class, "mPoints");
		// Copied while holding the map's lock, so the test gets a steady snapshot while points are
		// still being added.
		synchronized (points) {
			return new HashMap<Integer, Float>(points);
		}
	}

	private static int seconds(View root, int id) {
		// E.g. "10:30:00" gives 37800.
		String[] t = ((TextView) root.findViewById(id)).getText().toString().split(":");
		return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
	}

	private static byte[] frame(View page) {
		View video = page.findViewById(R.id.playback_linkage_video_back_videoview);
		// The linked page and the full-screen page give their video views different ids.
		if (video == null) {
			video = page.findViewById(R.id.playback_video_back_videview);
		}
		// The waits count a non-null result as a frame having been shown.
		return ((VideoView) video).getLittleBitmap().getData();
	}

	private static int icon(View root, int id) {
		// Compares icons by the resource id the shadow drawable was created from.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Sets the open time dialog's pickers and presses OK. */
	private static void chooseTime(FragmentActivity activity, int hour, int minute, int second) {
		AlertDialog d = timeDialog(activity);
		((NumberPicker) d.findViewById(R.id.timestamp_hour_picker)).setValue(hour);
		((NumberPicker) d.findViewById(R.id.timestamp_minute_picker)).setValue(minute);
		((NumberPicker) d.findViewById(R.id.timestamp_second_picker)).setValue(second);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The open time dialog of a page. */
	private static AlertDialog timeDialog(FragmentActivity activity) {
		// Runs the looper first so that the dialog fragment opened by the click is attached.
		AppHost.idle();
		DialogFragment dialog = null;
		// Searches each page's child manager; the last DialogFragment found is the one used.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			List<Fragment> children = f != null ? f.getChildFragmentManager().getFragments() : null;
			for (Fragment c : children != null ? children : new ArrayList<Fragment>()) {
				if (c instanceof DialogFragment) {
					dialog = (DialogFragment) c;
				}
			}
		}
		return (AlertDialog) dialog.getDialog();
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (1, 1) inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		AppHost.idle();
	}

	/** A key pressed on the phone, delivered as Android does, through the window's input stages. */
	private static void key(FragmentActivity activity, int code) {
		long t = SystemClock.uptimeMillis();
		// Goes through ViewRootImpl, so focus search and key handling run as they do for a key
		// pressed on a device.
		ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
		root.dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		root.dispatchInputEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
		AppHost.idle();
	}

	/** Whether a page's timer was cancelled, which ends its thread: a cancelled Timer takes no task. */
	private static boolean timerEnded(Fragment page) {
		// Scheduling on a cancelled Timer throws IllegalStateException; a live timer accepts the
		// empty task.
		try {
			((Timer) AppHost.field(page, page.getClass(), "mTimer")).schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/**
	 * Two taps at the view's centre, each 50 ms long, with their downs 150 ms apart.
	 */
	private static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
	}

	/** Drags the seek bar's thumb from its middle to the given share of the bar and lets go. */
	private static void drag(RXZSeekBar bar, float share) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		// One move straight to the target, then the release at the same point.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth() * share, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, bar.getWidth() * share, y, 0));
		// The release queues a seek, so the worker is awaited.
		settle();
	}

	private static void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		int w = pager.getWidth();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		// Eight steps of 10% of the width, 20 ms apart, from 90% down to 10%.
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		AppHost.idle();
	}

	/** A field of the recorder's current playback, null when nothing plays. */
	private static Object playback(String name) {
		// mPlayback is declared on DvrNet, so it is looked up there; the playback's own fields are
		// read on its runtime class.
		Object p = AppHost.field(MyDvrNet.newSingletonInstance(), DvrNet.class, "mPlayback");
		return p == null ? null : AppHost.field(p, p.getClass(), name);
	}

	/** Waits until the recorder's playback thread has shown what it was asked to. */
	private static void recorderIdle() {
		// An empty task submitted to the playback's executor completes only after the work queued
		// before it, when that executor runs its tasks in order.
		try {
			((ExecutorService) playback("executor")).submit(() -> { }).get(15, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

}

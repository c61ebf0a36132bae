/*
 * Walks the playback tab under Robolectric through calendar, options and timeline and checks what
 * each step shows against the recorder's state through IBaseBiz.mDvrNet. The open helpers chain:
 * openMarch2017 logs in and steps the calendar to the target month, openDay opens a day's options,
 * openTimeline presses "look" and waits for the ChannelBars that the other helpers read. main and
 * playback are set by openMarch2017, and every view lookup depends on them; the two
 * NotifyManager-only tests need neither. Backup tests record the recorder's pushes with watchTasks
 * and hold the lock on mDvrNet to stall a task while they drive the UI. leave undoes the watcher,
 * the activity and the notifications after each test.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dvr.net.IRegisterIOTCListener;
import com.garritix.timeline.ChannelBar;
import com.garritix.timeline.DownloadType;
import com.garritix.timeline.ExportDataType;
import com.garritix.timeline.FragmentExportOptionDialog;
import com.garritix.timeline.FragmentTimeLine;
import com.garritix.timeline.NotifyManager;
import com.garritix.timeline.TimelineView;
import com.garritix.video.view.IBaseBiz;
import com.garritix.video.view.StreamType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.biz.PlaybackVideoImpl;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.fragment.FragmentPlayback;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackCalendar;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackOptions;
import com.prirotor.mdvr.direct.view.ButtonOfDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The playback tab with the stand-in recorder's recordings of March 2017. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Set by openMarch2017 or directly by a test; leave finishes it when set.
	 */
	private MainActivity main;
	/**
	 * The fragment in the activity's container; step, view and every lookup built on them depend
	 * on it.
	 */
	private FragmentPlayback playback;
	/** The recorder's task pushes as it sends them: "id:progress", with ":error" if any. */
	private final List<String> tasks = new CopyOnWriteArrayList<String>();
	/**
	 * Registered by watchTasks and unregistered in leave, so pushes never reach a listener from an
	 * earlier test.
	 */
	private IRegisterIOTCListener watcher;

	@After
	public void leave() {
		if (watcher != null) {
			IBaseBiz.mDvrNet.UnregisterIOTCListener(watcher);
		}
		if (main != null) {
			main.finish(); // as the user leaves
			// Polls until GetDeviceVersion returns null, so the next test starts only after the
			// finish has reached the recorder.
			AppHost.waitFor(() -> IBaseBiz.mDvrNet.GetDeviceVersion() == null);
		}
		NotifyManager.removeAllNotify(); // process-wide: a new test is a new process
	}

	/** The year and month buttons reach March 2017; its recording days show the colour of their kinds and open the options. */
	@Test
	public void calendarMarksTheDaysWithRecordings() {
		openMarch2017();
		assertEquals("March 2017", text(R.id.calendar_month_textview) + " " + text(R.id.calendar_year_textview));
		for (int d = 1; d <= 31; d++) {
			// A day's tag is a Boolean that is true only when the month query found recordings on
			// that day.
			assertEquals("day " + d, d >= 14 && d <= 16, day(d).getTag());
		}
		assertEquals("15th: normal and a locked manual recording", colour(R.color.calendar_slid_yellow), barColour(day(15)));
		assertEquals("16th: normal and two kinds of alarm", colour(R.color.calendar_slid_red), barColour(day(16)));
		click(R.id.calendar_nextmonth_btn);
		// The month query runs in the background, so the new month can only be checked after its
		// progress bar is gone.
		AppHost.waitFor(() -> view(R.id.calendar_progressBar).getVisibility() == View.GONE);
		assertEquals("April", text(R.id.calendar_month_textview));
		assertFalse((Boolean) day(14).getTag());
		click(R.id.calendar_premonth_btn);
		// Back in March, waits for the query to tag the 16th again before clicking it.
		AppHost.waitFor(() -> (Boolean) day(16).getTag());
		day(16).performClick();
		AppHost.idle();
		assertTrue(step() instanceof FragmentPlaybackOptions);
		assertEquals("2017-03-16", text(R.id.playback_date_et));
	}

	/** The day's channels are enabled in the colour of their kind; "all" toggles a row; "look" needs a channel; stream type; back. */
	@Test
	public void optionsOfferTheDaysChannels() {
		openDay(16);
		// Index 0 to 3 are channels 1 to 4.
		CheckBox[] cb = boxes();
		// Channels 1 and 3 recorded nothing that day, so they are disabled; channels 2 and 4 start
		// checked.
		assertFalse(cb[0].isEnabled() || cb[2].isEnabled());
		assertTrue(cb[1].isChecked() && cb[3].isChecked());
		// The background resource shows the recording kind: channel 2 normal, channel 4 alarm.
		assertEquals(R.drawable.playback_checkbox_normal_selector, shadowOf(cb[1].getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.playback_checkbox_alarm_selector, shadowOf(cb[3].getBackground()).getCreatedFromResId());
		// The row's "all" control unchecks both channels; a second press below checks them again.
		click(R.id.playback_ch_all1_layout);
		assertFalse(cb[1].isChecked() || cb[3].isChecked());
		assertEquals(string(R.string.please_select_channel), toastOf(R.id.playback_options_look_btn));
		click(R.id.playback_ch_all1_layout);
		assertTrue(cb[1].isChecked() && cb[3].isChecked());

		click(R.id.playback_video_type_btn);
		// Picks the sub stream from the popup that the stream type button opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.video_sub_type_linearLayout).performClick();
		AppHost.waitFor(() -> !cb[1].isEnabled()); // channel 2 recorded the main stream only
		assertTrue(cb[3].isChecked());
		click(R.id.playback_options_look_btn);
		AppHost.waitFor(() -> bars() != null);
		// Bar ids are zero-based, so channel 4, the only one still checked, shows up as 3.
		assertEquals("[3]", channels());
		// Leaving the timeline and then the options returns to the calendar, which keeps the sub
		// stream as its type.
		click(R.id.cut_back_btn);
		click(R.id.playback_options_back_btn);
		assertTrue(step() instanceof FragmentPlaybackCalendar);
		assertEquals(string(R.string.video_sub_type), text(R.id.playback_video_type_textview));
	}

	/** A bar per chosen channel drawn with the day's recordings in their colours, a check box each; zoom. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void timelineDrawsTheDaysRecordingsPerChannel() {
		openTimeline(14);
		// Channels 1 and 2 recorded on the 14th, so there are bars 0 and 1.
		assertEquals("[0, 1]", channels());
		ChannelBar[] bars = bars();
		Bitmap shot = frame();
		// Seconds of the day: 8*3600+15*60 = 29700 is 08:15, 31200 is 08:40 and 43200 is 12:00,
		// and pixel turns each into x with xOf.
		assertEquals("08:15 normal", 0xFF43A047, pixel(shot, bars[0], 29700));
		assertEquals("08:40 alarm, locked", 0xFFFFB300, pixel(shot, bars[0], 31200));
		assertEquals("08:40 normal", 0xFF43A047, pixel(shot, bars[1], 31200));
		assertEquals("12:00 nothing", 0xFFE0E0E0, pixel(shot, bars[1], 43200));
		assertTrue(bars[0].ismIsChecked() && bars[1].ismIsChecked());
		// Two zoom-ins show a dial model of 6, and one zoom-out afterwards shows 12.
		click(R.id.plus_btn);
		click(R.id.plus_btn);
		assertEquals(6, timeline().getHourXDial().getModel());
		click(R.id.reduce_btn);
		assertEquals(12, timeline().getHourXDial().getModel());
	}

	/** Play from the sweep line, or a double tap on a checked bar, opens the linked playback of the checked channels. */
	@Test
	public void playOpensTheLinkedPlaybackOfTheCheckedChannels() {
		openTimeline(14);
		// 8*3600+10*60 = 29400, which is 08:10.
		sweepTo(8 * 3600 + 10 * 60);
		click(R.id.cut_play_btn);
		// channelBit has a bit per checked bar id, so bars 0 and 1 give 3 and bar 1 alone gives 2;
		// the range runs from the sweep time to 23:59:59.
		assertEquals("3,0,1,20170314081000,20170314235959", linkageStarted());
		// The bar's left view toggles its check; bar 0 is now unchecked.
		bars()[0].getmLeftView().performClick();
		ShadowToast.reset();
		// A double tap on an unchecked bar only shows a toast and starts nothing.
		doubleTap(0);
		assertEquals(string(R.string.unSelected), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		doubleTap(1);
		assertEquals("2,1,1,20170314081000,20170314235959", linkageStarted());
		// With no bar checked, play refuses with a toast.
		bars()[1].getmLeftView().performClick();
		assertEquals(string(R.string.please_selected_channel), toastOf(R.id.cut_play_btn));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Cut marks at the sweep line (or a typed time by long press) show the sorted range and enable backup and unlock. */
	@Test
	public void cutMarksShowTheSortedRange() {
		openTimeline(14);
		// Turns on cut mode; each cut press below places a mark at the sweep line.
		click(R.id.video_export_btn);
		sweepTo(8 * 3600 + 40 * 60);
		click(R.id.cut_btn);
		// The first mark fills the start side and leaves the end as its placeholder text.
		assertEquals("08:40:00 " + string(R.string.end_timestamp), range());
		sweepTo(8 * 3600 + 10 * 60);
		click(R.id.cut_btn);
		// The second mark lies earlier, and the range is shown sorted.
		assertEquals("08:10:00 08:40:00", range());
		assertTrue(view(R.id.cut_backup_btn).isEnabled() && view(R.id.cut_unlock_btn).isEnabled());
		// The time dialog opens on the last mark placed (08:10) and replaces it, so choosing 08:20
		// moves that side of the range.
		NumberPicker[] time = longPress();
		assertEquals("the end mark", "8:10:0", time[0].getValue() + ":" + time[1].getValue() + ":" + time[2].getValue());
		choose(time, 8, 20, 0);
		assertEquals("08:20:00 08:40:00", range());
		// Each press removes one mark: after the first, backup and unlock are disabled, and after
		// the second both placeholders return.
		click(R.id.pre_btn);
		assertFalse(view(R.id.cut_backup_btn).isEnabled() || view(R.id.cut_unlock_btn).isEnabled());
		click(R.id.pre_btn);
		assertEquals(string(R.string.start_timestamp) + " " + string(R.string.end_timestamp), range());
	}

	/** Backup offers AVI or original with their sizes and the USB drive, then exports the clip to the drive with its progress. */
	@Test
	public void backupExportsTheClipToTheUsbDrive() {
		openTimeline(14);
		markClip(8, 10, 8, 40);
		// Read before the backup, so the drop in free space can be compared at the end.
		double free = usbFreeGB();
		click(R.id.cut_backup_btn);
		final Dialog options = sized();
		assertEquals("08:10:00 08:40:00", text(options, R.id.start_time_textview) + " " + text(options, R.id.end_time_textview));
		// The original-data size counts the black box as well, which is why the AVI size below is
		// smaller.
		assertEquals("video of 2 channels and the black box", "450.4MB", text(options, R.id.file_size_textview));
		// The USB state line fills in separately from the size, so it is polled.
		AppHost.waitFor(() -> text(options, R.id.usb_state).startsWith("16.0GB/"));
		options.findViewById(R.id.avi_data_btn).performClick();
		assertEquals("450.3MB", text(sized(), R.id.file_size_textview));
		options.findViewById(R.id.timestamp_btn_ok).performClick();
		AppHost.idle();
		final Dialog progress = dialog().getDialog();
		AppHost.waitFor(() -> "100%".equals(text(progress, R.id.export_progress_percent)));
		assertEquals(string(R.string.exported), text(progress, R.id.export_progress_status));
		// The drop in free space matches 450250000 bytes in GiB, about 0.419, within 0.011.
		assertEquals(450250000 / 1024.0 / 1024 / 1024, free - usbFreeGB(), 0.011);
	}

	/** The progress moves to a notification; a second backup is refused meanwhile; the notification's cancel stops the recorder's task. */
	@Test
	public void notifiedBackupIsExclusiveAndCancels() {
		// Registered before the backup, so the task's first pushes are recorded too.
		watchTasks();
		openTimeline(14);
		markClip(8, 10, 8, 40);
		click(R.id.cut_backup_btn);
		Dialog options = sized();
		synchronized (IBaseBiz.mDvrNet) { // the recorder steps its tasks under this lock: the task waits while the user acts
			options.findViewById(R.id.timestamp_btn_ok).performClick();
			AppHost.idle();
			// The progress dialog's OK hands the running backup to a notification.
			dialog().getDialog().findViewById(R.id.export_progress_ok_btn).performClick();
			AppHost.idle();
			assertEquals(string(R.string.backup_task_has), toastOf(R.id.cut_backup_btn));
			notification().findViewById(R.id.notify_cancel).performClick();
			AppHost.idle();
		}
		// Waits for a push carrying :96 after the notification's cancel.
		AppHost.waitFor(() -> tasks.toString().contains(":96"));
		View note = notification();
		assertEquals(string(R.string.cancel_exporting), text(note, R.id.notify_sub_title));
		assertEquals(View.GONE, note.findViewById(R.id.notify_cancel).getVisibility());
		assertEquals(string(R.string.backup_task_has), toastOf(R.id.cut_backup_btn));
		// After 20 s of idle the cancelled notification is gone, and backup opens the option
		// dialog again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(0, notifications().getActiveNotifications().length);
		click(R.id.cut_backup_btn);
		assertTrue(dialog() instanceof FragmentExportOptionDialog);
	}

	/** An original backup goes on with the black box once the video is on the drive: the notification's second phase. */
	@Test
	public void originalBackupAlsoExportsTheBlackBox() {
		watchTasks();
		openTimeline(14);
		markClip(8, 10, 8, 40);
		click(R.id.cut_backup_btn);
		Dialog options = sized();
		synchronized (IBaseBiz.mDvrNet) { // as above: hand the backup to the notification before it ends
			options.findViewById(R.id.timestamp_btn_ok).performClick();
			AppHost.idle();
			dialog().getDialog().findViewById(R.id.export_progress_ok_btn).performClick();
			AppHost.idle();
		}
		// taskIds keeps push order, so index 1 is the second task; the test waits for its 100 push
		// and for the notification to read 100%.
		AppHost.waitFor(() -> taskIds().size() == 2 && tasks.contains(taskIds().get(1) + ":100")
				&& "100%".equals(text(notification(), R.id.notify_progress)));
		// The first task's 100 push comes before the second's 10 push, so the two tasks ran one
		// after the other.
		assertTrue("the black box follows the video", tasks.indexOf(taskIds().get(0) + ":100") < tasks.indexOf(taskIds().get(1) + ":10"));
		assertEquals(string(R.string.exported), text(notification(), R.id.notify_sub_title));
		click(R.id.cut_backup_btn);
		assertTrue("the finished backup no longer blocks", dialog() instanceof FragmentExportOptionDialog);
	}

	/** Unlock clears the recorder's lock in the marked range; once clear, the recorder reports nothing to unlock. */
	@Test
	public void unlockClearsTheLockOfTheMarkedRange() {
		openTimeline(14);
		markClip(8, 20, 8, 40);
		// The recording between 08:30 and 08:40 is inside the marked 08:20 to 08:40, and its first
		// result starts out locked.
		assertTrue(IBaseBiz.mDvrNet.SearchVideoFileList(1, 1, 3, "20170314083000", "20170314084000")[0].bLocked);
		assertEquals(string(R.string.unlock_success), toastOf(R.id.cut_unlock_btn));
		assertFalse(IBaseBiz.mDvrNet.SearchVideoFileList(1, 1, 3, "20170314083000", "20170314084000")[0].bLocked);
		// A second unlock on the same range gets the message of error code 13.
		assertEquals(string(ErrorCode.parseCode(13)), toastOf(R.id.cut_unlock_btn));
		IBaseBiz.mDvrNet.SetLock(1, 0, 1, 1, "20170314083000", "20170314084500"); // the recorder as it was
	}

	/** Day colours: each channel's kinds are combined, not added, so two kinds of alarm stay an alarm. */
	@Test
	public void dayStatesCombineTheKindsOfEachChannel() {
		main = AppHost.loginAsAdmin().get();
		// Queries the month straight through the biz class; each day maps to an int[] with one
		// entry per channel.
		Map<Integer, int[]> month = new PlaybackVideoImpl().queryByMonth(2017, 3, -1, StreamType.MAIN_STREAM_TYPE.get());
		assertEquals("[14, 15, 16]", new TreeMap<Integer, int[]>(month).keySet().toString());
		// Kinds are OR-ed flags per channel: on the 14th channel 1 had all three, 1|2|4 = 7, and
		// channel 2 only normal, 1.
		assertEquals("normal 1, alarm 2, locked 4", "[7, 1, 0, 0]", Arrays.toString(month.get(14)));
		assertEquals("[1, 0, 6, 0]", Arrays.toString(month.get(15)));
		// Two alarm kinds on channel 4 still OR to 2, where adding them would give 4, the locked
		// flag.
		assertEquals("two kinds of alarm", "[0, 1, 0, 2]", Arrays.toString(month.get(16)));
	}

	/** Range checks: backup and unlock need a checked channel that has recording inside the range (touching it is not enough). */
	@Test
	public void backupAndUnlockNeedRecordingOfACheckedChannelInTheRange() {
		openTimeline(16); // channel 2 14:00-15:00, channel 4 14:00-14:20
		// 14:20 to 14:30 overlaps channel 2 but only touches the end of channel 4.
		markClip(14, 20, 14, 30);
		// Unchecks bar 0 (channel 2), so only channel 4 is left, and it has nothing inside the
		// range.
		bars()[0].getmLeftView().performClick();
		assertEquals(string(R.string.no_video_data), toastOf(R.id.cut_backup_btn));
		assertEquals(string(R.string.no_video_data), toastOf(R.id.cut_unlock_btn));
		// Moves the last mark from 14:30 to 14:19:59; sorted, the range becomes one second inside
		// channel 4's recording.
		choose(longPress(), 14, 19, 59);
		assertEquals("14:19:59 14:20:00", range());
		click(R.id.cut_backup_btn);
		assertTrue(dialog() instanceof FragmentExportOptionDialog);
		sized().findViewById(R.id.timestamp_btn_cancel).performClick();
		AppHost.idle();
		// Unchecking channel 4 too leaves no channel checked.
		bars()[1].getmLeftView().performClick();
		assertEquals(string(R.string.please_selected_channel), toastOf(R.id.cut_backup_btn));
		assertEquals(string(R.string.please_selected_channel), toastOf(R.id.cut_unlock_btn));
	}

	/** Progress weighting of an original backup: the video fills its share of the bar, the black box the rest. */
	@Test
	public void originalBackupProgressIsWeightedBySize() {
		// The video is 300 and the black box 100 of 400, so the video fills 75%: at 50% it shows
		// 37.5, cut to 37%.
		NotifyManager.createNofity(notifications(), 7, 7, RuntimeEnvironment.getApplication(), null, ExportDataType.VIDEO_POOL, 300, 100, DownloadType.VIDEO);
		NotifyManager.setProgress(7, 50, "", 0);
		assertEquals("37%", text(notification(), R.id.notify_progress));
		NotifyManager.setProgress(7, 100, "", 0);
		assertEquals("75%", text(notification(), R.id.notify_progress));
		// Adds task 8 as the black box phase of notification 7; 75 + 50% of 25 = 87.5 shows as
		// 87%.
		NotifyManager.createNofity(null, 7, 8, null, null, null, 0, 0, DownloadType.BLACKBOX);
		NotifyManager.setProgress(8, 50, "", 0);
		assertEquals("87%", text(notification(), R.id.notify_progress));
		NotifyManager.setProgress(8, 100, "", 0);
		assertEquals("100% " + string(R.string.exported), text(notification(), R.id.notify_progress) + " "
				+ text(notification(), R.id.notify_sub_title));
	}

	/** A cancelled backup's notification still goes 20 s later when all notifications were dropped meanwhile. */
	@Test
	public void cancelledBackupNotificationGoesAfterAllWereDropped() {
		// An AVI backup with a black box size of 0, so the video alone is the whole bar.
		NotifyManager.createNofity(notifications(), 7, 7, RuntimeEnvironment.getApplication(), null, ExportDataType.VIDEO_AVI, 300, 0, DownloadType.VIDEO);
		notification().findViewById(R.id.notify_cancel).performClick();
		AppHost.idle();
		assertEquals(string(R.string.cancel_exporting), text(notification(), R.id.notify_sub_title));
		// Dropping all notifications before the delay must not keep the cancelled one alive.
		NotifyManager.removeAllNotify();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(0, notifications().getActiveNotifications().length);
	}

	// ------------------------------------------------------------------ the user's steps

	/** From the start to the playback tab's calendar, moved to March 2017 with the year and month buttons. */
	private void openMarch2017() {
		main = AppHost.loginAsAdmin().get();
		main.findViewById(R.id.playback_linearLayout).performClick();
		AppHost.idle();
		playback = (FragmentPlayback) main.getSupportFragmentManager().findFragmentById(R.id.container);
		Calendar now = Calendar.getInstance();
		// One previous-year press per year after 2017; the month loop then steps toward March in
		// either direction, e.g. two previous-month presses from May.
		for (int y = now.get(Calendar.YEAR); y > 2017; y--) {
			click(R.id.calendar_preyear_btn);
		}
		for (int m = now.get(Calendar.MONTH); m != Calendar.MARCH; m += m > Calendar.MARCH ? -1 : 1) {
			click(m > Calendar.MARCH ? R.id.calendar_premonth_btn : R.id.calendar_nextmonth_btn);
		}
		// Days are tagged only once the month query has answered.
		AppHost.waitFor(() -> (Boolean) day(14).getTag());
	}

	private void openDay(int day) {
		openMarch2017();
		day(day).performClick();
		AppHost.idle();
	}

	private void openTimeline(int day) {
		openDay(day);
		click(R.id.playback_options_look_btn);
		AppHost.waitFor(() -> bars() != null);
	}

	/** Cut mode with both marks typed through the long-press time dialog. */
	private void markClip(int fromHour, int fromMinute, int toHour, int toMinute) {
		// Each cut press places a mark at the sweep line, and the long press right after it
		// retypes that mark.
		click(R.id.video_export_btn);
		click(R.id.cut_btn);
		choose(longPress(), fromHour, fromMinute, 0);
		click(R.id.cut_btn);
		choose(longPress(), toHour, toMinute, 0);
	}

	/** Drags the sweep line's frame along the bottom of the timeline to a second of the (24-hour) day. */
	private void sweepTo(int second) {
		TimelineView tv = timeline();
		// Draws a frame so the timeline has placed its bars and sweep frame before the touch.
		frame();
		// 3 px above the bottom padding edge, where the sweep frame is dragged.
		float y = tv.getHeight() - tv.getPaddingBottom() - 3;
		float to = xOf(second);
		long t = SystemClock.uptimeMillis();
		// Puts the finger down at the frame's current x (getmLastX offset by the left padding) and
		// moves it to the target.
		touch(tv, t, t, MotionEvent.ACTION_DOWN, tv.getPaddingLeft() + tv.getmLastX(), y);
		touch(tv, t, t + 20, MotionEvent.ACTION_MOVE, to, y);
		touch(tv, t, t + 40, MotionEvent.ACTION_UP, to, y);
		AppHost.idle();
	}

	/** Holds a finger on the timeline; returns the hour, minute and second pickers of the time dialog it opens. */
	private NumberPicker[] longPress() {
		TimelineView tv = timeline();
		frame();
		long t = SystemClock.uptimeMillis();
		touch(tv, t, t, MotionEvent.ACTION_DOWN, tv.getWidth() / 2f, tv.getHeight() / 2f);
		// Idles the main looper for 1 s with the finger down, so the long press fires before the
		// lift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(tv, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tv.getWidth() / 2f, tv.getHeight() / 2f);
		AppHost.idle();
		Dialog d = dialog().getDialog();
		return new NumberPicker[] { (NumberPicker) d.findViewById(R.id.timestamp_hour_picker),
				(NumberPicker) d.findViewById(R.id.timestamp_minute_picker), (NumberPicker) d.findViewById(R.id.timestamp_second_picker) };
	}

	private void choose(NumberPicker[] time, int hour, int minute, int second) {
		// setValue sets the wheels directly; no touch is needed here.
		time[0].setValue(hour);
		time[1].setValue(minute);
		time[2].setValue(second);
		((AlertDialog) dialog().getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** Double-taps the middle of a channel's bar. */
	private void doubleTap(int channel) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // apart from an earlier tap
		TimelineView tv = timeline();
		frame();
		View layout = view(R.id.timeline_layout);
		for (ChannelBar b : bars()) {
			if (b.getId() == channel) {
				// The bar's rect is in the timeline's coordinates, so the timeline's position in
				// the layout (plus its left padding for x) is added, since the touch goes to the
				// layout.
				float x = tv.getLeft() + tv.getPaddingLeft() + b.getmContectRectF().centerX();
				float y = tv.getTop() + b.getmContectRectF().centerY();
				long t = SystemClock.uptimeMillis();
				touch(layout, t, t, MotionEvent.ACTION_DOWN, x, y);
				touch(layout, t, t + 50, MotionEvent.ACTION_UP, x, y);
				// The second tap begins 150 ms after the first, close enough to count as a double
				// tap.
				touch(layout, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
				touch(layout, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
				AppHost.idle();
			}
		}
	}

	private static void touch(View v, long down, long at, int action, float x, float y) {
		// Down time and event time are separate, so moves and lifts keep the gesture's original
		// down time.
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The display draws a frame (the host draws none by itself): the timeline places its bars and sweep frame. */
	private Bitmap frame() {
		TimelineView tv = timeline();
		Bitmap shot = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Bitmap.Config.ARGB_8888);
		tv.draw(new Canvas(shot));
		return shot;
	}

	private void click(int id) {
		// Idles after the click so background answers and toasts have arrived.
		view(id).performClick();
		AppHost.idle();
	}

	private String toastOf(int id) {
		// Reset first, so a toast from an earlier step is not mistaken for this click's; null if
		// the click showed none.
		ShadowToast.reset();
		click(id);
		return ShadowToast.getTextOfLatestToast();
	}

	// ------------------------------------------------------------------ what the user sees

	private Fragment step() {
		return playback.getChildFragmentManager().findFragmentById(R.id.playback_container);
	}

	private View view(int id) {
		return playback.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static String text(Object root, int id) {
		// Accepts either a Dialog or a View as the search root.
		View v = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private ButtonOfDate day(int d) {
		// Scans the 42 cells calendar_no0 to calendar_no41 and returns the first whose text is the
		// day's number.
		for (int i = 0; i < 42; i++) {
			ButtonOfDate b = (ButtonOfDate) view(main.getResources().getIdentifier("calendar_no" + i, "id", main.getPackageName()));
			if (String.valueOf(d).equals(b.getText().toString())) {
				return b;
			}
		}
		throw new AssertionError("no day " + d);
	}

	private static int colour(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/** The colour of the bar a calendar day draws under its number. */
	private static int barColour(ButtonOfDate b) {
		try {
			// Reads the private field by reflection, because the bar colour is only drawn.
			Field f = ButtonOfDate.class.getDeclaredField("mVideoColor");
			f.setAccessible(true);
			return f.getInt(b);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private CheckBox[] boxes() {
		return new CheckBox[] { (CheckBox) view(R.id.playback_ch1_cb), (CheckBox) view(R.id.playback_ch2_cb),
				(CheckBox) view(R.id.playback_ch3_cb), (CheckBox) view(R.id.playback_ch4_cb) };
	}

	private TimelineView timeline() {
		// Null while another step is shown, so waitFor(bars() != null) waits until the timeline is
		// up.
		return step() instanceof FragmentTimeLine ? (TimelineView) view(R.id.timeline) : null;
	}

	private ChannelBar[] bars() {
		return timeline() != null ? timeline().getmChannelBars() : null;
	}

	private String channels() {
		List<Integer> ids = new ArrayList<Integer>();
		for (ChannelBar b : bars()) {
			ids.add(b.getId());
		}
		return ids.toString();
	}

	private float xOf(int second) {
		TimelineView tv = timeline();
		// Maps a second of the day onto the content width: with no padding and a width of 1000,
		// 43200 falls at x 500.
		return tv.getPaddingLeft() + second * (tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight()) / 86400f;
	}

	private int pixel(Bitmap shot, ChannelBar bar, int second) {
		return shot.getPixel((int) xOf(second), (int) bar.getmContectRectF().centerY());
	}

	private String range() {
		return text(R.id.start_timestamp_textview) + " " + text(R.id.end_timestamp_textView);
	}

	/** The dialog the timeline shows (time, export option or export progress). */
	private DialogFragment dialog() {
		// Every timeline dialog is added under this one tag, so the call returns whichever is
		// current.
		return (DialogFragment) step().getChildFragmentManager().findFragmentByTag("FragmentTimeLine");
	}

	/** The export option dialog once its size query has answered. */
	private Dialog sized() {
		final Dialog d = dialog().getDialog();
		// The OK button stays disabled until the size query answers.
		AppHost.waitFor(() -> d.findViewById(R.id.timestamp_btn_ok).isEnabled());
		return d;
	}

	/** "channelBit,currentChannel,streamType,startTime,endTime" of the linked playback just started. */
	private String linkageStarted() {
		// getNextStartedActivity consumes the intent, so a later call returns null unless another
		// activity has started.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(PlaybackLinkageActivity.class.getName(), i.getComponent().getClassName());
		return i.getIntExtra("channelBit", 0) + "," + i.getIntExtra("currentChannel", -1) + "," + i.getIntExtra("streamType", -1)
				+ "," + i.getStringExtra("startTime") + "," + i.getStringExtra("endTime");
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The backup notification as the status bar shows it. */
	private static View notification() {
		Context app = RuntimeEnvironment.getApplication();
		// Inflates the first active notification's content RemoteViews, so its texts can be read
		// like any view.
		return notifications().getActiveNotifications()[0].getNotification().contentView.apply(app, new FrameLayout(app));
	}

	/** The USB drive's (storage type 1) free GB as the recorder reports it. */
	private static double usbFreeGB() {
		JsonObject o = JsonParser.parseString(IBaseBiz.mDvrNet.GetStorageInfo()).getAsJsonObject();
		int i = 0;
		// TYPE and LAST are parallel arrays: the index of the entry with type 1 selects its free
		// space.
		while (o.getAsJsonArray("TYPE").get(i).getAsInt() != 1) {
			i++;
		}
		return o.getAsJsonArray("LAST").get(i).getAsDouble();
	}

	// ------------------------------------------------------------------ the recorder's side

	/** Listens to the recorder's task pushes as a second client would. */
	private void watchTasks() {
		watcher = (IRegisterIOTCListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IRegisterIOTCListener.class }, (proxy, method, args) -> {
					// Object methods are answered by identity, so registering and unregistering
					// can compare the proxy.
					if (method.getDeclaringClass() == Object.class) {
						return method.getName().equals("equals") ? proxy == args[0]
								: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "watcher";
					}
					if (method.getName().equals("receiveEventStatusInfo")) {
						// The first three arguments become "id:progress", with ":error" added when
						// the third is not zero.
						tasks.add(args[0] + ":" + args[1] + ((Integer) args[2] != 0 ? ":" + args[2] : ""));
					}
					// Every other listener call answers 0.
					return 0;
				});
		IBaseBiz.mDvrNet.RegisterIOTCListener(watcher);
	}

	private List<String> taskIds() {
		// LinkedHashSet keeps the first-seen order, so index 0 is the first task that pushed.
		Set<String> ids = new LinkedHashSet<String>();
		for (String push : tasks) {
			ids.add(push.split(":")[0]);
		}
		return new ArrayList<String>(ids);
	}
}

/*
 * Drives the profile tab's other-info page through synthetic touches under Robolectric, then
 * checks both the page's rows and the recorder's own state through the DvrNet singleton. A test
 * logs in through AppHost, reaches the page with open, taps a row's start icon, answers the dialog
 * that shown finds among the page's child fragments, and polls the row's status text with waitDone
 * or waitFailed. Each row is a four-id array, so the same helpers serve every export, the import
 * and the reset. The recorder is reset before and after every test, so tasks, colours and files
 * never carry over from one test to the next.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dvr.net.DvrNet;
import com.garritix.video.view.MyDvrNet;
import com.herocms.mdvr.direct.R;
import com.ikovac.timepickerwithseconds.view.DatePicker;
import com.prirotor.mdvr.direct.fragment.FragmentDatePickerDialog;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceOtherInfo;
import com.prirotor.mdvr.direct.fragment.FragmentProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** Exports, parameter file export and import and factory reset on the profile tab's "other info" page. */
@RunWith(RobolectricTestRunner.class)
public class OtherInfoTest {

	// each row: start icon, percentage, status text, cancel button
	private static final int[] ALARM = { R.id.export_alarm_log_imageview, R.id.export_alarm_log_schedule_textview, R.id.export_alarm_log_error_info_textview, R.id.export_alarm_log_cancel_btn };
	/**
	 * The helpers index these arrays by position: waitStatus polls [1] for the percentage and [2]
	 * for the status text, waitDone and waitFailed check [2]'s colour, and [3] must end hidden, so
	 * every row keeps ALARM's order.
	 */
	private static final int[] USER = { R.id.export_user_log_imageview, R.id.export_user_log_schedule_textview, R.id.export_user_log_error_info_textview, R.id.export_user_log_cancel_btn };
	private static final int[] DIAL = { R.id.export_dial_log_file_imageview, R.id.export_dial_log_file_schedule_textview, R.id.export_dial_log_file_error_info_textview, R.id.export_dial_log_file_cancel_btn };
	private static final int[] IMAGE = { R.id.image_export_imageview, R.id.image_export_schedule_textview, R.id.image_export_error_info_textview, R.id.image_export_cancel_btn };
	private static final int[] BLACK_BOX = { R.id.export_black_box_file_imageview, R.id.export_black_box_file_schedule_textview, R.id.export_black_box_file_error_info_textview, R.id.export_black_box_file_cancel_btn };
	private static final int[] PARAMS_OUT = { R.id.export_prefefence_file_imageview, R.id.export_prefefence_file_schedule_textview, R.id.export_prefefence_file_error_info_textview, R.id.export_prefefence_file_cancel_btn };
	private static final int[] PARAMS_IN = { R.id.import_prefefence_file_imageview, R.id.import_prefefence_file_schedule_textview, R.id.import_prefefence_file_error_info_textview, R.id.import_prefefence_file_cancel_btn };
	private static final int[] RESTORE = { R.id.restore_default_set_imageview, R.id.restore_default_set_schedule_textview, R.id.restore_default_set_error_info_textview, R.id.restore_default_set_cancel_btn };

	/** Each test starts from the recorder's data file and a freshly started app's page state, and leaves the data file's recorder behind. */
	@Before
	public void fresh() throws Exception {
		// Calling the @After method here runs the same recorder reset on both sides of a test;
		// restoreInitState is static and clears page state that an earlier test's page could
		// otherwise leave behind.
		freshRecorder();
		FragmentDeviceOtherInfo.restoreInitState();
	}

	/**
	 * Also called from fresh, so the reset also runs before each test.
	 */
	@After
	public void freshRecorder() {
		AppHost.resetRecorder();
	}

	@Test
	public void exportsLogsOfAPickedRangeAndAllImagesToTheUsbDrive() {
		MainActivity main = AppHost.loginAsAdmin().get();
		View page = open(main).getView();
		// Start and end are year, month, day, hour, minute, second in the order of the picker's
		// wheels; the fields below show them as yyyy-MM-dd HH:mm:ss, so month 3 comes back as 03.
		View dialog = startExport(main, page, ALARM, new int[] { 2017, 3, 14, 8, 0, 0 }, new int[] { 2017, 3, 16, 23, 59, 59 });
		assertEquals(main.getString(R.string.export_alarm_log), text(dialog, R.id.common_title));
		assertEquals("2017-03-14 08:00:00", text(dialog, R.id.file_export_start_time_et));
		assertEquals("2017-03-16 23:59:59", text(dialog, R.id.file_export_end_time_et));
		tap(dialog.findViewById(R.id.common_ok_btn));
		// The other three rows run with the dialog's defaults, and each starts while the previous
		// export may still be running, so the page handles several rows at once.
		for (int[] row : new int[][] { USER, DIAL, IMAGE }) {
			tap(startExport(main, page, row, null, null).findViewById(R.id.common_ok_btn));
		}
		for (int[] row : new int[][] { ALARM, USER, DIAL, IMAGE }) {
			waitDone(page, row);
		}
		// Assumes the four exports took the newest four consecutive task ids; each must report the
		// pair [status 0, progress 100].
		int last = newestTask();
		for (int id = last - 3; id <= last; id++) {
			assertEquals("recorder task " + id + " done", "[0, 100]", Arrays.toString(task(id)));
		}
	}

	@Test
	public void exportsTheBlackBoxData() {
		MainActivity main = AppHost.loginAsAdmin().get();
		View page = open(main).getView();
		View dialog = startExport(main, page, BLACK_BOX, null, null);
		assertEquals(main.getString(R.string.export_black_box_file), text(dialog, R.id.common_title));
		tap(dialog.findViewById(R.id.common_ok_btn));
		waitDone(page, BLACK_BOX);
		assertEquals("[0, 100]", Arrays.toString(task(newestTask())));
	}

	@Test
	public void exportsTheParameterFileAfterConfirmation() {
		MainActivity main = AppHost.loginAsAdmin().get();
		View page = open(main).getView();
		// Collects status texts that ProfileInfoTest.offUiThread sees set off the UI thread; the
		// last assertion expects the list to be empty.
		List<String> offUi = ProfileInfoTest.offUiThread((TextView) page.findViewById(PARAMS_OUT[2]));
		tap(page.findViewById(PARAMS_OUT[0]));
		// The page is already open, so open returns it without tapping the menu again, and shown
		// finds the confirmation it just raised.
		View ask = shown(open(main)).getDialog().getWindow().getDecorView();
		assertEquals(main.getString(R.string.export_preference_file_message), text(ask, R.id.common_content));
		tap(ask.findViewById(R.id.common_ok_btn));
		waitDone(page, PARAMS_OUT);
		assertEquals("[0, 100]", Arrays.toString(task(newestTask())));
		assertEquals("status texts set off the UI thread", Collections.emptyList(), offUi);
	}

	@Test
	public void importsTheParameterFileFromTheUsbDrive() {
		// the USB drive holds a parameter file made with channel 3's colours as the data file has them
		int[] id = new int[1];
		// Today's date, so the download window covers the whole current day as the recorder's time
		// strings express it.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		MainActivity main = AppHost.loginAsAdmin().get();
		// A recorder task writes the parameter file to the USB drive while the colours are still
		// the data file's values; the task id comes back in id[0] and waitTask polls it to 100.
		assertEquals(0, dvr().SetDownload(32, today + "000000", today + "235959", 1, id));
		waitTask(id[0]);
		// The colours change only after the file exists, so the values checked below can come only
		// from the import; channel index 2 is the comment's channel 3.
		dvr().SetVideoColor(2, 10, 10, 10, 10, 10);

		View page = open(main).getView();
		List<String> offUi = ProfileInfoTest.offUiThread((TextView) page.findViewById(PARAMS_IN[2]));
		tap(page.findViewById(PARAMS_IN[0]));
		View ask = shown(open(main)).getDialog().getWindow().getDecorView();
		assertEquals(main.getString(R.string.import_preference_file_message), text(ask, R.id.common_content));
		tap(ask.findViewById(R.id.common_ok_btn));
		waitDone(page, PARAMS_IN);
		assertEquals("[60, 45, 55, 50, 50]", Arrays.toString(colours(2)));
		assertEquals("status texts set off the UI thread", Collections.emptyList(), offUi);
	}

	@Test
	public void restoresFactoryDefaultsWithTheLoginPassword() {
		MainActivity main = AppHost.loginAsAdmin().get();
		// Changes channel 0's first two values so the reset has something to undo.
		dvr().SetVideoColor(0, 90, 80, -1, -1, -1);
		View page = open(main).getView();
		List<String> offUi = ProfileInfoTest.offUiThread((TextView) page.findViewById(RESTORE[2]));
		tap(page.findViewById(RESTORE[0]));
		View ask = shown(open(main)).getDialog().getWindow().getDecorView();
		assertEquals("the field says what to type", "Password", ((TextView) ask.findViewById(R.id.restore_pwd_edit)).getHint().toString());
		// The login password; the next step checks that the reset accepts it.
		AppHost.type(ask, R.id.restore_pwd_edit, "888888");
		tap(ask.findViewById(R.id.common_ok_btn));
		waitDone(page, RESTORE);
		assertEquals("[50, 50, 50, 50, 50]", Arrays.toString(colours(0)));
		assertEquals("status texts set off the UI thread", Collections.emptyList(), offUi);
	}

	@Test
	public void aGuestSeesNoStartIcons() {
		// The guest never sees a start icon; only index 0 of each row is checked.
		View page = open(AppHost.login("guest", "111111").get()).getView();
		for (int[] row : new int[][] { ALARM, USER, DIAL, IMAGE, BLACK_BOX, PARAMS_OUT, PARAMS_IN, RESTORE }) {
			assertEquals(View.GONE, page.findViewById(row[0]).getVisibility());
		}
	}

	/** The range dialog's default day, "all" mode ignoring the time fields, no matches in red, and a reversed range put in order. */
	@Test
	public void exportRangeDefaultsNoMatchesAndReversedRange() {
		final MainActivity main = AppHost.loginAsAdmin().get();
		View page = open(main).getView();
		// Without a range the dialog stays in "all" mode, and both fields default to the whole of
		// today.
		View dialog = startExport(main, page, ALARM, null, null);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today + " 00:00:00", text(dialog, R.id.file_export_start_time_et));
		assertEquals(today + " 23:59:59", text(dialog, R.id.file_export_end_time_et));
		tap(dialog.findViewById(R.id.file_export_start_time_et));
		assertNull("no picker in \"all\" mode", picker(main));
		// the recorder holds no alarm log of today
		tap(dialog.findViewById(R.id.file_export_timestamp));
		tap(dialog.findViewById(R.id.common_ok_btn));
		waitFailed(page, ALARM, R.string.NOT_MATCH_RESULTS);

		// the user log entry is on the 15th at 10:01; the end is picked before the start
		dialog = startExport(main, page, USER, new int[] { 2017, 3, 15, 23, 0, 0 }, new int[] { 2017, 3, 15, 10, 0, 0 });
		tap(dialog.findViewById(R.id.common_ok_btn));
		waitDone(page, USER);
	}

	/** A running export refuses a second start, and its cancel button stops it on the recorder. */
	@Test
	public void aRunningExportRefusesASecondStartAndCancelStops() {
		MainActivity main = AppHost.loginAsAdmin().get();
		final View page = open(main).getView();
		// The image export starts with defaults and keeps running, so the second tap below hits a
		// busy row.
		tap(startExport(main, page, IMAGE, null, null).findViewById(R.id.common_ok_btn));
		tap(page.findViewById(IMAGE[0]));
		assertEquals(main.getString(R.string.task_running), ShadowToast.getTextOfLatestToast());
		assertNull("no second dialog", shown(open(main)));
		// Waits until the percentage has moved past 0%, so cancel stops a task that is already
		// running on the recorder.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(page, IMAGE[1]).equals("0%");
			}
		});
		tap(page.findViewById(IMAGE[3]));
		waitFailed(page, IMAGE, R.string.EXPORT_CANCEL);
		// The cancelled task's recorder status must read 96.
		assertEquals(96, task(newestTask())[0]);
	}

	/** A wrong password resets nothing; an import without a parameter file on the USB drive shows the recorder's error. */
	@Test
	public void wrongPasswordOrMissingParameterFileChangesNothing() {
		MainActivity main = AppHost.loginAsAdmin().get();
		dvr().SetVideoColor(0, 90, -1, -1, -1, -1);
		View page = open(main).getView();
		tap(page.findViewById(RESTORE[0]));
		DialogFragment ask = shown(open(main));
		View v = ask.getDialog().getWindow().getDecorView();
		AppHost.type(v, R.id.restore_pwd_edit, "88888");
		tap(v.findViewById(R.id.common_ok_btn));
		assertEquals(main.getString(R.string.password_error), text(v, R.id.common_error_info));
		assertTrue("the dialog stays", ask.getDialog().isShowing());
		tap(v.findViewById(R.id.common_cancel_btn));
		assertNull(shown(open(main)));
		assertEquals(View.GONE, page.findViewById(R.id.restore_default_set_linearlayout).getVisibility());
		assertEquals(90, colours(0)[0]);

		tap(page.findViewById(PARAMS_IN[0]));
		tap(shown(open(main)).getDialog().getWindow().getDecorView().findViewById(R.id.common_ok_btn));
		waitFailed(page, PARAMS_IN, R.string.FILE_IS_NOT_EXIST);
		assertEquals(90, colours(0)[0]);
	}

	// ------------------------------------------------------------------ the user's hands

	/** Taps the row's start icon; with a range, chooses "time range" and picks start and end. Returns the dialog's view. */
	private static View startExport(MainActivity main, View page, int[] row, int[] start, int[] end) {
		// The start icon opens the range dialog; without a range the dialog keeps its default
		// "all" mode.
		tap(page.findViewById(row[0]));
		View dialog = shown(open(main)).getDialog().getWindow().getDecorView();
		if (start != null) {
			tap(dialog.findViewById(R.id.file_export_timestamp));
			pick(main, dialog.findViewById(R.id.file_export_start_time_et), start);
			pick(main, dialog.findViewById(R.id.file_export_end_time_et), end);
		}
		return dialog;
	}

	/** Taps the time field, turns the picker's six wheels to year, month, day, hour, minute, second and presses OK. */
	private static void pick(MainActivity main, View field, int[] ymdhms) {
		tap(field);
		// The picker dialog is added to the activity's fragment manager, not the page's, which is
		// why picker searches there.
		View root = picker(main).getDialog().getWindow().getDecorView();
		DatePicker picker = (DatePicker) root.findViewById(R.id.timePicker1);
		// wheel advances only on NumberPicker children, so other children are skipped and the six
		// values go to the wheels in child order.
		for (int i = 0, wheel = 0; i < picker.getChildCount(); i++) {
			if (picker.getChildAt(i) instanceof NumberPicker) {
				turn((NumberPicker) picker.getChildAt(i), ymdhms[wheel++]);
			}
		}
		tap(root.findViewById(R.id.ok_btn));
	}

	/** Drags the wheel a few pixels at a time until it shows the value, then holds still and lifts the finger. */
	private static void turn(NumberPicker wheel, int value) {
		// One timeline of event times for the whole drag; every later event adds to t, so times
		// never run backwards.
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		touch(wheel, MotionEvent.ACTION_DOWN, t, x, y);
		// Each step moves the finger 5 px: down when the wheel shows more than the target, up when
		// less. The 5000-step cap turns a wheel that never reaches the value into a failed
		// assertion instead of an endless loop.
		for (int n = 0; wheel.getValue() != value && n < 5000; n++) {
			y += wheel.getValue() > value ? 5 : -5;
			// The finger has left the view: it lifts and goes down again at the centre, with 500
			// ms gaps so the wheel receives no quick flick.
			if (y < 0 || y > wheel.getHeight()) {
				touch(wheel, MotionEvent.ACTION_UP, t += 500, x, y);
				y = wheel.getHeight() / 2f;
				touch(wheel, MotionEvent.ACTION_DOWN, t += 500, x, y);
			}
			touch(wheel, MotionEvent.ACTION_MOVE, t += 16, x, y);
		}
		// A 500 ms hold before lifting lets the wheel stop at the current value instead of
		// flinging on.
		touch(wheel, MotionEvent.ACTION_MOVE, t += 500, x, y);
		touch(wheel, MotionEvent.ACTION_UP, t += 500, x, y);
		assertEquals(value, wheel.getValue());
	}

	private static void touch(View v, int action, long time, float x, float y) {
		// Down time and event time are the same instant, with no meta state; the event is recycled
		// once dispatched.
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger's tap: down and up on the view. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, t, 1, 1);
		touch(v, MotionEvent.ACTION_UP, t + 50, 1, 1);
		// Runs pending main-thread work, so click handlers and fragment transactions finish before
		// the caller looks.
		AppHost.idle();
	}

	// ------------------------------------------------------------------ what the user sees

	/** The other info page, opened from the profile tab's left menu (or the one already open). */
	private static FragmentDeviceOtherInfo open(final MainActivity main) {
		// The profile fragment must be in the container with a view before its left menu can be
		// tapped.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return profile(main) != null && profile(main).getView() != null;
			}
		});
		// Taps the menu only when the detail area does not yet hold this page, so later calls
		// return the page already shown.
		if (detail(main) == null) {
			tap(profile(main).getView().findViewById(R.id.profile_left_other_info_relativeLayout));
		}
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail(main) != null && detail(main).getView() != null;
			}
		});
		return detail(main);
	}

	private static FragmentProfile profile(MainActivity main) {
		return (FragmentProfile) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static FragmentDeviceOtherInfo detail(MainActivity main) {
		// Null when the detail area holds a different fragment or none.
		Fragment f = profile(main).getChildFragmentManager().findFragmentById(R.id.profile_detail);
		return f instanceof FragmentDeviceOtherInfo ? (FragmentDeviceOtherInfo) f : null;
	}

	/** The dialog the page shows, if any. */
	private static DialogFragment shown(Fragment page) {
		// Idles first so a dialog transaction that is still pending has been committed; returns
		// the first added DialogFragment, or null.
		AppHost.idle();
		for (Fragment f : page.getChildFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && f.isAdded()) {
				return (DialogFragment) f;
			}
		}
		return null;
	}

	private static FragmentDatePickerDialog picker(MainActivity main) {
		// Same search as shown, but in the activity's fragment manager, where the date picker
		// dialog lives.
		AppHost.idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentDatePickerDialog && f.isAdded()) {
				return (FragmentDatePickerDialog) f;
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row reaches 100 % with the success text in green and no cancel button. */
	private static void waitDone(View page, int[] row) {
		// A success needs both the success text and "100%".
		waitStatus(page, row, R.string.EXECUTION_SUCCESS, "100%");
		assertEquals(page.getResources().getColor(R.color.execute_success), ((TextView) page.findViewById(row[2])).getCurrentTextColor());
	}

	/** The row ends with the error text in red and no cancel button. */
	private static void waitFailed(View page, int[] row, int error) {
		// A failure checks only the text and colour; the percentage is ignored.
		waitStatus(page, row, error, null);
		assertEquals(page.getResources().getColor(R.color.execute_failed), ((TextView) page.findViewById(row[2])).getCurrentTextColor());
	}

	private static void waitStatus(final View page, final int[] row, int status, final String percent) {
		// Resolved once; the poll compares the row's status text with it and, when percent is
		// given, the percentage text too.
		final String expected = page.getResources().getString(status);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(page, row[2])) && (percent == null || percent.equals(text(page, row[1])));
			}
		});
		// Once a row has ended, its cancel button must be hidden.
		assertEquals(View.GONE, page.findViewById(row[3]).getVisibility());
	}

	// ------------------------------------------------------------------ the recorder's state

	private static DvrNet dvr() {
		// Every recorder query in these tests goes through this call.
		return MyDvrNet.newSingletonInstance();
	}

	/** The id of the recorder's newest task. */
	private static int newestTask() {
		// Walks ids upward from 1 until the next id answers 13, then returns the last id before
		// it: if tasks 1 to 4 answer other statuses and 5 answers 13, the result is 4.
		int id = 1;
		while (dvr().GetTaskStatus(id + 1, new int[1]) != 13) {
			id++;
		}
		return id;
	}

	/** A recorder task's status and progress. */
	private static int[] task(int id) {
		// GetTaskStatus returns the status and writes the progress into the one-element array.
		int[] progress = new int[1];
		int status = dvr().GetTaskStatus(id, progress);
		return new int[] { status, progress[0] };
	}

	private static void waitTask(final int id) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Watches progress only; the status is not checked.
				return task(id)[1] == 100;
			}
		});
	}

	private static int[] colours(int channel) {
		// Five values per channel, filled in place by GetVideoColor.
		int[] values = new int[5];
		dvr().GetVideoColor(channel, values);
		return values;
	}
}

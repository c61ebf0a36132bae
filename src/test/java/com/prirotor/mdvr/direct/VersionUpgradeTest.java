/*
 * Exercises the device version page reached from the profile tab: it reads the recorder's
 * versions, compares version files on the recorder's USB drive against the current ones, and
 * follows firmware, MCU, CP4 and IP camera upgrades to their end. Tests act through simulated taps
 * and AppHost waits, find the question, progress and camera dialogs by fragment tag, and use
 * reflection on the object behind the MyDvrNet singleton to arrange USB files and read back what
 * the recorder holds. A test resets that recorder before it starts, and a page must be reopened
 * before it shows versions queried anew.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.dvr.net.DvrNet;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.MyDvrNet;
import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.fragment.FragmentCommonDialog;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceVersionInfo;
import com.prirotor.mdvr.direct.fragment.FragmentIPCUpgradeDialog;
import com.prirotor.mdvr.direct.fragment.FragmentProfile;
import com.prirotor.mdvr.direct.fragment.FragmentUpgradeLoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

/** The versions page and the firmware, MCU, CP4 and IP camera upgrades. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpgradeTest {

	/** Each test starts from the recorder's data file (upgrades change the recorder). */
	@Before
	public void freshRecorder() {
		// Without this a version changed by one upgrade test would change what later tests compare
		// against.
		AppHost.resetRecorder();
	}

	@Test
	public void showsTheRecordersVersions() {
		MainActivity main = AppHost.loginAsAdmin().get();
		// open waits until the firmware text is filled, so these reads see the recorder's answer.
		View page = open(main).getView();
		assertEquals("A1703152", text(page, R.id.firmware_version_textview));
		assertEquals("M1701011", text(page, R.id.mcu_version_textview));
		assertEquals("C1703101", text(page, R.id.cp4_version_textview));
		// For the default recorder the model label is empty; the guest test sets mtype and stype
		// to get "M1".
		assertEquals("no label for this model", "", text(page, R.id.device_model_textview));
		// laid out on a phone's 480-px-wide screen, each upgrade icon lies inside the page
		View screen = main.getWindow().getDecorView();
		// Widths and window positions stay zero until the decor view is measured and laid out, so
		// the screen is given a fixed phone size first.
		screen.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		int[] pageAt = new int[2];
		int[] iconAt = new int[2];
		page.getLocationInWindow(pageAt);
		for (int id : new int[] { R.id.all_version_upgrade_imageview, R.id.firmware_version_upgrade_imageview,
				R.id.cp4_version_upgrade_imageview, R.id.ipc_version_upgrade_imageview, R.id.mcu_version_upgrade_imageview }) {
			View icon = page.findViewById(id);
			assertEquals(View.VISIBLE, icon.getVisibility());
			icon.getLocationInWindow(iconAt);
			// Only the horizontal span is checked: the icon's left edge and its left edge plus
			// width must both fall within the page's span.
			assertTrue(icon + " inside the page", iconAt[0] >= pageAt[0] && iconAt[0] + icon.getWidth() <= pageAt[0] + page.getWidth());
		}
	}

	@Test
	public void upgradesTheFirmwareAndTheRecorderRestarts() {
		MainActivity main = AppHost.loginAsAdmin().get();
		FragmentDeviceVersionInfo page = open(main);
		// The default firmware file, A1705201, is newer than A1703152, so the tap asks whether to
		// upgrade.
		tap(page.getView().findViewById(R.id.firmware_version_upgrade_imageview));
		assertEquals(main.getString(R.string.firmware_version), text(ask(page).getDialog(), R.id.common_title));
		confirm(page, R.string.upgrade_message);
		// The progress dialog may already be closed again, which is why this looks at every dialog
		// shown so far.
		assertTrue("upgrade dialog shows", upgradeDialogShown());
		waitUpgradeDialogClosed(main);
		// The recorder's own state now holds the file's version.
		assertEquals("A1705201", state("firmware"));

		// reopen makes the page query the versions again instead of showing the old text.
		page = reopen(main);
		assertEquals("A1705201", text(page.getView(), R.id.firmware_version_textview));
		// File and recorder now both hold A1705201, so the all-upgrade icon reports the equal
		// version on the firmware line and opens no question.
		tap(page.getView().findViewById(R.id.all_version_upgrade_imageview));
		assertEquals(main.getString(ErrorCode.parseCode(ErrorCode.VISION_IS_SAME.getCode())),
				text(page.getView(), R.id.firmware_version_upgrade_error_info_textview));
		assertNull(ask(page));
	}

	@Test
	public void upgradesTheMcu() {
		MainActivity main = AppHost.loginAsAdmin().get();
		FragmentDeviceVersionInfo page = open(main);
		tap(page.getView().findViewById(R.id.mcu_version_upgrade_imageview));
		assertEquals(main.getString(R.string.mcu_version), text(ask(page).getDialog(), R.id.common_title));
		confirm(page, R.string.upgrade_message);
		assertTrue("upgrade dialog shows", upgradeDialogShown());
		waitUpgradeDialogClosed(main);
		assertEquals("M1704021", state("mcu"));
		assertEquals("M1704021", text(reopen(main).getView(), R.id.mcu_version_textview));
	}

	@Test
	public void upgradesTheCp4AndFollowsItsTask() {
		MainActivity main = AppHost.loginAsAdmin().get();
		FragmentDeviceVersionInfo page = open(main);
		tap(page.getView().findViewById(R.id.cp4_version_upgrade_imageview));
		assertEquals(main.getString(R.string.cp4_version), text(ask(page).getDialog(), R.id.common_title));
		confirm(page, R.string.upgrade_message);
		assertTrue("upgrade dialog shows", upgradeDialogShown());
		waitUpgradeDialogClosed(main);
		// The CP4 upgrade runs as a recorder task whose id the app keeps in MyApp; the test waits
		// on that task, not just on the dialog.
		final int task = ((MyApp) main.getApplication()).getCP4UpgradeTaskId();
		final int[] progress = new int[1];
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// queryEventStatus fills progress[0]; the wait needs a return of 0 together with a
				// progress of 100.
				return BaseBiz.queryEventStatus(task, progress) == 0 && progress[0] == 100;
			}
		});
		assertEquals("C1706051", state("cp4"));
		// After the task ends, the page's CP4 error line is left empty.
		assertEquals("", text(page.getView(), R.id.cp4_version_upgrade_error_info_textview));
		assertEquals("C1706051", text(reopen(main).getView(), R.id.cp4_version_textview));
	}

	@Test
	public void upgradesTheCheckedIpCameras() {
		final MainActivity main = AppHost.loginAsAdmin().get();
		View versions = open(main).getView();
		final FragmentIPCUpgradeDialog ipc;
		// OK and "all" before the cameras are listed (the recorder, held here, answers nothing yet)
		synchronized (MyDvrNet.newSingletonInstance()) {
			tap(versions.findViewById(R.id.ipc_version_upgrade_imageview));
			// The camera dialog lives in the activity's manager under the version page's class
			// name as tag.
			ipc = (FragmentIPCUpgradeDialog) main.getSupportFragmentManager().findFragmentByTag("FragmentDeviceVersionInfo");
			tap(ipc.getDialog().findViewById(R.id.ok_btn));
			assertEquals(main.getString(R.string.please_select_channel), ShadowToast.getTextOfLatestToast());
			// Two taps on all check it and then uncheck it again, leaving no camera selected.
			tap(ipc.getDialog().findViewById(R.id.ipc_upgrade_ch_cb_all));
			tap(ipc.getDialog().findViewById(R.id.ipc_upgrade_ch_cb_all));
		}
		final View list = ipc.getDialog().findViewById(R.id.ipc_listview);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each row reads channel|version|result; both cameras start at I1702011 with an
				// empty result.
				return rows(list).equals("1|I1702011|;2|I1702011|;");
			}
		});
		// With the list loaded but nothing checked, OK still asks for a channel.
		tap(ipc.getDialog().findViewById(R.id.ok_btn));
		assertEquals(main.getString(R.string.please_select_channel), ShadowToast.getTextOfLatestToast());

		// Checks only the first row, channel 1.
		tap(((ListView) list).getChildAt(0).findViewById(R.id.ipc_upgrade_cb));
		tap(ipc.getDialog().findViewById(R.id.ok_btn));
		// The question is tagged with the camera dialog's class name.
		FragmentCommonDialog sure = (FragmentCommonDialog) main.getSupportFragmentManager()
				.findFragmentByTag("FragmentIPCUpgradeDialog");
		assertEquals(main.getString(R.string.ipc_upgrade), text(sure.getDialog(), R.id.common_title));
		assertEquals(main.getString(R.string.upgrade_message), text(sure.getDialog(), R.id.common_content));
		tap(sure.getDialog().findViewById(R.id.common_ok_btn));
		// Result text for code 0, which a row shows once its camera has upgraded.
		final String done = main.getString(ErrorCode.parseCode(0));
		// the dialog finishes when the camera's task has (not at its first progress), and lists the new version
		waitFinished(ipc);
		assertEquals("I1706011", ipcVersion(0));
		waitRows(list, "1|I1706011|" + done + ";2|I1702011|;");
		assertEquals("I1702011", ipcVersion(1));

		// a newer camera file, which the second camera already has: in the same dialog, the first camera upgraded
		// again waits for its new task, and the second shows the recorder's refusal
		usbFiles().put("ipc", "I1707011");
		((com.google.gson.JsonArray) get(recorderState(), "ipcs")).get(1).getAsJsonObject().addProperty("VERSION", "I1707011");
		// One tap on all now checks both cameras, since all was left unchecked before.
		tap(ipc.getDialog().findViewById(R.id.ipc_upgrade_ch_cb_all));
		tap(ipc.getDialog().findViewById(R.id.ok_btn));
		sure = (FragmentCommonDialog) main.getSupportFragmentManager().findFragmentByTag("FragmentIPCUpgradeDialog");
		tap(sure.getDialog().findViewById(R.id.common_ok_btn));
		waitFinished(ipc);
		assertEquals("I1707011", ipcVersion(0));
		String same = main.getString(ErrorCode.parseCode(ErrorCode.VISION_IS_SAME.getCode()));
		waitRows(list, "1|I1707011|" + done + ";2|I1707011|" + same + ";");

		// both cameras have the file's version: both are refused and the dialog finishes at once
		tap(ipc.getDialog().findViewById(R.id.ok_btn));
		sure = (FragmentCommonDialog) main.getSupportFragmentManager().findFragmentByTag("FragmentIPCUpgradeDialog");
		tap(sure.getDialog().findViewById(R.id.common_ok_btn));
		waitFinished(ipc);
		waitRows(list, "1|I1707011|" + same + ";2|I1707011|" + same + ";");
	}

	/** The date (chars 1-6) decides first, then the build number; errors of the file query show in red. */
	@Test
	public void firmwareFileIsComparedOnDateThenBuildAndItsErrorsShow() {
		MainActivity main = AppHost.loginAsAdmin().get();
		FragmentDeviceVersionInfo page = open(main);
		View icon = page.getView().findViewById(R.id.firmware_version_upgrade_imageview);
		// Each pair is a USB file version against the current A1703152 and the expected question,
		// null meaning none; A1612319 has an earlier date, A1703151 the same date with build 1
		// below 2, so both ask to downgrade, while A1703153 and A1703161 ask to upgrade.
		String[][] cases = { { "A1612319", "upgrade_low_message" }, { "A1703151", "upgrade_low_message" },
				{ "A1703153", "upgrade_message" }, { "A1703161", "upgrade_message" }, { "A1703152", null } };
		for (String[] c : cases) {
			usbFiles().put("firmware", c[0]);
			tap(icon);
			if (c[1] == null) {
				assertNull(c[0], ask(page));
				assertEquals(main.getString(ErrorCode.parseCode(ErrorCode.VISION_IS_SAME.getCode())),
						text(page.getView(), R.id.firmware_version_upgrade_error_info_textview));
			} else {
				// The message is looked up by resource name, so the table can hold names instead
				// of ids.
				int message = main.getResources().getIdentifier(c[1], "string", main.getPackageName());
				assertEquals(c[0], main.getString(message), text(ask(page).getDialog(), R.id.common_content));
				// Cancel closes each question, so the next case starts with no dialog open.
				tap(ask(page).getDialog().findViewById(R.id.common_cancel_btn));
			}
		}
		// A version too short to hold a date is reported unknown rather than compared.
		usbFiles().put("firmware", "A17");
		tap(icon);
		assertEquals(main.getString(R.string.upgrade_version_unknown),
				text(page.getView(), R.id.firmware_version_upgrade_error_info_textview));
		// the same date without a build number
		usbFiles().put("firmware", "A170315");
		tap(icon);
		assertEquals(main.getString(R.string.upgrade_version_unknown),
				text(page.getView(), R.id.firmware_version_upgrade_error_info_textview));
		// A missing file gives FILE_IS_NOT_EXIST; with the USB object's status then set to 0 the
		// page reports DEV_IS_NOT_EXIST instead.
		usbFiles().remove("firmware");
		tap(icon);
		assertEquals(main.getString(ErrorCode.parseCode(ErrorCode.FILE_IS_NOT_EXIST.getCode())),
				text(page.getView(), R.id.firmware_version_upgrade_error_info_textview));
		set(usb(), "status", 0);
		tap(icon);
		assertEquals(main.getString(ErrorCode.parseCode(ErrorCode.DEV_IS_NOT_EXIST.getCode())),
				text(page.getView(), R.id.firmware_version_upgrade_error_info_textview));
		// None of the error cases asked a question, and the recorder still holds its starting
		// firmware.
		assertNull(ask(page));
		assertEquals("A1703152", state("firmware"));
	}

	/** The MCU icon compares the MCU versions, whatever the firmware versions say. */
	@Test
	public void mcuIconComparesTheMcuVersions() {
		MainActivity main = AppHost.loginAsAdmin().get();
		FragmentDeviceVersionInfo page = open(main);
		View icon = page.getView().findViewById(R.id.mcu_version_upgrade_imageview);
		// This older firmware file does not matter: the default MCU file is newer than M1701011,
		// so the upgrade question appears.
		usbFiles().put("firmware", "A1612312");
		tap(icon);
		assertEquals(main.getString(R.string.upgrade_message), text(ask(page).getDialog(), R.id.common_content));
		tap(ask(page).getDialog().findViewById(R.id.common_cancel_btn));

		usbFiles().put("firmware", "A1705201");
		// M1612011 has an earlier date than M1701011, so the downgrade question appears even with
		// a newer firmware file.
		usbFiles().put("mcu", "M1612011");
		tap(icon);
		assertEquals(main.getString(R.string.upgrade_low_message), text(ask(page).getDialog(), R.id.common_content));
		tap(ask(page).getDialog().findViewById(R.id.common_cancel_btn));

		usbFiles().put("mcu", "M1701011");
		tap(icon);
		assertNull(ask(page));
		assertEquals(main.getString(ErrorCode.parseCode(ErrorCode.VISION_IS_SAME.getCode())),
				text(page.getView(), R.id.mcu_version_upgrade_error_info_textview));
		// Too short, and then a date without a build, both count as unknown, as for the firmware.
		usbFiles().put("mcu", "M17");
		tap(icon);
		assertEquals(main.getString(R.string.upgrade_version_unknown),
				text(page.getView(), R.id.mcu_version_upgrade_error_info_textview));
		usbFiles().put("mcu", "M170101");
		tap(icon);
		assertEquals(main.getString(R.string.upgrade_version_unknown),
				text(page.getView(), R.id.mcu_version_upgrade_error_info_textview));
	}

	/** For a user who is no administrator: the label of an M1, and the recorder refuses the MCU upgrade. */
	@Test
	public void guestKeepsTheMcuIconButTheRecorderRefusesTheUpgrade() {
		set(recorderState(), "mtype", 6);
		set(recorderState(), "stype", 2);
		// The model fields were set before login, so the page reads them on opening and labels the
		// model M1.
		MainActivity main = AppHost.login("guest", "111111").get();
		FragmentDeviceVersionInfo page = open(main);
		assertEquals("M1", text(page.getView(), R.id.device_model_textview));
		for (int id : new int[] { R.id.firmware_version_upgrade_imageview, R.id.cp4_version_upgrade_imageview,
				R.id.ipc_version_upgrade_imageview }) {
			// The firmware, CP4 and camera icons are gone for a guest, but the MCU icon stays and
			// the app sends that upgrade.
			assertEquals(View.GONE, page.getView().findViewById(id).getVisibility());
		}
		tap(page.getView().findViewById(R.id.mcu_version_upgrade_imageview));
		confirm(page, R.string.upgrade_message);
		waitUpgradeDialogClosed(main);
		// The refusal comes back from the recorder as NO_RIGHT, shown in the execute_failed
		// colour, and the recorder's MCU version stays.
		waitText(page, R.id.mcu_version_upgrade_error_info_textview, ErrorCode.NO_RIGHT.getCode());
		TextView error = (TextView) page.getView().findViewById(R.id.mcu_version_upgrade_error_info_textview);
		assertEquals(main.getResources().getColor(R.color.execute_failed), error.getCurrentTextColor());
		assertEquals("M1701011", state("mcu"));
	}

	/** CP4 versions with or without the "-" prefix, "VUGD" always upgrades, and the errors. */
	@Test
	public void cp4FileIsComparedInBothFormatsAndItsErrorsShow() {
		final MainActivity main = AppHost.loginAsAdmin().get();
		set(recorderState(), "cp4", "CP4_HW01-V010203707011");
		FragmentDeviceVersionInfo page = open(main);
		View icon = page.getView().findViewById(R.id.cp4_version_upgrade_imageview);
		// The current version now has the dashed form while the default file, C1706051, has the
		// plain one, so this compares across the two forms; the assertion message names the dates
		// compared.
		tap(icon);
		assertEquals("file of 2017-06-05 against 2017-07-01", main.getString(R.string.upgrade_low_message),
				text(ask(page).getDialog(), R.id.common_content));
		tap(ask(page).getDialog().findViewById(R.id.common_cancel_btn));
		// A dashed file that differs only by a higher last digit is offered as an upgrade.
		usbFiles().put("cp4", "CP4_HW01-V010203707012");
		tap(icon);
		assertEquals(main.getString(R.string.upgrade_message), text(ask(page).getDialog(), R.id.common_content));
		tap(ask(page).getDialog().findViewById(R.id.common_cancel_btn));
		// C17 is too short and is reported unknown.
		usbFiles().put("cp4", "C17");
		tap(icon);
		assertEquals(main.getString(R.string.upgrade_version_unknown),
				text(page.getView(), R.id.cp4_version_upgrade_error_info_textview));
		usbFiles().remove("cp4");
		tap(icon);
		// The missing file's error is waited for here, as it is posted from a worker.
		waitText(page, R.id.cp4_version_upgrade_error_info_textview, ErrorCode.FILE_IS_NOT_EXIST.getCode());
		assertNull(ask(page));

		// "VUGD" in the current version: no comparison, the upgrade is offered and the recorder's answer shows.
		set(recorderState(), "cp4", "VUGD");
		// With VUGD no versions are compared; after confirmation it is the recorder that answers
		// VISION_IS_SAME.
		usbFiles().put("cp4", "VUGD");
		// reopen so the page reads the changed current version.
		page = reopen(main);
		tap(page.getView().findViewById(R.id.cp4_version_upgrade_imageview));
		confirm(page, R.string.upgrade_message);
		waitText(page, R.id.cp4_version_upgrade_error_info_textview, ErrorCode.VISION_IS_SAME.getCode());
		waitUpgradeDialogClosed(main);
	}

	// ------------------------------------------------------------------ helpers

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Dialog overload; a dialog's views are looked up through Dialog.findViewById.
	 */
	private static String text(android.app.Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** A finger's tap: down and up on the view (a focusable row takes the focus, a button clicks). */
	private static void tap(View v) {
		// Both events share the down time t and the point (1,1) inside the view; the up comes 50
		// ms later, so it reads as a tap, and idle then runs the work the click posted.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		AppHost.idle();
	}

	/** Waits until the page's error line shows the text of the error code (it is posted from a worker). */
	private static void waitText(final FragmentDeviceVersionInfo page, final int id, int code) {
		// The expected text is resolved once from the code's string resource; each poll compares
		// the line's current text with it.
		final String expected = page.getString(ErrorCode.parseCode(code));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page.getView(), id).equals(expected);
			}
		});
	}

	private static FragmentProfile profile(MainActivity main) {
		// The profile tab's fragment in the activity container; null until it is attached.
		return (FragmentProfile) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Taps "version info" in the profile tab and waits for the versions the page asked the recorder for. */
	private static FragmentDeviceVersionInfo open(final MainActivity main) {
		// The tap needs the profile's left menu, so first wait until the profile fragment has a
		// view.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return profile(main) != null && profile(main).getView() != null;
			}
		});
		tap(profile(main).getView().findViewById(R.id.profile_left_version_info_relativeLayout));
		// Ready only when the detail fragment is the version page, has a view and shows a firmware
		// text, that is, after the recorder's answer arrived.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = profile(main).getChildFragmentManager().findFragmentById(R.id.profile_detail);
				return f instanceof FragmentDeviceVersionInfo && f.getView() != null
						&& text(f.getView(), R.id.firmware_version_textview).length() > 0;
			}
		});
		return (FragmentDeviceVersionInfo) profile(main).getChildFragmentManager().findFragmentById(R.id.profile_detail);
	}

	/** Another item, then "version info" again: the page is built anew and asks the recorder again. */
	private static FragmentDeviceVersionInfo reopen(MainActivity main) {
		// Showing storage first replaces the detail fragment, so open then gets a new version
		// page.
		tap(profile(main).getView().findViewById(R.id.profile_left_storage_device_relativeLayout));
		return open(main);
	}

	/** The page's question (upgrade or downgrade), or null when it asked nothing. */
	private static FragmentCommonDialog ask(FragmentDeviceVersionInfo page) {
		// idle first, so a question posted by the last tap exists; a fragment whose dialog was
		// dismissed counts as no question.
		AppHost.idle();
		FragmentCommonDialog d = (FragmentCommonDialog) page.getChildFragmentManager()
				.findFragmentByTag("FragmentDeviceVersionInfo");
		return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
	}

	/** Checks the question's text and answers OK. */
	private static void confirm(FragmentDeviceVersionInfo page, int message) {
		// Needs a showing question, since ask returns null otherwise.
		FragmentCommonDialog d = ask(page);
		assertEquals(page.getString(message), text(d.getDialog(), R.id.common_content));
		tap(d.getDialog().findViewById(R.id.common_ok_btn));
	}

	/** Whether the full-screen upgrade dialog has been shown (it may be closed again by now). */
	private static boolean upgradeDialogShown() {
		// ShadowDialog keeps every dialog shown during the test, closed ones included; the
		// progress bar id marks the upgrade dialog among them.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.upgrade_progressbar) != null) {
				return true;
			}
		}
		return false;
	}

	private static DialogFragment upgradeDialog(FragmentManager fm) {
		for (Fragment f : fm.getFragments()) {
			// Only a FragmentUpgradeLoadingDialog whose dialog still shows counts; a dismissed one
			// left in the manager does not.
			if (f instanceof FragmentUpgradeLoadingDialog && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing()) {
				return (DialogFragment) f;
			}
		}
		return null;
	}

	private static void waitUpgradeDialogClosed(final MainActivity main) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return upgradeDialog(main.getSupportFragmentManager()) == null;
			}
		});
	}

	/** Waits until the IP camera dialog hides its loading line: the upgrade is finished. */
	private static void waitFinished(final FragmentIPCUpgradeDialog ipc) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Finished means the loading layout is GONE; INVISIBLE would not count.
				return ipc.getDialog().findViewById(R.id.loading_layout).getVisibility() == View.GONE;
			}
		});
	}

	private static void waitRows(final View list, final String expected) {
		// On timeout the AssertionError from waitFor is swapped for an equality assertion, so the
		// failure shows the expected and the actual rows.
		try {
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return rows(list).equals(expected);
				}
			});
		} catch (AssertionError e) {
			assertEquals(expected, rows(list));
		}
	}

	/** The IP camera rows, each as channel|version|result; */
	private static String rows(View list) {
		ListView lv = (ListView) list;
		StringBuilder b = new StringBuilder();
		// Every adapter item is built with getView, so rows off screen count too; a null adapter
		// yields an empty string.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			b.append(text(row, R.id.ipc_upgrade_ch_tv)).append('|').append(text(row, R.id.ipc_upgrade_current_version_tv))
					.append('|').append(text(row, R.id.ipc_upgrade_result_tv)).append(';');
		}
		return b.toString();
	}

	// The stand-in recorder's state (arranging the data a test needs and reading what the recorder holds).

	/** The recorder's USB drive. */
	private static Object usb() {
		try {
			// Calls the private usb method of the state object through reflection; any reflection
			// failure is rethrown unchecked.
			Method m = recorderState().getClass().getDeclaredMethod("usb");
			m.setAccessible(true);
			return m.invoke(recorderState());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Object recorderState() {
		try {
			// state is declared on DvrNet and invoked on the MyDvrNet singleton.
			Method m = DvrNet.class.getDeclaredMethod("state");
			m.setAccessible(true);
			return m.invoke(MyDvrNet.newSingletonInstance());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Object get(Object o, String field) {
		// Reads a field by name through AppHost, resolved on the object's runtime class.
		return AppHost.field(o, o.getClass(), field);
	}

	private static void set(Object o, String field, Object value) {
		AppHost.setField(o, o.getClass(), field, value);
	}

	private static String state(String field) {
		// A version string the recorder holds, by field name such as firmware, mcu or cp4.
		return (String) get(recorderState(), field);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> usbFiles() {
		// The USB object's files map, keyed by kind; tests edit it in place to set or remove a
		// file's version.
		return (Map<String, String>) get(usb(), "files");
	}

	private static String ipcVersion(int index) {
		// A camera's version from the recorder's ipcs JSON array, by position; index 0 holds the
		// camera shown as channel 1 in the rows.
		return ((com.google.gson.JsonArray) get(recorderState(), "ipcs")).get(index).getAsJsonObject().get("VERSION")
				.getAsString();
	}
}

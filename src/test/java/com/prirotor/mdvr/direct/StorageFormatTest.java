/*
 * Drives the storage page of a logged-in session through AppHost and the ProfileInfoTest helpers:
 * it taps a unit's format icon, answers the dialog the page opens, then checks the row's progress
 * views, the toasts and the FormatStorage lines that ProfileImpl writes to the log. One test
 * follows a FAT32 format of the SD card to completion and reopens the page. The other covers the
 * confirmations, cancelling and a guest's refusal. Rows of the storage table are addressed by
 * child index, so the unit constants must follow the table's row order.
 */
package com.prirotor.mdvr.direct;

import static com.prirotor.mdvr.direct.ProfileInfoTest.openStorage;
import static com.prirotor.mdvr.direct.ProfileInfoTest.s;
import static com.prirotor.mdvr.direct.ProfileInfoTest.storageRows;
import static com.prirotor.mdvr.direct.ProfileInfoTest.table;
import static com.prirotor.mdvr.direct.ProfileInfoTest.tap;
import static com.prirotor.mdvr.direct.ProfileInfoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.fragment.FragmentCommonDialog;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceModuleInfo;
import com.prirotor.mdvr.direct.fragment.FragmentFormatUSBStorageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Formatting a storage unit from the storage page (admins only). */
@RunWith(RobolectricTestRunner.class)
public class StorageFormatTest {

	/**
	 * Child indexes of the storage table's rows; SD also serves as a bit position, so the SD
	 * card's storage mask is 1 << 1 = 2.
	 */
	private static final int DISK = 0, SD = 1, USB = 2;

	@Test
	public void formatsTheSdCardAsFat32AndTheNextQueryShowsItEmpty() {
		final MainActivity main = AppHost.loginAsAdmin().get();
		View page = openStorage(main);
		final View sd = table(page).getChildAt(SD);
		// Installed before any tap, so every text later set on the SD row's status line from a
		// thread other than the UI thread is recorded; the list must still be empty near the end.
		List<String> offUi = ProfileInfoTest.offUiThread((TextView) sd.findViewById(R.id.storage_device_formatting_error_info_textview));
		tap(icon(page, SD));
		Dialog dialog = dialog(main, FragmentFormatUSBStorageDialog.class);
		tap(dialog.findViewById(R.id.format_type_fat32_rb));
		tap(dialog.findViewById(R.id.common_ok_btn));
		// The progress area appears as soon as OK is tapped, before the recorder answers; the wait
		// that follows then needs the executing status text.
		assertEquals(View.VISIBLE, sd.findViewById(R.id.storage_device_formatting_linearlayout).getVisibility());
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s(main, ErrorCode.parseCode(ErrorCode.EXECUTING.getCode())).equals(text(sd, R.id.storage_device_formatting_error_info_textview));
			}
		});

		// while it formats: the same unit and any other unit are refused
		tap(icon(page, SD));
		// Tapping the unit that is formatting gives task_running, while any other unit gives
		// format_task_running, so the two toasts tell the cases apart.
		assertEquals(s(main, R.string.task_running), ShadowToast.getTextOfLatestToast());
		tap(icon(page, DISK));
		assertEquals(s(main, R.string.format_task_running), ShadowToast.getTextOfLatestToast());

		// The wait needs both the success text for code 0 and a progress of 100% on the same row.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s(main, ErrorCode.parseCode(0)).equals(text(sd, R.id.storage_device_formatting_error_info_textview))
						&& "100%".equals(text(sd, R.id.storage_device_formatting_schedule_textview));
			}
		});
		// For SD with FAT32 the logged line holds storageIndex=2 and formatType=1, with two spaces
		// between, so the spacing has to match ProfileImpl's line exactly.
		assertTrue(formatCalls().contains("storageIndex=" + (1 << SD) + "  formatType=1"));
		assertEquals("status texts set off the UI thread", Collections.emptyList(), offUi);

		// Opening the device module page and then storage again rebuilds the storage page, so the
		// SD row's sizes come from a fresh query, not from the old views.
		ProfileInfoTest.open(main, R.id.profile_left_device_module_relativeLayout, FragmentDeviceModuleInfo.class);
		page = openStorage(main);
		assertTrue(storageRows(page).get(SD), storageRows(page).get(SD).contains("|32.0GB/32.0GB|"));
		// The rebuilt page's SD row still carries the success status of the finished format.
		assertEquals(s(main, ErrorCode.parseCode(0)), text(table(page).getChildAt(SD), R.id.storage_device_formatting_error_info_textview));
	}

	/**
	 * Before anything is formatted: a disk asks for a plain confirmation, the USB drive for the file system (N9M
	 * unless FAT32 is chosen); cancelling formats nothing. A non-admin sees no format icons and is refused.
	 */
	@Test
	public void askingAndRefusingBeforeAFormat() {
		MainActivity main = AppHost.loginAsAdmin().get();
		View page = openStorage(main);
		// Snapshot of the format calls logged so far; comparing against it later proves that
		// cancelling and refusing sent nothing new.
		String calls = formatCalls();
		tap(icon(page, DISK));
		// A disk opens the plain FragmentCommonDialog, titled with the hard disk string, instead
		// of the file system choice.
		Dialog confirm = dialog(main, FragmentCommonDialog.class);
		assertEquals(s(main, R.string.formatting_message), text(confirm.findViewById(android.R.id.content), R.id.common_content));
		assertEquals(s(main, R.string.hard_disk), text(confirm.findViewById(android.R.id.content), R.id.common_title));
		tap(confirm.findViewById(R.id.common_cancel_btn));
		assertFalse(confirm.isShowing());

		tap(icon(page, USB));
		Dialog type = dialog(main, FragmentFormatUSBStorageDialog.class);
		assertTrue(((RadioButton) type.findViewById(R.id.format_type_n9m_rb)).isChecked());
		assertFalse(((RadioButton) type.findViewById(R.id.format_type_fat32_rb)).isChecked());
		tap(type.findViewById(R.id.common_cancel_btn));
		assertFalse(type.isShowing());
		// Cancelling leaves the USB row's progress area hidden.
		assertEquals(View.GONE, table(page).getChildAt(USB).findViewById(R.id.storage_device_formatting_linearlayout).getVisibility());
		assertEquals(calls, formatCalls());

		// Logging in again as guest replaces main, so the page checked next belongs to the session
		// of a user who is not an admin.
		main = AppHost.login("guest", "111111").get();
		page = openStorage(main);
		for (int unit = DISK; unit <= USB; unit++) {
			assertEquals(View.INVISIBLE, icon(page, unit).getVisibility());
		}
		// Reset so that the latest toast can only come from this click.
		ShadowToast.reset();
		// performClick clicks the invisible icon directly, without touch events; idle then runs
		// whatever the click posted.
		icon(page, DISK).performClick();
		AppHost.idle();
		assertEquals(s(main, R.string.permission_denied_admin), ShadowToast.getTextOfLatestToast());
		assertEquals(calls, formatCalls());
	}

	/**
	 * Format icon of one row of the storage table; row is DISK, SD or USB.
	 */
	private static View icon(View page, int row) {
		return table(page).getChildAt(row).findViewById(R.id.storage_device_formatting_imageview);
	}

	/** The open dialog of the storage page (a child of its fragment). */
	private static Dialog dialog(final MainActivity main, final Class<? extends DialogFragment> type) {
		// One-element array so the anonymous Callable can hand the found fragment back out.
		final Fragment[] found = new Fragment[1];
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Profile, storage page and dialog are looked up afresh on each poll, because
				// fragment transactions commit later; the dialog is tagged with the storage page's
				// class name, not its own.
				Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.container);
				Fragment storage = profile.getChildFragmentManager().findFragmentById(R.id.profile_detail);
				found[0] = storage.getChildFragmentManager().findFragmentByTag("FragmentDeviceStorageInfo");
				// Ready only when the fragment has the expected type and its Dialog already
				// exists.
				return type.isInstance(found[0]) && ((DialogFragment) found[0]).getDialog() != null;
			}
		});
		return ((DialogFragment) found[0]).getDialog();
	}

	/** The format requests the app made (ProfileImpl logs each FormatStorage call). */
	private static String formatCalls() {
		// Reads every ProfileImpl log entry of the test, so the result only grows; callers compare
		// whole strings against an earlier snapshot.
		StringBuilder calls = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ProfileImpl")) {
			if (item.msg.startsWith("FormatStorage()")) {
				calls.append(item.msg).append('\n');
			}
		}
		return calls.toString();
	}
}

/*
 * Checks the profile tab's device information pages against the recorder state that AppHost
 * serves. These cover fault reports, server blocks, IO, ACC and pulse, OBD and axis values, module
 * status, and storage units. Helpers open a page by tapping a left-menu item and waiting until the
 * profile fragment's child manager shows the expected detail fragment. They read tables as
 * "type|name|value" strings and poll with AppHost.waitFor until these match. Pushes are simulated
 * by calling the fragment's receive method on a separate thread. OBD uploads are watched through a
 * proxy listener on BaseBiz that counts receiveOBDInfo calls. State changes and listeners are
 * undone in finally blocks, so later tests start clean.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dvr.net.AccInfo;
import com.dvr.net.IOInfo;
import com.dvr.net.IRegisterIOTCListener;
import com.dvr.net.PluseInfo;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.MyDvrNet;
import com.google.gson.JsonArray;
import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceBaseInfo;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceModuleInfo;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceStorageInfo;
import com.prirotor.mdvr.direct.fragment.FragmentProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The profile tab's device information pages (base info tabs, modules, storage) from the recorder's state. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInfoTest {

	@Test
	public void showsCurrentAndHistoryFaultReport() {
		MainActivity main = AppHost.loginAsAdmin().get();
		View page = open(main, R.id.profile_left_base_info_relativeLayout, FragmentDeviceBaseInfo.class).getView();
		// The current report has three fault rows, then four empty "||" rows, because the table is
		// padded to seven rows.
		String[] current = { row(main, R.string.videotape_fault, s(main, R.string.channel) + "3", R.string.fault_3),
				row(main, R.string.hard_disk_fault, s(main, R.string.sd_card) + " 2", R.string.fault_5),
				row(main, R.string.gps_fault, "", R.string.fault_1), "||", "||", "||", "||" };
		waitRows(page, current);

		// The history link refills the same table. The second row has an empty type because it
		// continues the videotape fault above it.
		tap(page.findViewById(R.id.base_info_fault_history_hyperlink));
		waitRows(page, row(main, R.string.videotape_fault, s(main, R.string.channel) + "1", R.string.fault_4),
				"|" + s(main, R.string.channel) + "4|" + s(main, R.string.fault_4),
				row(main, R.string.hard_disk_fault, s(main, R.string.hard_disk) + " 1", R.string.fault_6),
				row(main, R.string.gps_fault, "", R.string.fault_2), "||", "||", "||");

		// Returning to the current report must rebuild the first rows exactly.
		tap(page.findViewById(R.id.base_info_fault_current_hyperlink));
		waitRows(page, current);
	}

	@Test
	public void showsOneBlockPerEnabledServerAndRefreshesIt() {
		final MainActivity main = AppHost.loginAsAdmin().get();
		FragmentDeviceBaseInfo info = open(main, R.id.profile_left_base_info_relativeLayout, FragmentDeviceBaseInfo.class);
		View page = info.getView();
		tap(page.findViewById(R.id.base_info_server_hyperlink));
		final TableLayout table = (TableLayout) page.findViewById(R.id.base_info_tablelayout);
		// The wait requires two rows that hold the server layout, so the fault-table rows shown
		// before the tap do not count.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return table.getChildCount() == 2 && table.getChildAt(0).findViewById(R.id.base_info_server_type) != null;
			}
		});
		// A server block reads: type with its 1-based number, connection status, network module,
		// protocol, address, port.
		assertEquals(s(main, R.string.server_type) + " 1|" + s(main, R.string.server_connected) + "|"
				+ s(main, R.string.server_conn_four_g_module) + "|" + s(main, R.string.protocol_type_hwvms) + "|127.0.0.1|6608",
				server(table.getChildAt(0)));
		assertEquals(s(main, R.string.server_type) + " 2|" + s(main, R.string.server_disconnected) + "|"
				+ s(main, R.string.server_conn_wifi_module) + "|" + s(main, R.string.protocol_type_808) + "|127.0.0.1|6609",
				server(table.getChildAt(1)));

		// the second server connects; the page's periodic refresh (its timer, fired at once) shows it
		Object recorder = AppHost.field(MyDvrNet.newSingletonInstance(), com.dvr.net.DvrNet.class, "mState");
		((JsonArray) AppHost.field(recorder, recorder.getClass(), "servers")).get(1).getAsJsonObject().addProperty("connected", 1);
		try {
			// Calling the timer start directly fires the refresh now rather than after its period.
			info.startupRealtimeStateTimer();
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return table.getChildCount() == 2 && table.getChildAt(1).findViewById(R.id.base_info_server_type) != null
							&& text(table.getChildAt(1), R.id.base_info_server_status).equals(s(main, R.string.server_connected));
				}
			});
		} finally {
			AppHost.resetRecorder();
		}
	}

	@Test
	public void showsIOAccAndPulseAndRedrawsOnAPush() throws Exception {
		MainActivity main = AppHost.loginAsAdmin().get();
		final FragmentDeviceBaseInfo info = open(main, R.id.profile_left_base_info_relativeLayout, FragmentDeviceBaseInfo.class);
		tap(info.getView().findViewById(R.id.base_info_io_hyperlink));
		String io = s(main, R.string.io), status = s(main, R.string.io_status_status);
		// Each IO gives a status row typed "IO n" and a continuation row with an empty type,
		// showing a name or a use. ACC and pulse then follow as one row each.
		waitRows(info.getView(), io + " 1|" + status + "|" + s(main, R.string.io_status_status_hight),
				"|" + s(main, R.string.io_status_name) + "|Door",
				io + " 2|" + status + "|" + s(main, R.string.io_status_status_low),
				"|" + s(main, R.string.io_status_use) + "|" + s(main, R.string.io_status_use_3),
				io + " 3|" + status + "|" + s(main, R.string.io_status_status_not_acquired),
				"|" + s(main, R.string.io_status_name) + "|Brake",
				row(main, R.string.acc, s(main, R.string.acc_status), R.string.acc_status_on),
				s(main, R.string.pulse) + "|" + s(main, R.string.pulse_count) + "|120");

		// Pushing status 0, use 2, ACC 0 and pulse 121 redraws the table with the one IO in the
		// push. That IO shows low with use_2, ACC shows off, and the count shows 121.
		pushIO(info, 0, 2, 0, 121);
		waitRows(info.getView(), io + " 1|" + status + "|" + s(main, R.string.io_status_status_low),
				"|" + s(main, R.string.io_status_use) + "|" + s(main, R.string.io_status_use_2),
				row(main, R.string.acc, s(main, R.string.acc_status), R.string.acc_status_off),
				s(main, R.string.pulse) + "|" + s(main, R.string.pulse_count) + "|121");
	}

	@Test
	public void showsLiveOBDAndAxesAndSwitchesTheUploadOffOnLeavingTheTab() throws Exception {
		MainActivity main = AppHost.loginAsAdmin().get();
		final View page = open(main, R.id.profile_left_base_info_relativeLayout, FragmentDeviceBaseInfo.class).getView();
		AtomicInteger pushes = new AtomicInteger();
		// The counter is registered before the OBD tab opens, so the first push after switching is
		// counted.
		IRegisterIOTCListener watch = counter("receiveOBDInfo", pushes);
		BaseBiz.registerIOTCListener(watch);
		try {
			tap(page.findViewById(R.id.base_info_obd_hyperlink));
			// Distance, oil, g and rad units take a leading space here. Speed, rotation and
			// temperature get theirs from the value strings below.
			String km = " " + s(main, R.string.obd_unit_distance), l = " " + s(main, R.string.obd_unit_oil);
			String g = " " + s(main, R.string.zhou_unit_g), rad = " " + s(main, R.string.zhou_unit_rad);
			waitRows(page, s(main, R.string.obd) + "|" + s(main, R.string.obd_S) + "|62.5 " + s(main, R.string.obd_unit_speed),
					"|" + s(main, R.string.obd_R) + "|1850.0 " + s(main, R.string.obd_unit_rotation),
					"|" + s(main, R.string.obd_WT) + "|86.0 " + s(main, R.string.obd_unit_temperature),
					"|" + s(main, R.string.obd_T) + "|12345.0" + km, "|" + s(main, R.string.obd_TY) + "|55.0" + l,
					"|" + s(main, R.string.obd_DL) + "|23.0" + km, "|" + s(main, R.string.obd_DY) + "|1.2" + l,
					"|" + s(main, R.string.obd_B) + "|" + s(main, R.string.obd_brake_no), "|" + s(main, R.string.obd_A) + "|12.0",
					s(main, R.string.zhou) + "|" + s(main, R.string.zhou_X) + "|0.12" + g, "|" + s(main, R.string.zhou_Y) + "|-0.05" + g,
					"|" + s(main, R.string.zhou_Z) + "|0.98" + g, "|" + s(main, R.string.zhou_AX) + "|0.03" + rad,
					"|" + s(main, R.string.zhou_AY) + "|-0.02" + rad, "|" + s(main, R.string.zhou_AZ) + "|0.01" + rad);
			// At least one OBD push must have arrived while the tab was shown, which proves the
			// upload was switched on.
			assertTrue(pushes.get() > 0);

			// Leaving the OBD tab for the fault tab must switch the recorder's OBD upload off.
			tap(page.findViewById(R.id.base_info_fault_current_hyperlink));
			waitFirst(page, s(main, R.string.videotape_fault));
			assertUploadsStop(pushes);
		} finally {
			BaseBiz.unregisterIOTCListener(watch);
		}
	}

	@Test
	public void showsCellularWifiAndPositioningModules() {
		MainActivity main = AppHost.loginAsAdmin().get();
		final View page = open(main, R.id.profile_left_device_module_relativeLayout, FragmentDeviceModuleInfo.class).getView();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The 4G type reading LTE shows the module data has arrived; the other fields are
				// filled in the same pass.
				return "LTE".equals(text(page, R.id.four_g_module_type_textview));
			}
		});
		assertEquals(s(main, com.garritix.timeline.R.string.exist), text(page, R.id.four_g_module_status_textview));
		assertEquals(s(main, R.string.valid), text(page, R.id.four_sim_card_status_textview));
		assertEquals("861234567890123", text(page, R.id.four_g_module_imei_textview));
		assertEquals("460001234567890", text(page, R.id.four_g_module_imsi_textview));
		assertEquals(View.VISIBLE, page.findViewById(R.id.four_g_module_imsi_tablerow).getVisibility());
		assertEquals(s(main, R.string.dial_suceess), text(page, R.id.four_g_module_dial_status_textview));
		// The 4G signal is checked by the resource ID its icon was created from.
		assertIcon(R.drawable.profile_icon_4g_4, page, R.id.four_g_module_signal_imageview);
		// the 3G module is reported absent: its block shows so, without SIM numbers
		assertEquals(View.VISIBLE, page.findViewById(R.id.three_g_module_status_tablerow).getVisibility());
		assertEquals(s(main, R.string.not_exist), text(page, R.id.three_g_module_status_textview));
		assertEquals(s(main, R.string.not_exist), text(page, R.id.three_sim_card_status_textview));
		assertEquals(View.GONE, page.findViewById(R.id.three_g_module_imei_tablerow).getVisibility());
		assertEquals(s(main, com.garritix.timeline.R.string.exist), text(page, R.id.wifi_module_status_textview));
		assertIcon(R.drawable.profile_icon_wifi_5, page, R.id.wifi_module_signal_imageview);
		assertEquals(s(main, R.string.signal_normal), text(page, R.id.gps_module_status_textview));
		assertEquals(s(main, R.string.gps_positioning_module) + "/" + s(main, R.string.bd_positioning_module),
				text(page, R.id.gps_module_source_textview));
		// The satellites field shows two counts separated by a slash.
		assertEquals("9/2", text(page, R.id.gps_satellites_number_textview));
	}

	@Test
	public void listsPresentStorageUnitsWithSizesAndTheFormatIcon() {
		MainActivity main = AppHost.loginAsAdmin().get();
		View page = openStorage(main);
		// The second entry of the storage_status array is the status text expected on every
		// present unit.
		String normal = main.getResources().getStringArray(R.array.storage_status)[1];
		List<String> rows = storageRows(page);
		// The hard disk row must match exactly, including free over total space and a visible
		// format icon.
		assertEquals(s(main, R.string.hard_disk) + "|" + normal + "|302.7GB/500.0GB|" + View.VISIBLE, rows.get(0));
		// the SD card's and the USB drive's free space is what formats and exports left: the totals are fixed
		assertTrue(rows.get(1), rows.get(1).startsWith(s(main, R.string.external_sd_card) + "|" + normal + "|"));
		assertTrue(rows.get(1), rows.get(1).endsWith("GB/32.0GB|" + View.VISIBLE));
		assertTrue(rows.get(2), rows.get(2).startsWith(s(main, R.string.flash_card) + "|" + normal + "|"));
		assertTrue(rows.get(2), rows.get(2).endsWith("GB/16.0GB|" + View.VISIBLE));
		// Rows 3 to 6 are padding, with empty texts and an invisible format icon.
		assertEquals(Arrays.asList("|||" + View.INVISIBLE, "|||" + View.INVISIBLE, "|||" + View.INVISIBLE, "|||" + View.INVISIBLE),
				rows.subList(3, 7));
	}

	/**
	 * Pushes reach the base info page only on their own tab, and leaving the page from the OBD tab switches the
	 * recorder's uploads off.
	 */
	@Test
	public void pushesOnlyRedrawTheirTabAndLeavingThePageStopsOBD() throws Exception {
		MainActivity main = AppHost.loginAsAdmin().get();
		FragmentDeviceBaseInfo info = open(main, R.id.profile_left_base_info_relativeLayout, FragmentDeviceBaseInfo.class);
		final View page = info.getView();
		// On the fault tab, an IO push must leave the rows unchanged.
		waitFirst(page, s(main, R.string.videotape_fault));
		List<String> faults = rows(page);
		pushIO(info, 1, 0, 1, 5);
		AppHost.idle();
		assertEquals(faults, rows(page));

		final AtomicInteger pushes = new AtomicInteger();
		IRegisterIOTCListener watch = counter("receiveOBDInfo", pushes);
		BaseBiz.registerIOTCListener(watch);
		try {
			tap(page.findViewById(R.id.base_info_obd_hyperlink));
			waitFirst(page, s(main, R.string.obd));
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return pushes.get() > 0;
				}
			});
			// On the OBD tab an IO push must not replace the table. Nine OBD rows plus six axis
			// rows give 15, starting with the OBD type.
			pushIO(info, 1, 0, 1, 5);
			AppHost.idle();
			assertEquals(15, rows(page).size());
			assertEquals(s(main, R.string.obd), rows(page).get(0).split("\\|")[0]);

			// Opening the module page replaces the detail fragment, so the base info view is gone.
			// Leaving the page must also stop the uploads.
			open(main, R.id.profile_left_device_module_relativeLayout, FragmentDeviceModuleInfo.class);
			assertNull(info.getView());
			assertUploadsStop(pushes);
		} finally {
			BaseBiz.unregisterIOTCListener(watch);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** The recorder's IO push, from a thread of its own as the SDK delivers it. */
	private static void pushIO(final FragmentDeviceBaseInfo info, int status, int use, int acc, int pulse) throws Exception {
		// One IOInfo, AccInfo and PluseInfo are filled from the arguments, so each push carries a
		// single IO.
		final IOInfo io = new IOInfo();
		io.status = status;
		io.use = use;
		final AccInfo a = new AccInfo();
		a.nAcc = acc;
		final PluseInfo p = new PluseInfo();
		p.nCount = pulse;
		Thread t = new Thread(new Runnable() {
			public void run() {
				info.receiveIOStatusInfo(new IOInfo[] { io }, a, p);
			}
		});
		t.start();
		// join waits until the receive call returns on its own thread. Any UI update it posts
		// still needs idling or waiting afterwards.
		t.join();
	}

	/** A listener on the recorder that counts one kind of push. */
	private static IRegisterIOTCListener counter(final String push, final AtomicInteger count) {
		return (IRegisterIOTCListener) Proxy.newProxyInstance(IRegisterIOTCListener.class.getClassLoader(),
				new Class<?>[] { IRegisterIOTCListener.class }, new InvocationHandler() {
					public Object invoke(Object self, Method m, Object[] args) {
						// equals and hashCode use identity, so the registry finds the same proxy
						// when it unregisters.
						if (m.getName().equals("equals")) {
							return self == args[0];
						} else if (m.getName().equals("hashCode")) {
							return System.identityHashCode(self);
						} else if (m.getName().equals(push)) {
							count.incrementAndGet();
						}
						// Methods returning int get 0 and all others get null, so listener
						// callbacks do nothing except the counted one.
						return m.getReturnType() == int.class ? 0 : null;
					}
				});
	}

	private static void waitFirst(final View page, final String type) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first row's type shows which tab the table shows now.
				return !rows(page).isEmpty() && rows(page).get(0).startsWith(type + "|");
			}
		});
	}

	/** The recorder pushes every second while an upload is on: none may come for more than that. */
	private static void assertUploadsStop(AtomicInteger pushes) throws InterruptedException {
		// The first sleep lets a push already in flight land before the counter is cleared. The
		// 1300 ms that follow cover more than one push period.
		Thread.sleep(200);
		pushes.set(0);
		Thread.sleep(1300);
		assertEquals("OBD pushes after the switch-off", 0, pushes.get());
	}

	private static String server(View block) {
		return text(block, R.id.base_info_server_type) + "|" + text(block, R.id.base_info_server_status) + "|"
				+ text(block, R.id.base_info_server_net_type) + "|" + text(block, R.id.base_info_server_protocol_type) + "|"
				+ text(block, R.id.base_info_server_reg_address) + "|" + text(block, R.id.base_info_server_port_number);
	}

	private static void assertIcon(int drawable, View page, int id) {
		// The icon is identified by the resource ID its drawable was created from, not by
		// comparing pixels.
		assertEquals(drawable, shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	/** Taps the storage item and waits for its rows (padded to 7). */
	static View openStorage(MainActivity main) {
		final View page = open(main, R.id.profile_left_storage_device_relativeLayout, FragmentDeviceStorageInfo.class).getView();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The storage table is complete once it reaches seven rows, padding included.
				return table(page).getChildCount() >= 7;
			}
		});
		return page;
	}

	static TableLayout table(View storagePage) {
		return (TableLayout) storagePage.findViewById(R.id.storage_device_tablelayout);
	}

	/** Storage rows as name|status|free/total|visibility of the format icon. */
	static List<String> storageRows(View page) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table(page).getChildCount(); i++) {
			View r = table(page).getChildAt(i);
			// Each row gives name, status and size text, followed by the format icon's visibility
			// as its View constant.
			rows.add(text(r, R.id.storage_device_name_textview) + "|" + text(r, R.id.storage_device_status_textview) + "|"
					+ text(r, R.id.storage_device_size_textview) + "|"
					+ r.findViewById(R.id.storage_device_formatting_imageview).getVisibility());
		}
		return rows;
	}

	static String s(MainActivity main, int id) {
		return main.getString(id);
	}

	private static String row(MainActivity main, int type, String name, int value) {
		return s(main, type) + "|" + name + "|" + s(main, value);
	}

	/** A finger's tap: down and up on the view (a focusable row takes the focus, a button clicks). */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Touching at (1, 1) lands inside the view whatever its size. Down then up 50 ms later
		// stays below the long-press timeout.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		AppHost.idle();
	}

	private static FragmentProfile profile(MainActivity main) {
		// The profile fragment is whatever the main activity shows in its container, so it is null
		// before that tab is shown.
		return (FragmentProfile) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static Fragment detail(MainActivity main) {
		// The detail page lives in the profile fragment's child manager, so this needs the profile
		// fragment to be attached.
		return profile(main).getChildFragmentManager().findFragmentById(R.id.profile_detail);
	}

	/** Taps a left menu item and waits for its detail page. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T open(final MainActivity main, int item, final Class<T> page) {
		// The menu item can only be found once the profile fragment has a view, so the first wait
		// gates the tap.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return profile(main) != null && profile(main).getView() != null;
			}
		});
		tap(profile(main).getView().findViewById(item));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.isInstance(detail(main)) && detail(main).getView() != null;
			}
		});
		// The cast matches the isInstance check that the wait above already passed.
		return (T) detail(main);
	}

	/** The rows of a base info table, each as type|name|value. */
	private static List<String> rows(View page) {
		TableLayout table = (TableLayout) page.findViewById(R.id.base_info_tablelayout);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			View r = table.getChildAt(i);
			rows.add(text(r, R.id.base_info_type) + "|" + text(r, R.id.base_info_name) + "|" + text(r, R.id.base_info_value));
		}
		return rows;
	}

	private static void waitRows(final View page, final String... expected) {
		// If waitFor gives up with an AssertionError, the lists are compared once more. The
		// failure then shows expected and actual rows.
		try {
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return rows(page).equals(Arrays.asList(expected));
				}
			});
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(expected), rows(page));
		}
	}

	/** Collects the texts the view is given off the UI thread (where Android refuses to change a view). */
	static List<String> offUiThread(TextView view) {
		// The calling test thread stands in for the UI thread, so only texts set from any other
		// thread are collected.
		final Thread ui = Thread.currentThread();
		final List<String> texts = new CopyOnWriteArrayList<String>();
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (Thread.currentThread() != ui) {
					// The list is copy-on-write because other threads add to it while the test
					// reads it.
					texts.add(s.toString());
				}
			}
		});
		return texts;
	}

	static String text(View root, int id) {
		// The view under the ID must be a TextView, or the cast throws.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}

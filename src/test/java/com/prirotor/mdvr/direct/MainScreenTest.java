/*
 * Exercises MainActivity after AppHost.loginAsAdmin: its tabs, its overflow popup, logout, keeping
 * the phone on the recorder's hotspot, heartbeat and record-status handling, and task progress
 * through TaskManager broadcasts and ScheduleService. Clicks are followed by AppHost.idle, because
 * fragment transactions and posted work only run when the main looper is idled. Work done on
 * background threads is awaited with AppHost.waitFor. The network helper fakes Wi-Fi state
 * broadcasts, heartbeat calls into the activity from its own thread, and find, shown and assertTab
 * read the fragment manager and the tab underlines.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.IBaseBiz;
import com.garritix.video.view.RecordStatusEntity;
import com.google.gson.JsonObject;
import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.TaskEntity;
import com.prirotor.mdvr.direct.fragment.FragmentAboutDialog;
import com.prirotor.mdvr.direct.fragment.FragmentCommonDialog;
import com.prirotor.mdvr.direct.fragment.FragmentExitLoadingDialog;
import com.prirotor.mdvr.direct.fragment.FragmentFileExportDialog;
import com.prirotor.mdvr.direct.fragment.FragmentLivePreview;
import com.prirotor.mdvr.direct.fragment.FragmentPlayback;
import com.prirotor.mdvr.direct.fragment.FragmentPreferences;
import com.prirotor.mdvr.direct.fragment.FragmentProfile;
import com.prirotor.mdvr.direct.fragment.FragmentUpgradeLoadingDialog;
import com.prirotor.mdvr.direct.fragment.FragmentWifiSearch;
import com.prirotor.mdvr.direct.util.ScheduleService;
import com.prirotor.mdvr.direct.util.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** The main screen after login, its popup, logout, and its background duties. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	@Test
	public void tabsShowTheirFragmentsAndTheChosenTabSurvivesRecreation() {
		ActivityController<MainActivity> controller = AppHost.loginAsAdmin();
		MainActivity main = controller.get();
		// Idles one second of looper time so delayed posts have run before the ESSID label is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The label shows the SSID without its first three characters.
		assertEquals(AppHost.ssid().substring(3), ((TextView) main.findViewById(R.id.essid_textview)).getText().toString());
		assertTab(main, R.id.profile_underline_imageview, FragmentProfile.class);
		assertTab(chooseTab(main, R.id.preview_linearLayout), R.id.preview_underline_imageview, FragmentLivePreview.class);
		assertTab(chooseTab(main, R.id.params_linearLayout), R.id.params_underline_imageview, FragmentPreferences.class);
		assertTab(chooseTab(main, R.id.playback_linearLayout), R.id.playback_underline_imageview, FragmentPlayback.class);
		// Keeps the shown playback fragment so reselecting its tab can be checked by identity, not
		// merely by class.
		Fragment playback = shown(main);
		assertTab(chooseTab(main, R.id.playback_linearLayout), R.id.playback_underline_imageview, FragmentPlayback.class);
		assertTrue("the shown tab is not replaced again", playback == shown(main));

		// recreate destroys the activity and builds a new one; the chosen tab must come back as
		// playback.
		controller.recreate();
		AppHost.idle();
		assertTab(controller.get(), R.id.playback_underline_imageview, FragmentPlayback.class);
		// the destroyed screen no longer hears the recorder or the broadcasts; the new one does
		List<?> listeners = (List<?>) AppHost.field(IBaseBiz.mDvrNet, com.dvr.net.DvrNet.class, "mListeners");
		assertFalse(listeners.contains(main));
		assertTrue(listeners.contains(controller.get()));
		List<Object> receivers = new ArrayList<Object>();
		// Collects every receiver registered on the application, so the old activity's
		// mProgressReceiver and wifiReceiver are shown to be unregistered and the new activity's
		// to be registered.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			receivers.add(w.broadcastReceiver);
		}
		for (String name : new String[] {"mProgressReceiver", "wifiReceiver"}) {
			assertFalse(name, receivers.contains(AppHost.field(main, MainActivity.class, name)));
			assertTrue(name, receivers.contains(AppHost.field(controller.get(), MainActivity.class, name)));
		}
	}

	@Test
	public void morePopupClosesOnSettingsAndOpensHelpAndAbout() {
		MainActivity main = AppHost.loginAsAdmin().get();
		PopupWindow popup = more(main);
		// Settings only closes the popup; no activity is started.
		popup.getContentView().findViewById(R.id.setting_linearLayout).performClick();
		assertFalse(popup.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		more(main).getContentView().findViewById(R.id.help_linearLayout).performClick();
		// Help starts an activity; building HelpActivity from that very intent shows where it
		// leads.
		Intent help = shadowOf(main).getNextStartedActivity();
		HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertEquals(main.getString(R.string.help_content),
				((TextView) helpActivity.findViewById(R.id.help_content_textview)).getText().toString());

		more(main).getContentView().findViewById(R.id.about_linearLayout).performClick();
		AppHost.idle();
		assertFalse(popup.isShowing());
		FragmentAboutDialog about = find(main, FragmentAboutDialog.class);
		View box = about.getDialog().getWindow().getDecorView();
		assertEquals(main.getString(R.string.app_name), ((TextView) box.findViewById(R.id.about_app_name_textview)).getText().toString());
		// The about dialog formats about_version with "1.0".
		assertEquals(main.getString(R.string.about_version, "1.0"),
				((TextView) box.findViewById(R.id.about_app_version_textview)).getText().toString());
		box.findViewById(R.id.about_ok_btn).performClick();
		AppHost.idle();
		assertNull(find(main, FragmentAboutDialog.class));
	}

	@Test
	public void logoutAsksFirstThenClosesTheRecorderAndReturnsToTheSearch() {
		final MainActivity main = AppHost.loginAsAdmin().get();
		// Back press asks for confirmation first. Cancelling leaves the screen open, and
		// GetDeviceVersion still returns a value, so the recorder link stays up.
		main.onBackPressed();
		AppHost.idle();
		View ask = find(main, FragmentCommonDialog.class).getDialog().getWindow().getDecorView();
		assertEquals(main.getString(R.string.logout), ((TextView) ask.findViewById(R.id.common_title)).getText().toString());
		assertEquals(main.getString(R.string.confirm_lagout), ((TextView) ask.findViewById(R.id.common_content)).getText().toString());
		ask.findViewById(R.id.common_cancel_btn).performClick();
		AppHost.idle();
		assertNull(find(main, FragmentCommonDialog.class));
		assertFalse(main.isFinishing());
		assertNotNull(IBaseBiz.mDvrNet.GetDeviceVersion());

		// The same confirmation is reached from the popup's logout entry; confirming shows the
		// exit loading dialog while the disconnect runs off the main thread.
		more(main).getContentView().findViewById(R.id.logout_linearLayout).performClick();
		AppHost.idle();
		find(main, FragmentCommonDialog.class).getDialog().findViewById(R.id.common_ok_btn).performClick();
		AppHost.idle();
		assertNotNull(find(main, FragmentExitLoadingDialog.class));
		// Waits until both the recorder link is gone (GetDeviceVersion is null) and the next
		// activity has been started.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return IBaseBiz.mDvrNet.GetDeviceVersion() == null && shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		// Logout stops ScheduleService, matched by its intent action.
		assertEquals("com.herocms.mdvr.direct.util.ScheduleService", shadowOf(main).getNextStoppedService().getAction());
		Intent next = shadowOf(main).getNextStartedActivity();
		WifiListActivity search = Robolectric.buildActivity(WifiListActivity.class, next).setup().get();
		assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentWifiSearch);
	}

	@Test
	public void keepsThePhoneOnTheRecordersHotspot() {
		AppHost.loginAsAdmin();
		WifiManager wifi = wifi();
		// The phone drops the link (it was last on another network), then joins another network.
		shadowOf(wifi).setConnectionInfo(wifiInfo("HomeNet"));
		network(NetworkInfo.DetailedState.DISCONNECTED, null);
		assertEquals("\"" + AppHost.ssid() + "\"", wifi.getConnectionInfo().getSSID());

		// On joining another network, the last enabled network is a new WPA-PSK configuration for
		// the hotspot with the fixed key, and it is saved.
		network(NetworkInfo.DetailedState.CONNECTED, wifiInfo("HomeNet"));
		WifiConfiguration back = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("\"" + AppHost.ssid() + "\"", back.SSID);
		assertEquals("\"11111111\"", back.preSharedKey);
		assertTrue(back.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertTrue(shadowOf(wifi).wasConfigurationSaved());
		// Counting configurations with the hotspot's SSID shows that rejoining leaves exactly one,
		// not one per join.
		int saved = 0;
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
			saved += c.SSID.equals(back.SSID) ? 1 : 0;
		}
		assertEquals("each join replaces the hotspot's configuration", 1, saved);
	}

	@Test
	public void heartbeatsSetTheLinkAndTheRecordStatusIsKept() throws Exception {
		final MainActivity main = AppHost.loginAsAdmin().get();
		// Waits until MyApp's record status matches each of REV, RES, MT and ST in the recorder's
		// recordStatus object.
		final JsonObject status = AppHost.recorder().getAsJsonObject("recordStatus");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				RecordStatusEntity e = ((MyApp) main.getApplication()).getRecordStatusEntity();
				return e != null && e.getRev() == status.get("REV").getAsInt() && e.getRes() == status.get("RES").getAsInt()
						&& e.getMt() == status.get("MT").getAsInt() && e.getSt() == status.get("ST").getAsInt();
			}
		});
		// The dialog an upgrade shows until the recorder is back.
		main.showUpgradeLoadingDialog();
		AppHost.idle();
		assertNotNull(find(main, FragmentUpgradeLoadingDialog.class));
		// Heartbeats 4 and 3 are stored but leave the upgrade dialog open; only 2 closes it.
		heartbeat(main, 4);
		assertEquals(4, main.getmConnectStatus());
		heartbeat(main, 3);
		assertEquals(3, main.getmConnectStatus());
		assertNotNull(find(main, FragmentUpgradeLoadingDialog.class));
		heartbeat(main, 2);
		assertEquals(2, main.getmConnectStatus());
		assertNull(find(main, FragmentUpgradeLoadingDialog.class));
	}

	@Test
	public void recorderTaskProgressReachesTheScreen() {
		final MainActivity main = AppHost.loginAsAdmin().get();
		// Login has already started ScheduleService, identified by its action.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals("com.herocms.mdvr.direct.util.ScheduleService", started.getAction());
		// Taps open the profile's detail fragment; the wait covers its views appearing after a
		// transaction.
		touch(main.findViewById(R.id.profile_left_other_info_relativeLayout));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.export_alarm_log_imageview) != null;
			}
		});
		touch(main.findViewById(R.id.export_alarm_log_imageview));
		AppHost.idle();
		// Walks the nested fragment managers: from the container, to the profile_detail child, to
		// the export dialog that is that child's first fragment.
		Fragment other = shown(main).getChildFragmentManager().findFragmentById(R.id.profile_detail);
		FragmentFileExportDialog export = (FragmentFileExportDialog) other.getChildFragmentManager().getFragments().get(0);
		View dialog = export.getDialog().getWindow().getDecorView();
		// The task count before the export is recorded so that the finished task can be shown to
		// have been dropped.
		final int tracked = TaskManager.queryAllTaskId().size();
		dialog.findViewById(R.id.file_export_all).performClick();
		dialog.findViewById(R.id.common_ok_btn).performClick();
		final TextView percent = (TextView) main.findViewById(R.id.export_alarm_log_schedule_textview);
		final TextView result = (TextView) main.findViewById(R.id.export_alarm_log_error_info_textview);
		// Waits for 100% and a non-empty result; the result text is ErrorCode.parseCode(0) and the
		// cancel button is hidden.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "100%".equals(percent.getText().toString()) && result.getText().length() > 0;
			}
		});
		assertEquals(main.getString(ErrorCode.parseCode(0)), result.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.export_alarm_log_cancel_btn).getVisibility());
		assertEquals("the finished task is no longer tracked", tracked, TaskManager.queryAllTaskId().size());
	}

	@Test
	public void logoutReachesTheRecorderWhileTheWorkerIsBusy() throws Exception {
		final MainActivity main = AppHost.loginAsAdmin().get();
		// A tracked task that logout has to clear.
		TaskManager.addTask(new TaskEntity(7100, 10, 0));
		// The serial worker is still busy with earlier work (live video queues its starts and stops there).
		final CountDownLatch busy = new CountDownLatch(1);
		// Occupies BaseBiz's single worker until the latch opens, so any logout step queued there
		// cannot run yet.
		BaseBiz.executeSingle(new Runnable() {
			public void run() {
				try {
					busy.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		main.onBackPressed();
		AppHost.idle();
		find(main, FragmentCommonDialog.class).getDialog().findViewById(R.id.common_ok_btn).performClick();
		// The screen finishes even while the worker is blocked, so finishing does not wait for
		// that queue.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
		// Only after the worker is released does the recorder link close, and the tracked tasks
		// are then gone.
		busy.countDown();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return IBaseBiz.mDvrNet.GetDeviceVersion() == null;
			}
		});
		assertTrue(TaskManager.queryAllTaskId().isEmpty());
	}

	@Test
	public void linkAndRecordStatusTakeOnlyTheirOwnValues() throws Exception {
		final MainActivity main = AppHost.loginAsAdmin().get();
		MyApp app = (MyApp) main.getApplication();
		// 4 is accepted, while 1 and 5 are ignored and leave the status at 4; 2 is accepted even
		// when there is no upgrade dialog to close.
		heartbeat(main, 4);
		heartbeat(main, 1);
		heartbeat(main, 5);
		assertEquals(4, main.getmConnectStatus());
		heartbeat(main, 2);
		assertEquals("no upgrade dialog to close", 2, main.getmConnectStatus());

		// With no entity present, SENDRECORDSTATUS builds a new one from the JSON fields.
		// SENDGPSSTATUS does not replace it, as the identity check after it shows.
		app.setRecordStatusEntity(null);
		main.receiveParameter("SENDRECORDSTATUS", "{\"REV\":3,\"RES\":1,\"MT\":1,\"ST\":2}");
		RecordStatusEntity status = app.getRecordStatusEntity();
		assertEquals(3, status.getRev());
		assertEquals(1, status.getRes());
		assertEquals(1, status.getMt());
		assertEquals(2, status.getSt());
		main.receiveParameter("SENDGPSSTATUS", "{\"REV\":0}");
		assertTrue(status == app.getRecordStatusEntity());
	}

	@Test
	public void wifiCheckKeepsTheRecordersOwnNetworkAndFollowsItsCipher() {
		MainActivity main = AppHost.loginAsAdmin().get();
		WifiManager wifi = wifi();
		// Baseline: a CONNECTED broadcast for the hotspot itself, one without WifiInfo, and
		// OBTAINING_IPADDR on another network must neither add a configuration nor enable a
		// different network.
		int networks = wifi.getConfiguredNetworks().size();
		Object enabled = shadowOf(wifi).getLastEnabledNetwork();
		network(NetworkInfo.DetailedState.CONNECTED, wifiInfo(AppHost.ssid()));
		network(NetworkInfo.DetailedState.CONNECTED, null);
		network(NetworkInfo.DetailedState.OBTAINING_IPADDR, wifiInfo("HomeNet"));
		assertEquals(networks, wifi.getConfiguredNetworks().size());
		assertEquals(enabled, shadowOf(wifi).getLastEnabledNetwork());

		MyApp app = (MyApp) main.getApplication();
		// The configuration follows the stored capabilities: "[WEP][ESS]" gives WEP40, no key
		// management and the key in wepKeys[0], while "[ESS]" gives an open network with no
		// pre-shared key.
		app.setCapabilities("[WEP][ESS]");
		network(NetworkInfo.DetailedState.CONNECTED, wifiInfo("HomeNet"));
		WifiConfiguration wep = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
		assertTrue(wep.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40));
		assertTrue(wep.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals("\"11111111\"", wep.wepKeys[0]);
		app.setCapabilities("[ESS]");
		network(NetworkInfo.DetailedState.CONNECTED, wifiInfo("HomeNet"));
		WifiConfiguration open = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("\"" + AppHost.ssid() + "\"", open.SSID);
		assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertNull(open.preSharedKey);
	}

	@Test
	public void trackingKeepsProgressForwardAndThePollFollowsStoredTasks() {
		final MainActivity main = AppHost.loginAsAdmin().get();
		final List<TaskEntity> seen = collectTasks(main);
		TaskEntity stored = new TaskEntity(7000, 40, 0);
		TaskManager.addTask(stored);
		// The stored task at 40 keeps 40 when 30 arrives, so progress only moves forward, but
		// error code 5 is taken. Task 7001 is untracked: it is still broadcast, which makes seen
		// hold 2, yet it is not added to TaskManager.
		main.receiveEventStatusInfo(7000, 30, 5);
		main.receiveEventStatusInfo(7001, 20, 0);
		AppHost.idle();
		assertEquals(40, stored.getProgress());
		assertEquals(5, stored.getErrorCode());
		assertEquals(2, seen.size());
		assertEquals(20, seen.get(1).getProgress());
		assertNull(TaskManager.queryProgressByTaskId(7001));
		// TaskManager is static and shared, so it is emptied before the second part.
		TaskManager.removeAll();

		// A task another screen started and the recorder ran to its end before it was tracked: only the poll
		// (the service as Android starts it) brings its progress.
		final int[] id = new int[1];
		// OnekeyDownload must return 0 and fill id[0]; the wait lets the recorder reach 100 before
		// the task is tracked.
		assertEquals(0, IBaseBiz.mDvrNet.OnekeyDownload(4, 1, id));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int[] progress = new int[1];
				return BaseBiz.queryEventStatus(id[0], progress) == 0 && progress[0] == 100;
			}
		});
		AppHost.idle();
		// Clearing seen after idling means only the poll's broadcast can satisfy the wait below.
		seen.clear();
		final TaskEntity task = new TaskEntity(id[0], 0, 0);
		TaskManager.addTask(task);
		// The service is built from the intent the login started, and creating it starts the poll
		// that brings the task to 100 and broadcasts it.
		ServiceController<ScheduleService> service = Robolectric.buildService(ScheduleService.class,
				shadowOf(main).getNextStartedService()).create();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return task.getProgress() == 100 && !seen.isEmpty();
			}
		});
		assertEquals(id[0], seen.get(0).getTaskId());
		// Destroying the service stops the poll, and removeAll leaves the shared TaskManager empty
		// for later tests.
		service.destroy();
		TaskManager.removeAll();
	}

	private static List<TaskEntity> collectTasks(Context context) {
		// The receiver is registered on the given context and never unregistered; the list fills
		// as ACTION_TASK broadcasts are delivered while the main looper idles.
		final List<TaskEntity> seen = new ArrayList<TaskEntity>();
		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				seen.add((TaskEntity) intent.getSerializableExtra(TaskManager.INTENT_TASK));
			}
		}, new IntentFilter(TaskManager.ACTION_TASK));
		return seen;
	}

	private static void heartbeat(final MainActivity main, final int beat) throws InterruptedException {
		// The call comes from its own thread, as a recorder callback would. Joining and then
		// idling lets anything it posted to the main thread run before the caller asserts.
		Thread recorder = new Thread(new Runnable() {
			public void run() {
				main.receiveHearbeatInfo(beat);
			}
		});
		recorder.start();
		recorder.join();
		AppHost.idle();
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	private static WifiInfo wifiInfo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		return info;
	}

	/** The phone reports a Wi-Fi state change. */
	private static void network(NetworkInfo.DetailedState state, WifiInfo info) {
		// Only CONNECTED maps to the coarse CONNECTED state; for example, OBTAINING_IPADDR is sent
		// as DISCONNECTED.
		NetworkInfo.State coarse = state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(state,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, coarse));
		// A null info leaves EXTRA_WIFI_INFO out, which covers the receiver's path without it.
		if (info != null) {
			intent.putExtra(WifiManager.EXTRA_WIFI_INFO, info);
		}
		// Idling after sending delivers the broadcast to receivers registered on the main looper.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		AppHost.idle();
	}

	private static PopupWindow more(MainActivity main) {
		main.findViewById(R.id.ab_more_imageview).performClick();
		AppHost.idle();
		// The popup is taken as the latest one the shadow application saw, and it must be showing
		// before it is used.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static MainActivity chooseTab(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		AppHost.idle();
		return main;
	}

	/** A finger's tap, for views that act on focus. */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the view's centre, 10 ms apart with the same down time, so the pair reads
		// as one tap.
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		AppHost.idle();
	}

	private static final int[] UNDERLINES = {R.id.profile_underline_imageview, R.id.preview_underline_imageview,
			R.id.playback_underline_imageview, R.id.params_underline_imageview};

	/** The tab's fragment fills the container and only that tab is underlined. */
	private static void assertTab(MainActivity main, int underline, Class<? extends Fragment> fragment) {
		assertTrue(shown(main).getClass().getSimpleName(), fragment.isInstance(shown(main)));
		// Comparison is by constant state: each getDrawable call yields a fresh drawable, but
		// drawables loaded from the same resource share one.
		Object selected = main.getResources().getDrawable(R.drawable.ab_underline_selected).getConstantState();
		for (int id : UNDERLINES) {
			Object state = main.findViewById(id).getBackground().getConstantState();
			// Each underline must be selected exactly when it belongs to the given tab; the
			// message names the resource entry that failed.
			assertEquals(main.getResources().getResourceEntryName(id), id == underline, state == selected);
		}
	}

	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static <T extends Fragment> T find(MainActivity main, Class<T> type) {
		// getFragments is checked for null; the first fragment of the type is returned, or null if
		// none is attached.
		List<Fragment> all = main.getSupportFragmentManager().getFragments();
		if (all != null) {
			for (Fragment f : all) {
				if (type.isInstance(f)) {
					return type.cast(f);
				}
			}
		}
		return null;
	}
}

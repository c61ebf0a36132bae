/*
 * Test helpers that play the phone and its user around the app under Robolectric. seeHotspots and
 * joinHotspot feed the shadow WifiManager and send a network-state broadcast. start, chooseHotspot
 * and logIn drive the screens in that order, each waiting in waitFor until the next view or state
 * appears. recorder() reads recorder.json from the test resources, so tests and logins share one
 * account list. field and setField reach private fields by reflection and turn any reflective
 * failure into an AssertionError.
 */
package com.prirotor.mdvr.direct;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.herocms.mdvr.direct.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The phone's part for the tests and the start: the Wi-Fi radio that sees the stand-in recorder's hotspot and
 * joins it (its gateway is this machine), and waiting for the app's background work.
 */
public final class AppHost {

	private AppHost() {
	}

	/** The stand-in recorder's data file. */
	public static JsonObject recorder() {
		// Opens and parses the resource anew on each call, so a caller changing the returned
		// object affects no other caller.
		return JsonParser.parseReader(new InputStreamReader(AppHost.class.getResourceAsStream("/recorder.json"))).getAsJsonObject();
	}

	public static String ssid() {
		return recorder().get("ssid").getAsString();
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** The radio sees the recorder's hotspot and another network that is not a recorder. */
	public static void seeHotspots() {
		// Two results with different BSSIDs; joinHotspot later reports the recorder's one as
		// connected.
		ScanResult recorder = ShadowScanResult.newInstance(ssid(), "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412);
		ScanResult other = ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -40, 2437);
		List<ScanResult> results = new ArrayList<ScanResult>(Arrays.asList(recorder, other));
		// Set before start builds the activity, so the first scan the app reads already holds
		// them.
		shadowOf(wifi()).setScanResults(results);
	}

	/** The phone reports the hotspot connected, with the recorder (this machine) as its DHCP gateway. */
	public static void joinHotspot() {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F; // 127.0.0.1, little-endian as Android gives it
		shadowOf(wifi()).setDhcpInfo(dhcp);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
		intent.putExtra(WifiManager.EXTRA_BSSID, "00:11:22:33:44:55");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Runs the receivers that the broadcast queued on the main looper.
		idle();
	}

	/** The stand-in recorder starts again from its data file (tests that change the recorder call this). */
	public static void resetRecorder() {
		// getDeclaredField sees only fields declared on the given class, so mState is looked up on
		// DvrNet, not on the singleton's own class.
		setField(com.garritix.video.view.MyDvrNet.newSingletonInstance(), com.dvr.net.DvrNet.class, "mState", null);
	}

	/** Reads a field of the stand-in recorder or of an app object, to check what it holds. */
	public static Object field(Object o, Class<?> c, String name) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// A wrong name or class fails the test at once instead of yielding null.
			throw new AssertionError(e);
		}
	}

	/** Arranges the stand-in recorder's state for a case its data file does not hold. */
	public static void setField(Object o, Class<?> c, String name, Object value) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the app's workers run on their own threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// 15 s deadline; each round runs the main looper, checks, then sleeps 20 ms so worker
		// threads can post their results.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// A timeout or an assertion in the condition passes through as a test failure; any
			// other exception is wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Launches the app as Android does and waits for the hotspot list. */
	public static ActivityController<WifiListActivity> start() {
		seeHotspots();
		// setup takes the activity through create, start and resume to visible, as a launch would.
		final ActivityController<WifiListActivity> controller = Robolectric.buildActivity(WifiListActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return controller.get().findViewById(R.id.wifi_list_view) != null;
			}
		});
		return controller;
	}

	/** Taps the recorder's row in the hotspot list and waits until the phone has joined it. */
	public static void chooseHotspot(final WifiListActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.wifi_list_view);
		// Row 0 is taken as the recorder's; performItemClick needs a view, so one is made from the
		// adapter.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.login_device_btn) != null;
			}
		});
		// The connection is reported only once the login form is up.
		joinHotspot();
	}

	/**
	 * From the start to the main screen as a user does it: choose the hotspot, type the login and log in. Returns
	 * the MainActivity that the app starts.
	 */
	public static ActivityController<MainActivity> login(String user, String password) {
		WifiListActivity activity = start().get();
		chooseHotspot(activity);
		return logIn(activity, user, password);
	}

	/** On the login screen: types the recorder's port and the account, logs in and opens the main screen. */
	public static ActivityController<MainActivity> logIn(final WifiListActivity activity, String user, String password) {
		type(activity, R.id.device_port, recorder().get("port").getAsString());
		type(activity, R.id.device_username_edit, user);
		type(activity, R.id.device_pwd_edit, password);
		activity.findViewById(R.id.login_device_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A finishing WifiListActivity marks a successful login.
				return activity.isFinishing();
			}
		});
		// Robolectric records the started intent without running it, so MainActivity is built here
		// from that intent.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/** Logs in with the stand-in recorder's first account (an administrator). */
	public static ActivityController<MainActivity> loginAsAdmin() {
		JsonObject admin = recorder().getAsJsonArray("accounts").get(0).getAsJsonObject();
		return login(admin.get("user").getAsString(), admin.get("password").getAsString());
	}

	public static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Overload for any view root, such as a dialog's content.
	 */
	public static void type(View root, int id, String text) {
		EditText et = (EditText) root.findViewById(id);
		et.setText(text);
	}
}

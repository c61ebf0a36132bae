/*
 * Drives the login screen (WifiListActivity) under Robolectric, from choosing the recorder's
 * hotspot through to a finished login. Each test starts a fresh activity with AppHost.start, picks
 * the hotspot with AppHost.chooseHotspot, and then checks the views, the saved Wi-Fi configuration
 * or the MyApp state. The refusal helper resets the shadow toast, clicks login and waits for a
 * toast, because the recorder's answer arrives after the click returns.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.fragment.FragmentWifiSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Join the recorder's hotspot and log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void joinsTheHotspotWithTheFixedKeyAndOffersItsGateway() {
		final WifiListActivity activity = AppHost.start().get();
		AppHost.chooseHotspot(activity);
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = null;
		// The stored SSID carries surrounding quotes, so matching uses contains rather than
		// equals; if several configurations match, the last one wins.
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
			if (c.SSID.contains(AppHost.ssid())) {
				config = c;
			}
		}
		// The key is stored wrapped in double quotes, the form WifiConfiguration uses for a
		// passphrase.
		assertEquals("\"11111111\"", config.preSharedKey);
		// The connection label ends with the SSID minus its first three characters.
		assertTrue(((TextView) activity.findViewById(R.id.wifi_connect_state)).getText().toString()
				.endsWith(AppHost.ssid().substring(3)));
		assertEquals("127.0.0.1", ((EditText) activity.findViewById(R.id.device_ip)).getText().toString());
		assertTrue(activity.findViewById(R.id.login_device_btn).isEnabled());

		// Reconnecting swaps the container back to the search fragment; idling lets that fragment
		// transaction run before the check.
		activity.findViewById(R.id.wifi_reconnect_btn).performClick();
		AppHost.idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentWifiSearch);
	}

	@Test
	public void logsInFillsTheAppAndRemembersTheLoginForTheNextStart() {
		final WifiListActivity activity = AppHost.start().get();
		AppHost.chooseHotspot(activity);
		((CheckBox) activity.findViewById(R.id.keep_state_cb)).setChecked(true);
		MainActivity main = AppHost.logIn(activity, "admin", "888888").get();
		MyApp app = (MyApp) main.getApplication();
		assertEquals("admin", app.getUserName());
		assertEquals("127.0.0.1", app.getIp());
		assertEquals(9006, app.getPort());
		assertEquals(4, app.getChannel());
		assertEquals(1, app.getAuth());
		assertEquals(AppHost.ssid(), app.getEssid());
		assertEquals("04.321", app.getDeviceModel());
		// Once MainActivity is reached, the login screen finishes itself.
		assertTrue(activity.isFinishing());

		// A second start in the same test, so the filled fields can only come from what the first
		// login stored.
		WifiListActivity next = AppHost.start().get();
		AppHost.chooseHotspot(next);
		assertEquals("admin", ((EditText) next.findViewById(R.id.device_username_edit)).getText().toString());
		assertEquals("888888", ((EditText) next.findViewById(R.id.device_pwd_edit)).getText().toString());
		assertEquals("9006", ((EditText) next.findViewById(R.id.device_port)).getText().toString());
	}

	@Test
	public void checksTheFieldsAndShowsTheRecordersRefusal() {
		final WifiListActivity activity = AppHost.start().get();
		AppHost.chooseHotspot(activity);
		Button login = (Button) activity.findViewById(R.id.login_device_btn);
		EditText ip = (EditText) activity.findViewById(R.id.device_ip);
		EditText port = (EditText) activity.findViewById(R.id.device_port);

		// Each click validates the fields in order and clears stale errors: an empty IP gives
		// required, a three-part "127.0.0" gives a format error, and a valid IP with port "90x6"
		// gives nan on the port while the IP error is cleared.
		AppHost.type(activity, R.id.device_ip, "");
		login.performClick();
		assertEquals(activity.getString(R.string.required), ip.getError().toString());
		AppHost.type(activity, R.id.device_ip, "127.0.0");
		login.performClick();
		assertEquals(activity.getString(R.string.ip_format_error), ip.getError().toString());
		AppHost.type(activity, R.id.device_ip, "127.0.0.1");
		AppHost.type(activity, R.id.device_port, "90x6");
		login.performClick();
		assertEquals(activity.getString(R.string.nan), port.getError().toString());
		assertNull(ip.getError());

		AppHost.type(activity, R.id.device_port, "9006");
		AppHost.type(activity, R.id.device_username_edit, "admin");
		AppHost.type(activity, R.id.device_pwd_edit, "wrong");
		// A wrong password is refused by the recorder, and the refusal appears as a toast rather
		// than as a field error.
		assertEquals(activity.getString(R.string.username_or_password_error), refusal(activity, login));
		AppHost.type(activity, R.id.device_pwd_edit, "888888");
		// With correct credentials, port 9007 produces server_error instead of the credential
		// message.
		AppHost.type(activity, R.id.device_port, "9007");
		assertEquals(activity.getString(R.string.server_error), refusal(activity, login));
		// After a refusal the screen stays open and the button shows its login text again.
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.login), login.getText().toString());
	}

	private static String refusal(WifiListActivity activity, final Button login) {
		// Resetting first means a toast left over from an earlier click cannot satisfy the wait
		// below.
		ShadowToast.reset();
		login.performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}
}

/*
 * Drives the parameters tab of the main activity under Robolectric and checks two things: what the
 * settings WebView loads, and how the IP-camera channel switch passes data to and from the page.
 * Each test logs in through AppHost and opens the tab. The switch tests then call the page's
 * JavaScript bridge, build the started IPCSwitchActivity from its intent, and drag tiles with
 * synthetic touch events. Finally they finish the switch and deliver its result back to the main
 * activity. The channel order is read in two ways: from each tile's centre pixel against the
 * recorder's per-channel frame colour, and from the JSON array the app hands to the page. Native
 * graphics mode lets drawing a tile into a bitmap produce real pixels.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garritix.video.view.IPCVideoLayout;
import com.garritix.video.view.IPCVideoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.herocms.mdvr.direct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The recorder's settings web page in the parameters tab and the IP-camera channel switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesTest {

	/**
	 * Start of the javascript: URL the app loads to answer the page. closeSwitch strips this
	 * prefix and the closing ")" to get the JSON array argument.
	 */
	private static final String PREFIX = "javascript:receiveDataFromPad(0,";

	@Test
	public void adminGetsTheRecordersSettingsPageWithProgressAndErrorPage() {
		MainActivity main = AppHost.loginAsAdmin().get();
		WebView web = openParamsTab(main);
		JsonObject rec = AppHost.recorder();
		// The load must match exactly: the logincheck page on the recorder's address and web port,
		// the admin credentials, the left mobile page, and the language code taken from the app's
		// resources.
		String url = "http://" + rec.get("address").getAsString() + ":" + rec.get("webPort").getAsInt()
				+ "/logincheck.rsp?username=admin&userpwd=888888&url=/WAP/mobileTelephone_left.rsp&language="
				+ main.getString(R.string.web_language);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());

		// the engine reports the load's progress
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		// One progress callback of 40 sets the bar and the percentage text, and shows the progress
		// row. The callback with 100 below hides that row again.
		assertEquals(40, ((ProgressBar) main.findViewById(R.id.preferences_seekbar)).getProgress());
		assertEquals("40%", ((TextView) main.findViewById(R.id.preferences_percentage_textview)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.preferences_linearlayout).getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, main.findViewById(R.id.preferences_linearlayout).getVisibility());

		// the recorder's web server does not answer: the error page names the URL with the password masked
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
		// onReceivedError swaps the content through loadDataWithBaseURL, so the error HTML is read
		// from there and not from the last loaded URL.
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains(main.getString(R.string.error_code) + "ERROR_CONNECT"));
		assertTrue(page, page.contains("userpwd=*"));
		assertFalse(page, page.contains("888888"));
		assertTrue(page, page.contains("username=admin"));
	}

	@Test
	public void nonAdminSeesPermissionDeniedAndNothingLoads() {
		// A non-admin login must never reach the recorder's page. The WebView stays hidden and the
		// permission frame shows instead.
		MainActivity main = AppHost.login("guest", "111111").get();
		WebView web = openParamsTab(main);
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.preferences_linearlayout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.permission_denied_framelayout).getVisibility());
	}

	@Test
	public void pageHandsCamerasToTheSwitchAndGetsTheSwappedListBack() throws Exception {
		MainActivity main = AppHost.loginAsAdmin().get();
		WebView web = openParamsTab(main);
		ActivityController<IPCSwitchActivity> sw = openSwitch(main, web);
		IPCVideoLayout grid = (IPCVideoLayout) sw.get().findViewById(R.id.videoLayout);
		// The grid always has four tiles, even though the recorder enables only two cameras.
		assertEquals(4, grid.getChildCount());
		// the recorder's enabled cameras (channels 0, 1) show live; the other slots are blank
		awaitGrid(grid, 0, 1, -1, -1);

		// A long-press drag from slot 0 to slot 1 swaps the two channels, so the grid reads 1, 0,
		// -1, -1.
		drag(grid, 0, 1, true);
		awaitGrid(grid, 1, 0, -1, -1);

		sw.get().findViewById(R.id.ipc_bind_ok_btn).performClick();
		// The list sent to the page after OK follows slot order. The camera now in slot 0 comes
		// first, the moved camera keeps EN 1, and empty slots carry an empty ID.
		JsonArray sent = closeSwitch(main, web, sw);
		assertEquals(4, sent.size());
		assertEquals("IPC-B", sent.get(0).getAsJsonObject().get("ID").getAsString());
		assertEquals("IPC-A", sent.get(1).getAsJsonObject().get("ID").getAsString());
		assertEquals(1, sent.get(1).getAsJsonObject().get("EN").getAsInt());
		assertEquals("", sent.get(2).getAsJsonObject().get("ID").getAsString());
	}

	/** The swap rule: what a drop does and does not move, and what the page gets back after cancel. */
	@Test
	public void swapRuleMovesOnlyOnALongPressDropOnAnotherTile() throws Exception {
		MainActivity main = AppHost.loginAsAdmin().get();
		WebView web = openParamsTab(main);
		ActivityController<IPCSwitchActivity> sw = openSwitch(main, web);
		IPCVideoLayout grid = (IPCVideoLayout) sw.get().findViewById(R.id.videoLayout);
		awaitGrid(grid, 0, 1, -1, -1);

		// a drag without the long press moves nothing
		drag(grid, 0, 1, false);
		// picked up, carried over tile 1 and back, dropped on its own tile: nothing moves, the picture returns
		drag(grid, 0, 1, true, 0);
		// Still four children means the floating copy made during the drag was removed on drop.
		assertEquals("the dragged copy is gone", 4, grid.getChildCount());
		awaitGrid(grid, 0, 1, -1, -1);
		// picked up and carried over tile 1 when a parent takes the gesture over (cancel): the same
		RectF a = tile(grid, 0).getmContentInLayoutRectF(), b = tile(grid, 1).getmContentInLayoutRectF();
		long down = SystemClock.uptimeMillis();
		// These events go straight to the grid in its own coordinates, with no window offset as in
		// drag.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY(), 0));
		// Idling 50 ms past the long-press timeout lets the long press fire, so the tile is picked
		// up before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, b.centerX(), b.centerY(), 0));
		// CANCEL instead of UP: the drag must end without a drop, and both tiles keep their
		// channels.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, b.centerX(), b.centerY(), 0));
		AppHost.idle();
		assertEquals(4, grid.getChildCount());
		awaitGrid(grid, 0, 1, -1, -1);

		// dropped on an empty slot: the camera moves there and its old slot goes blank
		drag(grid, 0, 3, true);
		// A drop on empty slot 3 moves channel 0 there and blanks slot 0. No swap partner exists,
		// so slot 3 simply takes the camera.
		awaitGrid(grid, -1, 1, -1, 0);
		// a long press on the blank slot picks nothing up
		drag(grid, 0, 1, true);
		// the two cameras swap again
		drag(grid, 1, 3, true);
		// Dragging slot 1 onto slot 3 swaps the two cameras, giving -1, 0, -1, 1.
		awaitGrid(grid, -1, 0, -1, 1);

		// Cancel still sends the page a list. It reflects the grid as last arranged: IPC-A
		// (channel 0) in slot 1 and IPC-B (channel 1) in slot 3.
		sw.get().findViewById(R.id.ipc_bind_cancel_btn).performClick();
		JsonArray sent = closeSwitch(main, web, sw);
		String[] ids = {"", "IPC-A", "", "IPC-B"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals("slot " + i, ids[i], sent.get(i).getAsJsonObject().get("ID").getAsString());
		}
	}

	/**
	 * Clicking the tab and idling lets the fragment attach and start its load before the WebView
	 * is looked up.
	 */
	private static WebView openParamsTab(MainActivity main) {
		main.findViewById(R.id.params_linearLayout).performClick();
		AppHost.idle();
		return (WebView) main.findViewById(R.id.device_preference_webview);
	}

	/**
	 * The page calls Android.setIPCData with the recorder's remote device list (RedEVEntity JSON) and its
	 * enabled cameras (IPCEntity JSON); the switch the app starts then runs.
	 */
	private static ActivityController<IPCSwitchActivity> openSwitch(MainActivity main, WebView web) throws Exception {
		// The IPC list holds one object per device entry with EN == 1, carrying that entry's index
		// as originalChannel. For example, entries 0 and 1 enabled give
		// [{originalChannel:0},{originalChannel:1}].
		JsonArray redev = AppHost.recorder().getAsJsonArray("ipcs");
		JsonArray ipc = new JsonArray();
		for (int i = 0; i < redev.size(); i++) {
			if (redev.get(i).getAsJsonObject().get("EN").getAsInt() == 1) {
				JsonObject o = new JsonObject();
				o.addProperty("originalChannel", i);
				ipc.add(o);
			}
		}
		// The bridge is reached by reflection, calling setIPCData with two JSON strings as the
		// page's script would.
		Object bridge = shadowOf(web).getJavascriptInterface("Android");
		Method set = bridge.getClass().getMethod("setIPCData", String.class, String.class);
		set.invoke(bridge, redev.toString(), ipc.toString());
		// peek leaves the started intent queued, so closeSwitch can later take it with
		// getNextStartedActivityForResult.
		ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
		assertEquals(IPCSwitchActivity.class.getName(), started.intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the grid is built and laid out before the
		// tests read it.
		ActivityController<IPCSwitchActivity> sw = Robolectric.buildActivity(IPCSwitchActivity.class, started.intent).setup();
		AppHost.idle();
		return sw;
	}

	/** The switch closes, the app gets its result and answers the page; returns the list it sends. */
	private static JsonArray closeSwitch(MainActivity main, WebView web, ActivityController<IPCSwitchActivity> sw) {
		// Both OK and cancel must finish the switch; the test cannot deliver a result otherwise.
		assertTrue(sw.get().isFinishing());
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The switch is torn down before its result reaches the main activity, in the order the
		// platform would use.
		sw.pause().stop().destroy();
		// receiveResult matches the result to the request by the intent that started the switch.
		shadowOf(main).receiveResult(started.intent, shadowOf(sw.get()).getResultCode(), shadowOf(sw.get()).getResultIntent());
		AppHost.idle();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(PREFIX) && url.endsWith(")"));
		// The argument between the prefix and the last character must parse as a JSON array.
		// Otherwise parsing throws and the test fails.
		return JsonParser.parseString(url.substring(PREFIX.length(), url.length() - 1)).getAsJsonArray();
	}

	/** Waits until slot i shows the live picture of channel channels[i] (the stand-in's solid colour), or is blank for -1. */
	private static void awaitGrid(final IPCVideoLayout grid, final int... channels) {
		// frameColors is indexed by channel number, so channels[i] selects the colour slot i
		// should show.
		final JsonArray colors = AppHost.recorder().getAsJsonArray("frameColors");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < channels.length; i++) {
					// A -1 channel means a blank slot, expected black. Each RGB component below
					// may differ by up to 8 from the wanted colour.
					int want = channels[i] < 0 ? Color.BLACK : Color.parseColor(colors.get(channels[i]).getAsString());
					int got = pixel(tile(grid, i));
					if (Math.abs(Color.red(got) - Color.red(want)) > 8 || Math.abs(Color.green(got) - Color.green(want)) > 8
							|| Math.abs(Color.blue(got) - Color.blue(want)) > 8) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private static IPCVideoView tile(IPCVideoLayout grid, int i) {
		return (IPCVideoView) grid.getChildAt(i);
	}

	/** The colour the tile shows at its centre. */
	private static int pixel(IPCVideoView v) {
		// A width of 0 means no layout yet. White keeps the check failing until the tile is
		// measured.
		if (v.getWidth() == 0) {
			return Color.WHITE; // not laid out yet: matches no picture and no blank
		}
		// The tile is drawn into an ARGB bitmap of its own size, and the centre pixel is sampled.
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot));
		return shot.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	/**
	 * A finger on the screen: touches tile from, holds it (long press) or not, moves over tile to and then the
	 * tiles in back, and lifts on the last.
	 */
	private static void drag(IPCVideoLayout grid, int from, int to, boolean hold, int... back) {
		// Events go to the root view in window coordinates, so the grid's window position is added
		// to every tile-centre coordinate.
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		View screen = grid.getRootView();
		RectF a = tile(grid, from).getmContentInLayoutRectF();
		long down = SystemClock.uptimeMillis();
		float x = at[0] + a.centerX(), y = at[1] + a.centerY();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		if (hold) {
			// Idling past the long-press timeout is what turns the touch into a pickup. Without it
			// the moves below are a plain drag.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		}
		// The path is the first target followed by the back tiles. For example, drag(grid, 0, 1,
		// true, 0) travels over tile 1, then back to tile 0.
		int[] path = new int[1 + back.length];
		path[0] = to;
		System.arraycopy(back, 0, path, 1, back.length);
		for (int target : path) {
			RectF b = tile(grid, target).getmContentInLayoutRectF();
			float bx = at[0] + b.centerX(), by = at[1] + b.centerY();
			// Each leg takes four moves at quarter steps. Going from x 100 to 300, the finger
			// passes 150, 200, 250 and 300.
			for (int s = 1; s <= 4; s++) {
				screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
						x + (bx - x) * s / 4, y + (by - y) * s / 4, 0));
			}
			x = bx;
			y = by;
		}
		// The finger lifts at the last path target, which is where the drop happens.
		screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
	}
}

/*
 * Runs the Wi-Fi list screen under Robolectric and checks its hotspot row. It then presses
 * refresh, which must swap the container to the search fragment. The activity is stopped in the
 * middle of the search and later restarted, and the list fragment must come back. The controller
 * from AppHost drives the lifecycle in order: pause, save state, stop, then restart and resume.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.fragment.FragmentWifiList;
import com.prirotor.mdvr.direct.fragment.FragmentWifiSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The search screen finds the recorder's hotspot and lists it. */
@RunWith(RobolectricTestRunner.class)
public class WifiSearchTest {

	@Test
	public void listsOnlyTheRecordersHotspotAndSearchesAgainOnRefresh() throws Exception {
		ActivityController<WifiListActivity> controller = AppHost.start();
		final WifiListActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.wifi_list_view);
		assertEquals("only ST- hotspots are listed", 1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		// The row drops the first three characters of the SSID, so an SSID of ST-ABC must show as
		// ABC.
		assertEquals(AppHost.ssid().substring(3), ((TextView) row.findViewById(R.id.wifi_ssid_tv)).getText().toString());
		assertNotNull("signal icon", ((ImageView) row.findViewById(R.id.wifi_signal_iv)).getDrawable());

		activity.findViewById(R.id.wifi_list_refresh_btn).performClick();
		AppHost.idle();
		assertTrue(current(activity) instanceof FragmentWifiSearch);
		// the user leaves during the search: it stops with the screen and runs again on return
		controller.pause().saveInstanceState(new Bundle()).stop();
		// Real time passes here, so a search that kept running after the stop would have finished
		// and swapped fragments before the next check.
		Thread.sleep(1500);
		AppHost.idle();
		assertTrue(current(activity) instanceof FragmentWifiSearch);
		controller.restart().resume();
		// This passes only when the container holds the list fragment again and that fragment's
		// list view has been inflated.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return current(activity) instanceof FragmentWifiList && activity.findViewById(R.id.wifi_list_view) != null;
			}
		});
	}

	/**
	 * The checks tell the two screens apart by the class of this fragment.
	 */
	private static Fragment current(WifiListActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}
}

package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.IBaseBiz;
import com.prirotor.mdvr.direct.fragment.FragmentAboutDialog;
import com.prirotor.mdvr.direct.fragment.FragmentCommonDialog;
import com.prirotor.mdvr.direct.fragment.FragmentLivePreview;
import com.prirotor.mdvr.direct.fragment.FragmentPlayback;
import com.prirotor.mdvr.direct.fragment.FragmentPreferences;
import com.prirotor.mdvr.direct.fragment.FragmentProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/** J4-J9: the main screen after login, its popup, logout, and its background duties. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void tabsShowTheirFragments() {
		ActivityController<MainActivity> controller = AppHost.loginAsAdmin();
		final MainActivity main = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(AppHost.ssid().substring(3), ((TextView) main.findViewById(R.id.essid_textview)).getText().toString());
		assertTrue(shown(main) instanceof FragmentProfile);
		main.findViewById(R.id.preview_linearLayout).performClick();
		AppHost.idle();
		assertTrue(shown(main) instanceof FragmentLivePreview);
		main.findViewById(R.id.playback_linearLayout).performClick();
		AppHost.idle();
		assertTrue(shown(main) instanceof FragmentPlayback);
		main.findViewById(R.id.params_linearLayout).performClick();
		AppHost.idle();
		assertTrue(shown(main) instanceof FragmentPreferences);
		main.findViewById(R.id.playback_linearLayout).performClick();
		AppHost.idle();
		controller.recreate();
		AppHost.idle();
		assertTrue(shown(controller.get()) instanceof FragmentPlayback);
	}

	@Test
	public void logout() {
		final MainActivity main = AppHost.loginAsAdmin().get();
		main.onBackPressed();
		AppHost.idle();
		FragmentCommonDialog dialog = (FragmentCommonDialog) main.getSupportFragmentManager().findFragmentByTag("MainActivity");
		dialog.getDialog().findViewById(R.id.common_ok_btn).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return IBaseBiz.mDvrNet.GetDeviceVersion() == null;
			}
		});
	}

	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}
}

package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dvr.net.AccInfo;
import com.dvr.net.IOInfo;
import com.dvr.net.IRegisterIOTCListener;
import com.dvr.net.PluseInfo;
import com.garritix.video.view.BaseBiz;
import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceBaseInfo;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceModuleInfo;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceStorageInfo;
import com.prirotor.mdvr.direct.fragment.FragmentProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** J10-J15: the profile tab's device information pages (base info tabs, modules, storage). */
@RunWith(RobolectricTestRunner.class)
public class ProfileInfoTest {

	@Test
	public void j10_showsCurrentAndHistoryFaultReport() {
		MainActivity main = AppHost.loginAsAdmin().get();
		View page = open(main, R.id.profile_left_base_info_relativeLayout, FragmentDeviceBaseInfo.class).getView();
		String[] current = { row(main, R.string.videotape_fault, s(main, R.string.channel) + "3", R.string.fault_3),
				row(main, R.string.hard_disk_fault, s(main, R.string.sd_card) + " 2", R.string.fault_5),
				row(main, R.string.gps_fault, "", R.string.fault_1), "||", "||", "||", "||" };
		waitRows(page, current);

		tap(page.findViewById(R.id.base_info_fault_history_hyperlink));
		waitRows(page, row(main, R.string.videotape_fault, s(main, R.string.channel) + "1", R.string.fault_4),
				"|" + s(main, R.string.channel) + "4|" + s(main, R.string.fault_4),
				row(main, R.string.hard_disk_fault, s(main, R.string.hard_disk) + " 1", R.string.fault_6),
				row(main, R.string.gps_fault, "", R.string.fault_2), "||", "||", "||");

		tap(page.findViewById(R.id.base_info_fault_current_hyperlink));
		waitRows(page, current);
	}

	// ------------------------------------------------------------------ helpers

	private static String s(MainActivity main, int id) {
		return main.getString(id);
	}

	private static String row(MainActivity main, int type, String name, int value) {
		return s(main, type) + "|" + name + "|" + s(main, value);
	}

	/** A finger's tap: down and up on the view (a focusable row takes the focus, a button clicks). */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		AppHost.idle();
	}

	private static FragmentProfile profile(MainActivity main) {
		return (FragmentProfile) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static Fragment detail(MainActivity main) {
		return profile(main).getChildFragmentManager().findFragmentById(R.id.profile_detail);
	}

	/** Taps a left menu item and waits for its detail page. */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T open(final MainActivity main, int item, final Class<T> page) {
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

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}

package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirotor.mdvr.direct.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2, J3: join the recorder's hotspot and log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logsInWithTheRecordersAccount() {
		MainActivity main = AppHost.loginAsAdmin().get();
		MyApp app = (MyApp) main.getApplication();
		assertEquals("admin", app.getUserName());
		assertEquals(4, app.getChannel());
	}
}

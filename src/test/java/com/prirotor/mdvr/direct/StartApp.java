/*
 * Boots the app through AppHost the way the launcher does, lays its first activity's whole window
 * out at a fixed 480 by 800 pixels, draws it into a bitmap and writes that bitmap as a PNG under
 * target, so the opening screen can be looked at by eye.
 */
package com.prirotor.mdvr.direct;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test of the normal run): the phone sees the stand-in recorder's hotspot, the app is launched as
 * Android launches it (MyApp, then WifiListActivity), and the screen is saved as target/start.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		WifiListActivity activity = AppHost.start().get();
		View screen = activity.getWindow().getDecorView();
		// The bitmap size matches the exact measure specs and layout bounds below, so the drawn
		// window fills the image without clipping or unpainted margins.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		// Drawing yields real pixels only because the class runs in native graphics mode.
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved the screen to " + png.getAbsolutePath());
	}
}

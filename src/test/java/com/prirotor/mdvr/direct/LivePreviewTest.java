package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.garritix.video.view.FragmentVideoView;
import com.garritix.video.view.VideoView;
import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.fragment.FragmentLivePreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LivePreviewTest {

	@Test
	public void probe() {
		final MainActivity main = AppHost.loginAsAdmin().get();
		main.findViewById(R.id.preview_linearLayout).performClick();
		AppHost.idle();
		final List<VideoView> tiles = new ArrayList<VideoView>();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				tiles.clear();
				collect(main.getWindow().getDecorView(), tiles);
				int n = 0;
				for (VideoView v : tiles) if (v.getLittleBitmap().getData() != null) n++;
				return n >= 4;
			}
		});
		for (VideoView v : tiles) System.out.println("TILE ch=" + v.getmChannel() + " shown=" + v.isShown() + " w=" + v.getWidth() + " data=" + v.getLittleBitmap());
	}

	private static void collect(View v, List<VideoView> out) {
		if (v instanceof VideoView) out.add((VideoView) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}

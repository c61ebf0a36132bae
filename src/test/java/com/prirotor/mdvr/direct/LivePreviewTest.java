/*
 * Robolectric tests that drive the app's live preview tab as a user would and check both what the
 * screen draws and what the recorder and audio tracks are doing. Each test logs in through AppHost
 * and usually calls open(), then sends synthetic touches through the window's root view and waits
 * with until(), which advances the main looper while recorder threads keep running in real time.
 * Results are read from drawn pixels and page dots, and from recorder and audio state reached by
 * reflection (live streams, colour values, played byte counts). FragmentLivePreview's class-level
 * state is reset around every test, and the activity is torn down after each one.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dvr.avstream.AuTrack;
import com.dvr.net.DvrNet;
import com.garritix.video.view.FragmentVideoView;
import com.garritix.video.view.IndicatorView;
import com.garritix.video.view.MyDvrNet;
import com.garritix.video.view.PreviewBizImpl;
import com.garritix.video.view.RotationPageTransformer;
import com.garritix.video.view.StreamType;
import com.garritix.video.view.VideoView;
import com.google.gson.JsonArray;
import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.fragment.FragmentLivePreview;
import com.prirotor.mdvr.direct.fragment.FragmentSnapshotDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The live preview tab (video, sound, snapshot, colour settings), its paging and focus rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp")
public class LivePreviewTest {

	/**
	 * One recorder instance is shared by every test in the run, so colour changes made here
	 * outlive a test unless they are restored, as the colour tests do in their finally blocks.
	 */
	private static final DvrNet RECORDER = MyDvrNet.newSingletonInstance();
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void clearStaticState() {
		// Called before each test as well as after it, so a state left by an earlier test class
		// cannot change the first page or focus this test sees.
		FragmentLivePreview.restoreInitState();
	}

	@After
	public void close() {
		// controller stays null if a test fails before it logs in.
		if (controller != null) {
			// The calls follow the lifecycle order so the activity's pause and stop work runs
			// before destroy.
			controller.pause().stop().destroy();
		}
		FragmentLivePreview.restoreInitState();
	}

	@Test
	public void showsEveryChannelAndSwitchesToSingleViewOnTheMainStream() throws Exception {
		open(4);
		for (int ch = 0; ch < 4; ch++) {
			VideoView tile = tile(ch);
			// own() maps the centre pixel to the nearest channel colour, so this proves tile ch
			// shows channel ch's picture and not a neighbour's.
			assertEquals(ch, own(pixel(tile, tile.getWidth() / 2, tile.getHeight() / 2)));
			// The record status: every main and sub stream records; CH2's main stream is in alarm.
			int icon = ch == 1 ? R.drawable.video_main_stream_alarm : R.drawable.video_main_stream_normal;
			// The record icons sit at fixed offsets from the tile's bottom-left corner (x 75 and
			// 145, 75 up). They are compared with the centre of each drawable decoded in
			// ARGB_8888.
			assertEquals(centre(icon, Bitmap.Config.ARGB_8888), pixel(tile, 75, tile.getHeight() - 75));
			assertEquals(centre(R.drawable.video_sub_stream_normal, Bitmap.Config.ARGB_8888),
					pixel(tile, 145, tile.getHeight() - 75));
		}
		assertEquals("phone phone phone phone", live(4));
		assertEquals("*", dots());

		// A double tap on channel index 2 opens single view. The wait ends when one tile is left
		// and its picture is 352 wide instead of the 176 seen in group view.
		doubleTap(tile(2));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return tiles().size() == 1 && tile(2).getLittleBitmap().getWidth() == 352;
			}
		});
		// In single view only the shown channel streams, on the main stream, and the other
		// channels are paused rather than turned off.
		assertEquals("paused paused main paused", live(4));
		assertEquals("oo*o", dots());
		assertTrue(main.findViewById(R.id.preview_controller_edit_btn).isShown());

		doubleTap(tile(2));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return tiles().size() == 4 && tile(2).getLittleBitmap().getWidth() == 176;
			}
		});
		assertEquals("phone phone phone phone", live(4));
		assertFalse(main.findViewById(R.id.preview_controller_edit_btn).isShown());
	}

	@Test
	public void soundButtonMutesAndUnmutesTheFocusedChannel() throws Exception {
		open(4);
		// The tap makes channel 3 the focused one. The baseline counts are taken only after it has
		// played sound, so the later comparisons start from a channel that is playing.
		tap(tile(3));
		final long[] before = playedAfterNextSound(3);
		TextView label = (TextView) main.findViewById(R.id.preview_left_voice_textview);
		View icon = main.findViewById(R.id.preview_left_voice_on_imageview);

		main.findViewById(R.id.preview_left_voice_on_relativeLayout).performClick();
		assertEquals(main.getString(R.string.preview_left_voice_off), label.getText().toString());
		assertEquals(Color.parseColor("#9E9E9E"), pixel(icon, icon.getWidth() / 2, icon.getHeight() / 2));
		assertTrue((Boolean) AppHost.field(track(3), AuTrack.class, "mMute"));
		long muted = played(3);
		Thread.sleep(700); // two frame periods of the recorder
		// An unchanged byte count shows that muting stops playback itself, not just the label or
		// icon.
		assertEquals(muted, played(3));

		main.findViewById(R.id.preview_left_voice_on_relativeLayout).performClick();
		assertEquals(main.getString(R.string.preview_left_voice_on), label.getText().toString());
		assertEquals(Color.parseColor("#1E88E5"), pixel(icon, icon.getWidth() / 2, icon.getHeight() / 2));
		playedAfterNextSound(3);
		// The non-focused channels' counts still equal the baseline after a sound on channel 3, so
		// they played nothing during the whole mute and unmute cycle.
		for (int ch = 0; ch < 3; ch++) {
			assertEquals("channel " + ch + " is not focused", before[ch], played(ch));
		}
	}

	@Test
	public void snapshotSavesAndShowsTheFocusedChannelsPicture() throws Exception {
		open(4);
		File dir = new File(Constant.IMAGE_DIR);
		// Listing the directory before the snapshot lets the new file be found by difference.
		// list() is null when the directory does not exist yet.
		List<String> old = dir.list() == null ? new ArrayList<String>() : java.util.Arrays.asList(dir.list());
		tap(tile(2));
		main.findViewById(R.id.preview_left_photo_relativeLayout).performClick();
		AppHost.idle();
		// The dialog is looked up in the preview's child fragment manager under the tag
		// "FragmentLivePreview".
		final FragmentSnapshotDialog dialog = (FragmentSnapshotDialog) preview().getChildFragmentManager()
				.findFragmentByTag("FragmentLivePreview");
		final View taking = dialog.getDialog().findViewById(R.id.snapshot_progressbar);
		// The progress bar is hidden once the capture has finished, so the file and message are
		// only read after that.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return taking.getVisibility() != View.VISIBLE;
			}
		});
		TextView message = (TextView) dialog.getDialog().findViewById(R.id.snapshot_message_textview);
		List<File> saved = new ArrayList<File>();
		for (File f : dir.listFiles()) {
			if (!old.contains(f.getName())) {
				saved.add(f);
			}
		}
		assertEquals(1, saved.size());
		// Channel index 2 is saved as CH3, so file names number channels from one, followed by 8
		// digits, an underscore and 6 digits.
		assertTrue(saved.get(0).getName(), saved.get(0).getName().matches("CH3_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(main.getString(R.string.snapshot_saved, saved.get(0).getPath()), message.getText().toString());
		ImageView image = (ImageView) dialog.getDialog().findViewById(R.id.snapshot_imageview);
		assertTrue(image.isShown());
		// The picture shown is read back from the saved file.
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(2, own(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));

		dialog.getDialog().findViewById(R.id.snapshot_ok_btn).performClick();
		AppHost.idle();
		// OK must remove the dialog fragment, not only hide its window.
		assertFalse(dialog.isAdded());
	}

	@Test
	public void colourPanelShowsTheChannelsValuesAndSetsTheDraggedOne() throws Exception {
		open(4);
		final int[] before = colours(2);
		try {
			doubleTap(tile(2));
			until(new Callable<Boolean>() {
				public Boolean call() {
					return main.findViewById(R.id.preview_controller_edit_btn).isShown();
				}
			});
			final int brightBefore = brightness(tile(2));
			EditButton edit = new EditButton();
			edit.click();
			assertEquals(main.getString(R.string.hide), edit.text());
			assertPanelShows(before);

			final SeekBar light = (SeekBar) main.findViewById(R.id.light_seekbar);
			slide(light, 0.25f);
			until(new Callable<Boolean>() {
				public Boolean call() {
					return colours(2)[0] == light.getProgress() && brightness(tile(2)) < brightBefore;
				}
			});
			assertTrue(light.getProgress() < before[0]);
			assertEquals(String.valueOf(light.getProgress()), text(R.id.light_textview));
			int[] after = before.clone();
			after[0] = light.getProgress();
			// Only the luminance value may change; the other four values must stay as they were.
			assertArrayEquals(after, colours(2));

			edit.click();
			assertEquals(main.getString(R.string.edit), edit.text());
			assertFalse(main.findViewById(R.id.preview_controller_framelayout).isShown());
			edit.click();
			// Reopening the panel must show the recorder's new luminance, not the slider position
			// it was closed with.
			assertPanelShows(after);
		} finally {
			// Restores the shared recorder so later tests see channel 2's original colours.
			RECORDER.SetVideoColor(2, before[0], before[1], before[2], before[3], before[4]);
		}
	}

	/** Rules: the pager starts every channel, pauses those that leave the page, resumes those that enter. */
	@Test
	public void pagingPausesLeavingChannelsResumesEnteringOnesAndShowsMissingChannels() throws Exception {
		// The app is told of 6 channels (pages of 4 and 2); the recorder has 4.
		open(6);
		// Six channels make two pages, four tiles and then two.
		assertEquals("*o", dots());
		assertEquals("phone phone phone phone", live(4));

		swipe(true);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Channels 4 and 5 have tiles but no recorder channel behind them, so the wait is
				// only for their pictures to hold data.
				return tiles().size() == 2 && tile(4).getLittleBitmap().getData() != null
						&& tile(5).getLittleBitmap().getData() != null;
			}
		});
		assertEquals("o*", dots());
		assertEquals("paused paused paused paused", live(4));
		// The no-channel icon is decoded in RGB_565 to match how a tile draws it, so the pixels
		// compare exactly.
		int noChannel = centre(R.drawable.preview_video_no_ch_icon, Bitmap.Config.RGB_565);
		for (int ch = 4; ch < 6; ch++) {
			assertEquals(noChannel, pixel(tile(ch), tile(ch).getWidth() / 2, tile(ch).getHeight() / 2));
		}
		// After a page change the focus moves to the first tile of the new page.
		assertEquals(Color.GREEN, tile(4).getmFramePaint().getColor());

		swipe(false);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return tiles().size() == 4 && tile(0).getmFramePaint().getColor() == Color.GREEN;
			}
		});
		assertEquals("*o", dots());
		assertEquals("phone phone phone phone", live(4));
	}

	/** Rules: focus follows taps in group view and pages in single view, and the focused channel alone is heard. */
	@Test
	public void focusFollowsTapsAndSingleViewPagesAndOnlyTheFocusedChannelIsHeard() throws Exception {
		open(4);
		tap(tile(1));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return tile(1).getmFramePaint().getColor() == Color.GREEN
						&& tile(0).getmFramePaint().getColor() != Color.GREEN;
			}
		});
		long[] heard = playedAfterNextSound(1);
		// Channel 0's count is the same after one more sound on channel 1, so the tap moved sound
		// away from it.
		assertEquals(heard[0], playedAfterNextSound(1)[0]);

		doubleTap(tile(1));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return tiles().size() == 1 && tile(1).getLittleBitmap().getWidth() == 352;
			}
		});
		// In single view a swipe moves to the next channel, not to the next group of four.
		swipe(true);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return tiles().size() == 1 && tile(2).getLittleBitmap().getWidth() == 352;
			}
		});
		assertEquals("oo*o", dots());
		assertEquals("paused paused main paused", live(4));
		// The channel reached by swiping is the one heard.
		playedAfterNextSound(2);

		doubleTap(tile(2));
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Returning to group view keeps focus on the channel last shown in single view.
				return tiles().size() == 4 && tile(2).getmFramePaint().getColor() == Color.GREEN;
			}
		});
		assertEquals("phone phone phone phone", live(4));
		heard = playedAfterNextSound(2);
		long[] later = playedAfterNextSound(2);
		for (int ch : new int[] {0, 1, 3}) {
			assertEquals("channel " + ch + " is not focused", heard[ch], later[ch]);
		}
	}

	/** Rules: each slider sets its own value, a page change refills the panel, video gestures rest while it is open. */
	@Test
	public void colourPanelSlidersPagesAndGestures() throws Exception {
		open(4);
		final int[] before = colours(1);
		final int[] third = colours(2);
		try {
			doubleTap(tile(1));
			until(new Callable<Boolean>() {
				public Boolean call() {
					return main.findViewById(R.id.preview_controller_edit_btn).isShown();
				}
			});
			EditButton edit = new EditButton();
			edit.click();
			assertPanelShows(before);
			// Index 3 is -1 because the recorder's fourth value has no slider. It is skipped, and
			// want keeps its old value, so the array check also proves the value is left alone.
			int[] ids = {R.id.light_seekbar, R.id.contrast_seekbar, R.id.saturation_seekbar, -1, R.id.colority_seekbar};
			final int[] want = before.clone();
			for (int i = 0; i < 5; i++) {
				if (ids[i] == -1) {
					continue;
				}
				SeekBar bar = (SeekBar) main.findViewById(ids[i]);
				// The fractions are 0.1, 0.3, 0.5 and 0.9 (0.7 is skipped). Each slider's value is
				// awaited before the next slider moves, so every write is checked on its own.
				slide(bar, 0.1f + 0.2f * i);
				want[i] = bar.getProgress();
				until(new Callable<Boolean>() {
					public Boolean call() {
						return java.util.Arrays.equals(want, colours(1));
					}
				});
			}

			swipe(true);
			until(new Callable<Boolean>() {
				public Boolean call() {
					// A swipe with the panel open shows channel 2. The panel is refilled with that
					// channel's values, and the wait ends once the luminance label matches them.
					return tiles().size() == 1 && tile(2).isShown() && Integer.toString(third[0]).equals(text(R.id.light_textview));
				}
			});
			assertPanelShows(third);

			doubleTap(tile(2));
			AppHost.idle();
			// While the panel is open a double tap is ignored and single view stays.
			assertEquals(1, tiles().size());
			edit.click();
			// With the panel closed, the same gesture returns to group view.
			doubleTap(tile(2));
			until(new Callable<Boolean>() {
				public Boolean call() {
					return tiles().size() == 4;
				}
			});
			assertFalse(main.findViewById(R.id.preview_controller_edit_btn).isShown());
		} finally {
			// Restores channel 1's colours on the shared recorder.
			RECORDER.SetVideoColor(1, before[0], before[1], before[2], before[3], before[4]);
		}
	}

	/** A channel's preview plays again after a stop, and a stopped one has no picture; a video view keeps 16:9 with an open height; an edge page turns by the angle set. */
	@Test
	public void previewPlaysAgainAfterAStopAndViewsKeepTheirShape() throws Exception {
		controller = AppHost.loginAsAdmin();
		main = controller.get();
		// A preview object for channel 0 on the phone stream, built directly without the tab.
		final PreviewBizImpl biz = new PreviewBizImpl(0, StreamType.PHONE_STREAM_TYPE, null, null, 8000);
		final String file = new File(main.getCacheDir(), "CH1.png").getPath();
		biz.playVideo();
		biz.stopVideo();
		// A snapshot asked for after stopVideo returns 38; after the preview plays again it
		// returns 0 once a picture has arrived.
		assertEquals(38, biz.getCaptureSnapshot(file));
		biz.playVideo();
		until(() -> biz.getCaptureSnapshot(file) == 0);
		biz.stopVideo();

		VideoView video = new VideoView(main);
		// The width is fixed at 1600 and the height is left open, so the view picks its own
		// height: 1600 × 9 / 16 = 900.
		video.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(1600 + "x" + 900, video.getMeasuredWidth() + "x" + video.getMeasuredHeight());

		View page = new View(main);
		// Position 1 is one full page to the side, so the page gets the full 45 degree rotation.
		new RotationPageTransformer(45).transformPage(page, 1);
		assertEquals(45, page.getRotation(), 0);
	}

	// ------------------------------------------------------------------ the user's side

	/** Logs in, tells the app of that many channels, opens the live preview tab and waits for the first page's pictures. */
	private void open(int channels) throws Exception {
		// Here a login is made without open(), because the tab's tiles are not needed.
		controller = AppHost.loginAsAdmin();
		main = controller.get();
		((MyApp) main.getApplication()).setChannel(channels);
		// The channel count is set before the tab opens so the tab builds its pages from it. The
		// first page always has four tiles, for both 4 and 6 channels.
		main.findViewById(R.id.preview_linearLayout).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				for (VideoView v : tiles()) {
					if (v.getLittleBitmap().getData() == null) {
						return false;
					}
				}
				return tiles().size() == 4;
			}
		});
	}

	/** The edit / hide button of the live preview. */
	private class EditButton {
		/**
		 * Idles the looper after the click so the panel change is laid out before the caller reads
		 * it.
		 */
		void click() {
			main.findViewById(R.id.preview_controller_edit_btn).performClick();
			AppHost.idle();
		}

		String text() {
			return ((TextView) main.findViewById(R.id.preview_controller_edit_btn)).getText().toString();
		}
	}

	/** Waits until the open panel shows these recorder values (luminance, contrast, saturation, shape, chroma). */
	private void assertPanelShows(final int[] values) throws Exception {
		final int[] bars = {R.id.light_seekbar, R.id.contrast_seekbar, R.id.saturation_seekbar, R.id.colority_seekbar};
		final int[] labels = {R.id.light_textview, R.id.contrast_textview, R.id.saturation_textview, R.id.colority_textview};
		// Maps each slider to its recorder value and skips index 3, which has no slider.
		final int[] at = {0, 1, 2, 4};
		assertTrue(main.findViewById(R.id.preview_controller_framelayout).isShown());
		until(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < 4; i++) {
					if (((SeekBar) main.findViewById(bars[i])).getProgress() != values[at[i]]
							|| !text(labels[i]).equals(String.valueOf(values[at[i]]))) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The video tiles the user sees, in channel order. */
	private List<VideoView> tiles() {
		List<VideoView> out = new ArrayList<VideoView>();
		collect(main.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<VideoView> out) {
		// Transparent or hidden subtrees are skipped, along with everything inside them.
		if (v.getAlpha() == 0 || v.getVisibility() != View.VISIBLE) {
			return;
		}
		// getGlobalVisibleRect is false for a view clipped entirely off screen, so pager pages
		// that are not on screen are left out.
		if (v instanceof VideoView && v.getGlobalVisibleRect(new Rect())) {
			out.add((VideoView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/**
	 * Returns the first visible tile for that channel. It throws when the channel is not shown;
	 * inside an until() condition that ends the wait at once instead of retrying.
	 */
	private VideoView tile(int ch) {
		for (VideoView v : tiles()) {
			if (v.getmChannel() == ch) {
				return v;
			}
		}
		throw new AssertionError("channel " + ch + " is not shown");
	}

	private Fragment preview() {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentLivePreview) {
				return f;
			}
		}
		throw new AssertionError("no live preview");
	}

	private static int pixel(View v, int x, int y) {
		// Draws the view into a fresh bitmap of its own size, so x and y must lie inside the view.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	private static int brightness(View v) {
		int p = pixel(v, v.getWidth() / 2, v.getHeight() / 2);
		// The sum of red, green and blue, from 0 to 765; only comparisons of it are used.
		return Color.red(p) + Color.green(p) + Color.blue(p);
	}

	/** The colour in the middle of a picture of the app, in the pixel format a tile draws it with. */
	private int centre(int drawable, Bitmap.Config config) {
		// copy() converts to the requested pixel format so the result matches a tile pixel
		// exactly.
		Bitmap b = BitmapFactory.decodeResource(main.getResources(), drawable).copy(config, false);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The channel whose picture colour (recorder data file) is nearest to the pixel. */
	private static int own(int pixel) {
		JsonArray colours = AppHost.recorder().getAsJsonArray("frameColors");
		int best = -1;
		double bestDistance = Double.MAX_VALUE;
		for (int ch = 0; ch < colours.size(); ch++) {
			int c = Color.parseColor(colours.get(ch).getAsString());
			double d = Math.pow(Color.red(c) - Color.red(pixel), 2) + Math.pow(Color.green(c) - Color.green(pixel), 2)
					+ Math.pow(Color.blue(c) - Color.blue(pixel), 2);
			if (d < bestDistance) {
				best = ch;
				bestDistance = d;
			}
		}
		return best;
	}

	/** The page dots as drawn: o a page, * the current one. */
	private String dots() {
		// Scans the middle row left to right: transparent pixels are gaps, blue above 200 is the
		// current dot and other colours are page dots. One character is added on each change into
		// a non-gap kind, so a run like gap, o, gap, *, gap reads as "o*".
		IndicatorView dots = (IndicatorView) main.findViewById(R.id.id_indicator);
		Bitmap b = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(b));
		StringBuilder s = new StringBuilder();
		int last = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			int p = b.getPixel(x, b.getHeight() / 2);
			int kind = Color.alpha(p) == 0 ? 0 : Color.blue(p) > 200 ? 2 : 1;
			if (kind != 0 && kind != last) {
				s.append(kind == 2 ? '*' : 'o');
			}
			last = kind;
		}
		return s.toString();
	}

	private static void touch(View v, long down, long at, int action, float x) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// Converts the view-local x to window coordinates with y at the view's vertical centre.
		// Dispatching from the root lets parents such as the pager intercept, as they would with a
		// real finger.
		MotionEvent e = MotionEvent.obtain(down, at, action, xy[0] + x, xy[1] + v.getHeight() / 2f, 0);
		v.getRootView().dispatchTouchEvent(e);
		e.recycle();
	}

	private static void tap(View v) {
		// The down and up events share one downTime and are 50 ms apart by timestamp; no time
		// passes on the looper.
		long t = SystemClock.uptimeMillis();
		touch(v, t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f);
		touch(v, t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f);
	}

	private static void doubleTap(View v) {
		tap(v);
		// The second tap gets a new downTime 150 ms later. The gesture handling sees that gap only
		// from the event times, since the looper is not idled between the taps.
		long t = SystemClock.uptimeMillis() + 150;
		touch(v, t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f);
		touch(v, t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f);
	}

	/** A slider tapped at that fraction of its track. */
	private static void slide(SeekBar bar, float fraction) {
		// Maps the fraction onto the track between the paddings. For example, width 300, paddings
		// 20 and 20, fraction 0.25 gives 20 + 0.25 × 260 = 85.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		touch(bar, t, t, MotionEvent.ACTION_DOWN, x);
		touch(bar, t, t + 50, MotionEvent.ACTION_UP, x);
	}

	/** A finger swipe across the video to the next (or previous) page; the screen redraws while it slides. */
	private void swipe(boolean next) {
		View pager = main.findViewById(R.id.pager);
		// Next page: the drag goes from 80% to 20% of the pager width. Previous page: the other
		// way.
		float from = pager.getWidth() * (next ? 0.8f : 0.2f);
		float to = pager.getWidth() * (next ? 0.2f : 0.8f);
		long t = SystemClock.uptimeMillis();
		touch(pager, t, t, MotionEvent.ACTION_DOWN, from);
		// Ten moves 10 ms apart, with the up at 110 ms, give the pager enough motion to take it as
		// a swipe.
		for (int i = 1; i <= 10; i++) {
			touch(pager, t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10);
		}
		touch(pager, t, t + 110, MotionEvent.ACTION_UP, to);
		View root = pager.getRootView();
		Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Fifty 16 ms steps, about 800 ms, each followed by a draw of the whole window, so work
		// that runs while drawing keeps going as the page settles.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(screen);
		}
	}

	/** Runs the main looper, its clock going on with real time, until the condition holds. */
	private static void until(Callable<Boolean> condition) throws Exception {
		// A wall-clock limit of 15 s. Each round sleeps 20 ms of real time and then advances the
		// looper 20 ms, so recorder and audio threads get real time while posted UI work also
		// runs.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	// ------------------------------------------------------------------ the recorder's and the loudspeaker's side


	/** The recorder's live streams of channels 0..n-1: phone, main, paused or off. */
	private static String live(int n) throws Exception {
		StringBuilder s = new StringBuilder();
		// The recorder's private mLive map is read under a lock on the recorder itself. Keys are
		// looked up by the boxed channel number.
		synchronized (RECORDER) {
			Map<?, ?> live = (Map<?, ?>) AppHost.field(RECORDER, DvrNet.class, "mLive");
			for (int ch = 0; ch < n; ch++) {
				Object l = live.get(ch);
				// A missing entry reads as off. Otherwise paused takes precedence; streamType 1 is
				// main and any other value is phone.
				s.append(ch == 0 ? "" : " ").append(l == null ? "off" : (Boolean) AppHost.field(l, l.getClass(), "paused") ? "paused"
						: (Integer) AppHost.field(l, l.getClass(), "streamType") == 1 ? "main" : "phone");
			}
		}
		return s.toString();
	}

	private static int[] colours(int ch) {
		int[] values = new int[5];
		// The recorder fills five values; a non-zero return fails the test rather than handing
		// back zeros.
		assertEquals(0, RECORDER.GetVideoColor(ch, values));
		return values;
	}

	/** The audio track of a channel's preview (the stand-in's loudspeaker). */
	private AuTrack track(int ch) throws Exception {
		// The preview objects are reached through the video fragment in the preview container, and
		// the array is indexed by channel.
		FragmentVideoView video = (FragmentVideoView) preview().getChildFragmentManager().findFragmentById(R.id.preview_container);
		return (AuTrack) AppHost.field(video.getPreviewBizImplArray()[ch], PreviewBizImpl.class, "mAuTrack");
	}

	private long played(int ch) throws Exception {
		// A running count of bytes the track has played. It stops growing while muted.
		return (Long) AppHost.field(track(ch), AuTrack.class, "mPlayedBytes");
	}

	/** Waits until the channel's track has played more sound; returns what channels 0..3 had played then. */
	private long[] playedAfterNextSound(final int ch) throws Exception {
		// The start is read before the wait, so only sound played after this call counts.
		final long start = played(ch);
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return played(ch) > start;
			}
		});
		// A snapshot of all four counts, which callers compare between calls to see which channels
		// kept playing.
		long[] all = new long[4];
		for (int i = 0; i < 4; i++) {
			all[i] = played(i);
		}
		return all;
	}
}

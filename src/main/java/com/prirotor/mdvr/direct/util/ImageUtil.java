/*
 * Keeps decoded drawable resources in one process-wide LRU cache and fills ImageViews from it,
 * starting a BitmapWorkTask on a miss. loadBitmap puts an AsyncDrawable naming the task into the
 * view. cancelPotentialWork and BitmapWorkTask.onPostExecute both read that drawable, so the
 * view's current drawable decides which task may set the picture. The sampling helpers decode once
 * for bounds and then at a power-of-two reduction; FragmentSnapshotDialog also uses
 * calculateInSampleSize.
 */
package com.prirotor.mdvr.direct.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Loads drawable resources into ImageViews off the UI thread, with a memory cache keyed by the
 * resource id as a decimal string.
 */
public class ImageUtil {

	/** Size in pixels a picture is decoded for when its view has not been laid out yet. */
	static final int DEFAULT_SIZE = 100;

	/**
	 * Drawable resource ids of the image grid, one cell each (PlaybackImageAdapter). Empty until a
	 * caller fills it.
	 */
	public static int[] imgResId = new int[0];

	/** An eighth of the heap, counted in kilobytes. */
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Limit and sizes are both in kilobytes, e.g. a 64 MB heap gives 8192 KB and a 100x100
			// bitmap of 40000 bytes counts 39; the minimum of 1 makes tiny bitmaps count too.
			return Math.max(1, bitmap.getByteCount() / 1024);
		}
	};

	private ImageUtil() {
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is kept: the first bitmap stored under a key stays.
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * @return the cached picture, or null on a miss
	 */
	public static Bitmap getBitmapFromMemCache(String key) {
		if (key == null) {
			return null;
		}
		return mMemoryCache.get(key);
	}

	/**
	 * Shows the resource in the view: at once from the cache, otherwise through a BitmapWorkTask.
	 * An earlier task of the same view for another resource is cancelled.
	 */
	public static void loadBitmap(Resources res, int resId, ImageView imageView) {
		// setImageBitmap replaces any AsyncDrawable, so a task still running for this view later
		// fails its check and leaves the view alone.
		Bitmap cached = getBitmapFromMemCache(String.valueOf(resId));
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (cancelPotentialWork(resId, imageView)) {
			BitmapWorkTask task = new BitmapWorkTask(imageView, res);
			// The empty placeholder carries the task, which later checks compare against.
			AsyncDrawable asyncDrawable = new AsyncDrawable(res, (Bitmap) null, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(resId);
		}
	}

	/**
	 * @return false when the view's task already loads this resource
	 */
	private static boolean cancelPotentialWork(int resId, ImageView imageView) {
		BitmapWorkTask bitmapWorkTask = getBitmapWorkTask(imageView);
		if (bitmapWorkTask != null) {
			int bitmapResId = bitmapWorkTask.getResId();
			// A task whose id still reads 0 has not started yet, so it is cancelled even if it was
			// created for the same resource.
			if (bitmapResId == 0 || bitmapResId != resId) {
				bitmapWorkTask.cancel(true);
			} else {
				// The same resource is already loading, so no second task is started.
				return false;
			}
		}
		return true;
	}

	private static BitmapWorkTask getBitmapWorkTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkTask();
			}
		}
		return null;
	}

	/**
	 * Decodes the resource at the smallest power-of-two reduction that is still at least
	 * reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// A picture no larger than the request in both directions decodes at factor 1.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// E.g. 400x400 asked for 100x100: halves 200, 200/1 and 200/2 reach 100 so the factor
			// goes to 4, then 50 stops it, giving a 100x100 result.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}

/*
 * Background half of ImageUtil.loadBitmap. The task takes one resource id, decodes it and caches
 * it, and gives the bitmap to the view only if the view's AsyncDrawable still names this task.
 * ImageUtil reads getResId to tell which resource a running task serves before deciding whether to
 * cancel it.
 */
package com.prirotor.mdvr.direct.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes one drawable resource off the UI thread, puts it in ImageUtil's memory cache (key: the
 * resource id as a decimal string) and shows it in the ImageView, unless the view has meanwhile
 * been given to another task. The view is held weakly, so a recycled list cell is not kept alive.
 */
public class BitmapWorkTask extends AsyncTask<Integer, Void, Bitmap> {
	private final WeakReference<ImageView> imageViewReference;
	private final Resources mResources;
	/** Resource being decoded; 0 until the task runs */
	private volatile int resId = 0;

	public BitmapWorkTask(ImageView imageView, Resources resources) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		mResources = resources;
	}

	public int getResId() {
		return resId;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		// Set on the worker; volatile so cancelPotentialWork on the UI thread sees it, and until
		// this runs it reads 0, which makes that check cancel the task.
		resId = params[0];
		// Decoded at about the view's size once it has one, otherwise in full.
		ImageView imageView = imageViewReference.get();
		Bitmap bitmap;
		if (imageView != null && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
			bitmap = ImageUtil.decodeSampledBitmapFromResource(mResources, resId,
					imageView.getWidth(), imageView.getHeight());
		} else {
			bitmap = BitmapFactory.decodeResource(mResources, resId);
		}
		if (bitmap != null) {
			// Cached even when the view has meanwhile been given to another task, so a later load
			// of this id is a cache hit.
			ImageUtil.addBitmapToMemoryCache(String.valueOf(resId), bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task never touches the view, since the view now belongs to a newer load.
		if (isCancelled()) {
			return;
		}
		ImageView imageView = imageViewReference.get();
		if (imageView != null && bitmap != null) {
			// Only if the view still shows this task's placeholder.
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable
					&& ((AsyncDrawable) drawable).getBitmapWorkTask() == this) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}

/*
 * A BitmapDrawable that can carry a weak link to the BitmapWorkTask producing its image. Code that
 * holds the drawable can find that task through it without keeping the task alive.
 */
package com.prirotor.mdvr.direct.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable{

	private WeakReference<BitmapWorkTask> bitmapWorkTaskReference;

	public AsyncDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public AsyncDrawable(Resources res, String filepath) {
		super(res, filepath);
	}

	public AsyncDrawable(Resources res, InputStream is) {
		super(res, is);
	}

	public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkTask bitmapWorkTask) {

		super(res, bitmap);
		bitmapWorkTaskReference = new WeakReference<BitmapWorkTask>(bitmapWorkTask);

	}

	/**
	 * Only the constructor that takes a task sets the reference. With the other three it stays
	 * null and this call throws NullPointerException. It returns null once the task has been
	 * garbage-collected.
	 */
	public BitmapWorkTask getBitmapWorkTask() {
		return bitmapWorkTaskReference.get();
	}
	
}

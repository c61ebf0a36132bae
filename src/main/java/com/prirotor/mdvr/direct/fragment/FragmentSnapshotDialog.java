/*
 * Takes a still picture of the focused live channel and shows it in a dialog. onCreateDialog
 * builds the window, then either starts takeSnapshot or, after a recreation, redraws the result
 * kept in mPath and mResult. takeSnapshot finds the video fragment in the parent's child manager
 * and builds the file path. It then hands that channel's preview to SnapshotTask, which writes the
 * file, decodes it and passes the code back to showResult through onPostExecute. mSnapshotTask
 * marks the running task, so state saved mid-capture restarts the capture and a result arriving
 * after onDestroy is dropped.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.FragmentVideoView;
import com.garritix.video.view.IPreviewBiz;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photo of the live preview. Shown by FragmentLivePreview in its child fragment manager, so the
 * parent fragment holds the FragmentVideoView (in R.id.preview_container). The channel taken is the
 * focused one: the channel of single view, in group view the tile tapped last (the first tile of
 * the page after a swipe). The picture is saved under Constant.IMAGE_DIR and shown, or the failure
 * is told.
 */
public class FragmentSnapshotDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Gates only the d-level logs; the warnings are logged either way.
	 */
	private final static boolean DEBUG = true;
	private final static String TAG = "FragmentSnapshotDialog";

	/**
	 * Bundle keys under which mPath and mResult survive a recreation.
	 */
	private static final String PATH = "path";
	private static final String RESULT = "result";
	/** mResult while the photo is being taken (no error code has this value). */
	private static final int TAKING = -2;
	/** Longest side, in pixels, the saved picture is decoded to for showing. */
	private static final int SHOW_SIZE = 640;

	/**
	 * Gives the second-resolution part of the file name, so two photos of one channel taken in the
	 * same second get the same path.
	 */
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

	/**
	 * Set in onCreateDialog; takeSnapshot and showResult write to these views, so they must only
	 * run after it.
	 */
	private ImageView mImageView;
	private TextView mMessageTextView;
	private View mProgressBar;

	/** Where the picture is saved; null until the photo is taken. */
	private String mPath;
	/** Error code of the photo; TAKING until it is taken. */
	private int mResult = TAKING;
	/**
	 * Non-null only from takeSnapshot until the task's onPostExecute or onDestroy;
	 * onSaveInstanceState and onPostExecute both depend on that.
	 */
	private SnapshotTask mSnapshotTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreate()");
		}
		super.onCreate(savedInstanceState);
		// Restored before onCreateDialog reads mResult; on a first creation the fields keep null
		// and TAKING.
		if (savedInstanceState != null) {
			mPath = savedInstanceState.getString(PATH);
			mResult = savedInstanceState.getInt(RESULT, TAKING);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreateDialog()");
		}
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);

		View v = getActivity().getLayoutInflater().inflate(R.layout.snapshot_dialog, null);
		mImageView = (ImageView) v.findViewById(R.id.snapshot_imageview);
		mMessageTextView = (TextView) v.findViewById(R.id.snapshot_message_textview);
		mProgressBar = v.findViewById(R.id.snapshot_progressbar);
		v.findViewById(R.id.snapshot_ok_btn).setOnClickListener(this);

		dialog.setContentView(v);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The display size in pixels, e.g. 1920x1080 gives a 1280x720 dialog.
		int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
		int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();
		// Two thirds of the display in each direction.
		lp.width = width * 2 / 3;
		lp.height = height * 2 / 3;
		dialogWindow.setAttributes(lp);

		// mResult is TAKING on a first show and also when onSaveInstanceState saw a task still
		// running, so both cases start a new capture.
		if (mResult == TAKING) {
			takeSnapshot();
		} else {
			// Recreated after the photo was taken: show the same result again.
			showResult(mResult, mResult == 0 ? decode(mPath) : null);
		}
		return dialog;
	}

	/**
	 * Finds the live channel and its preview, then takes the photo on a worker thread.
	 */
	private void takeSnapshot() {
		// No parent fragment, no fragment in preview_container or a fragment of another type all
		// leave videoView null and end in the failure branch below.
		FragmentVideoView videoView = null;
		Fragment parent = getParentFragment();
		if (parent != null) {
			Fragment child = parent.getChildFragmentManager().findFragmentById(
					R.id.preview_container);
			if (child instanceof FragmentVideoView) {
				videoView = (FragmentVideoView) child;
			}
		}
		IPreviewBiz[] previewBizArray = videoView != null ? videoView.getPreviewBizImplArray() : null;
		// -1 stands for no view and is rejected by the range check below.
		int channel = videoView != null ? videoView.getmFocusChannel() : -1;
		// The channel must index a non-null preview, e.g. focus 3 passes only when the array has
		// at least 4 entries and entry 3 is set.
		if (previewBizArray == null || channel < 0 || channel >= previewBizArray.length
				|| previewBizArray[channel] == null) {
			Log.w(TAG, "takeSnapshot() no live channel");
			// The failure goes into mResult, so a recreation shows it again instead of retrying.
			mResult = ErrorCode.CATCH_PICTURE_FAILED.getCode();
			showResult(mResult, null);
			return;
		}

		// File names count channels from 1, e.g. focused channel 0 gives
		// IMAGE_DIR/CH1_<yyyyMMdd>_<HHmmss>.jpg.
		mPath = Constant.IMAGE_DIR + File.separator + "CH" + (channel + 1) + "_"
				+ mFormat.format(new Date()) + ".jpg";
		// The spinner stays on and the image hidden until onPostExecute calls showResult.
		mProgressBar.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.GONE);
		mMessageTextView.setText(getString(R.string.snapshot_taking, channel + 1));

		mSnapshotTask = new SnapshotTask(previewBizArray[channel], mPath);
		// Runs on BaseBiz's shared executor, not on AsyncTask's default one.
		mSnapshotTask.executeOnExecutor(BaseBiz.getMultiExe());
	}

	/**
	 * Result 0 counts as success only together with a bitmap; anything else shows the failure text
	 * built from an error code.
	 */
	private void showResult(int result, Bitmap bitmap) {
		mProgressBar.setVisibility(View.GONE);
		if (result == 0 && bitmap != null) {
			mImageView.setImageBitmap(bitmap);
			mImageView.setVisibility(View.VISIBLE);
			mMessageTextView.setText(getString(R.string.snapshot_saved, mPath));
		} else {
			mImageView.setVisibility(View.GONE);
			// A zero code without a bitmap (the file could not be decoded) is reported as
			// CATCH_PICTURE_FAILED.
			int code = result == 0 ? ErrorCode.CATCH_PICTURE_FAILED.getCode() : result;
			mMessageTextView.setText(getString(R.string.snapshot_failed,
					getString(ErrorCode.parseCode(code))));
		}
	}

	/**
	 * The saved picture, scaled down for the dialog; null when the file is missing or unreadable.
	 */
	private static Bitmap decode(String path) {
		// Returns null before any decoding when there is no file, e.g. on recreation after a
		// failed capture.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the picture's size and allocates no pixels.
		options.inJustDecodeBounds = true;
		decodeFile(path, options);
		// A size of zero or less means BitmapFactory could not read the file as a picture.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// E.g. 2560x1920: halves 1280x960 both reach 640 so the factor goes to 2, then 640x480
		// misses 640 in height, so it is decoded at 1280x960.
		options.inSampleSize = ImageUtil.calculateInSampleSize(options, SHOW_SIZE, SHOW_SIZE);
		options.inJustDecodeBounds = false;
		return decodeFile(path, options);
	}

	/**
	 * BitmapFactory.decodeFile through a stream of the file: the JVM host refuses decodeFile's own
	 * handling of the file descriptor.
	 */
	private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// Takes the same options as the two-pass decode in decode, so a bounds-only pass still
			// fills outWidth and outHeight.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			// A missing or unreadable file gives null, the same as a failed decode.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.snapshot_ok_btn) {
			dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mPath is saved even mid-capture; the restarted capture then replaces it with a new name.
		outState.putString(PATH, mPath);
		// A photo still being taken is taken again after recreation.
		outState.putInt(RESULT, mSnapshotTask != null ? TAKING : mResult);
	}

	@Override
	public void onDestroy() {
		if (DEBUG) {
			Log.d(TAG, "onDestroy()");
		}
		// The photo is still saved; only its result is no longer shown.
		mSnapshotTask = null;
		super.onDestroy();
	}

	/**
	 * Takes the photo into path and decodes it for showing.
	 */
	private class SnapshotTask extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * Taken on the UI thread when the task is built, so the worker never reads fragment state.
		 */
		private final IPreviewBiz mPreviewBiz;
		private final String mFilePath;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask orders the two, so the UI
		 * thread sees the final code.
		 */
		private int mCode;

		SnapshotTask(IPreviewBiz previewBiz, String filePath) {
			mPreviewBiz = previewBiz;
			mFilePath = filePath;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// The path always holds a separator, so it always has a parent.
			File dir = new File(mFilePath).getParentFile();
			// Creates the folder only when it is missing; a failed mkdirs ends with
			// CATCH_PICTURE_FAILED before the preview is asked.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				Log.w(TAG, "cannot create " + dir);
				mCode = ErrorCode.CATCH_PICTURE_FAILED.getCode();
				return null;
			}
			// The preview writes the file; 0 is success and any other value is kept as the error
			// code to show.
			mCode = mPreviewBiz.getCaptureSnapshot(mFilePath);
			if (DEBUG) {
				Log.d(TAG, "getCaptureSnapshot(" + mFilePath + ")=" + mCode);
			}
			if (mCode != 0) {
				return null;
			}
			// Decoded here so the bitmap work stays off the UI thread; an unreadable file turns a
			// zero code into a failure.
			Bitmap bitmap = decode(mFilePath);
			if (bitmap == null) {
				mCode = ErrorCode.CATCH_PICTURE_FAILED.getCode();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A task that is no longer current, e.g. after onDestroy, drops its result; the file
			// it wrote stays.
			if (mSnapshotTask != this) {
				return;
			}
			mSnapshotTask = null;
			// Stored before the visibility check, so a later recreation can redraw the result.
			mResult = mCode;
			// The views are only touched while the fragment is attached and its dialog exists.
			if (isAdded() && getDialog() != null) {
				showResult(mCode, bitmap);
			}
		}
	}
}

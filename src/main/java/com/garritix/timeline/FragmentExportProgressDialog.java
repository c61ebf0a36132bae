/*
 * Shows a clip backup's progress in a dialog and drives the second export phase. The running task
 * feeds reports through setInfo, which updates the phase, the progress and the finished or failed
 * flags, and then calls updateViews. Reports may come before onCreateDialog, so the views are
 * filled from these fields once they exist. When the video phase of a VIDEO_POOL export reaches
 * 100, setInfo switches to BLACKBOX and starts that phase through the FragmentTimeLine given by
 * setmFragmentTimeLine. It has to be set before the video phase completes, or the blackbox phase
 * is not started from here.
 */
package com.garritix.timeline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress of a clip backup. For a VIDEO_POOL export the bar covers both phases, weighted by the
 * file sizes like NotifyManager does, and the blackbox phase is started from here when the video
 * phase completes. OK while the backup runs hands it on to a notification (onOkListener gets the
 * current phase); OK after the end, and cancel, close the dialog.
 */
public class FragmentExportProgressDialog extends DialogFragment implements View.OnClickListener {
	private static final String TAG = "FragmentExportProgressDialog";
	private static final int MAX = 100;

	private onOkListener mOnOKListener;
	private onCancelListener mOnCancelListener;
	private FragmentTimeLine mFragmentTimeLine;
	/**
	 * Changes at most once, from VIDEO to BLACKBOX, and only inside setInfo.
	 */
	private DownloadType mCurrentDownloadType = DownloadType.VIDEO;

	// state, kept so progress that arrives before the views exist is shown once they do
	private int mProgress;
	private boolean mFinished;
	private boolean mFailed;
	private String mErrorInfo;

	private ProgressBar mProgressBar;
	private TextView mStatusTextView;
	private TextView mPercentTextView;

	public static FragmentExportProgressDialog newInstance() {
		return new FragmentExportProgressDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View v = getActivity().getLayoutInflater().inflate(R.layout.export_progress_dialog, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.export_progress_bar);
		// The percentages computed in setInfo are out of MAX, so the bar uses the same scale.
		mProgressBar.setMax(MAX);
		mStatusTextView = (TextView) v.findViewById(R.id.export_progress_status);
		mPercentTextView = (TextView) v.findViewById(R.id.export_progress_percent);
		Button okBtn = (Button) v.findViewById(R.id.export_progress_ok_btn);
		okBtn.setText(R.string.ok);
		okBtn.setOnClickListener(this);
		Button cancelBtn = (Button) v.findViewById(R.id.export_progress_cancel_btn);
		cancelBtn.setText(R.string.cancel);
		cancelBtn.setOnClickListener(this);
		dialog.setContentView(v);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Half the display width, like the export option dialog.
		lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth() / 2;
		dialogWindow.setAttributes(lp);
		// Shows whatever setInfo stored before the views existed.
		updateViews();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.export_progress_ok_btn) {
			// Without a listener, or once the backup has ended, OK only closes the dialog.
			if (!mFinished && !mFailed && mOnOKListener != null) {
				// The listener moves the progress into a notification and dismisses this dialog.
				mOnOKListener.okListener(mCurrentDownloadType);
			} else {
				dismiss();
			}
		} else if (id == R.id.export_progress_cancel_btn) {
			if (mOnCancelListener != null) {
				mOnCancelListener.cancelListener();
			}
			// dismiss does not go through onCancel, so the cancel button calls the cancel listener
			// only once.
			dismiss();
		}
	}

	/**
	 * Back key or a touch outside the dialog.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The cancel listener runs here as well, so every way of leaving without OK reaches it.
		if (mOnCancelListener != null) {
			mOnCancelListener.cancelListener();
		}
	}

	/**
	 * Takes one progress report of the running task.
	 * 
	 * @param progress 0..100 of the current task
	 * @param errorInfo the message of the task's error code
	 * @param successFlag false when the task failed
	 */
	public void setInfo(int progress, String errorInfo, boolean successFlag, ExportDataType type, long videoFileSize,
			long blackboxFileSize) {
		Log.d(TAG, "setInfo(" + progress + "," + errorInfo + "," + successFlag + "," + type + "," + videoFileSize + ","
				+ blackboxFileSize + ") " + mCurrentDownloadType);
		// Once finished or failed, later reports are ignored, so the final state stays on screen.
		if (mFinished || mFailed) {
			return;
		}
		if (!successFlag) {
			// The bar stays at the last progress, and updateViews shows the error text in place of
			// the status.
			mFailed = true;
			mErrorInfo = errorInfo;
		} else if (ExportDataType.VIDEO_POOL == type) {
			// The file sizes weight each phase. With a total of 0 the raw progress of the current
			// task is shown.
			double total = videoFileSize + blackboxFileSize;
			if (DownloadType.VIDEO == mCurrentDownloadType) {
				// The video fills the first part of the bar: video 300, blackbox 100 and progress 50
				// give 37.
				mProgress = total > 0 ? (int) (1.0 * progress / MAX * videoFileSize * MAX / total) : progress;
				// The video phase alone reaches only its share of the bar, 75 for video 300 and
				// blackbox 100; the blackbox phase fills the rest.
				if (progress >= MAX) {
					if (blackboxFileSize > 0) {
						// The phase changes before exportBlackbox is called, so its first reports
						// are already weighted as blackbox progress.
						mCurrentDownloadType = DownloadType.BLACKBOX;
						if (mFragmentTimeLine != null) {
							// The task id only matters for a notification, which does not exist here.
							mFragmentTimeLine.exportBlackbox(ShowPanel.DIALOG, -1);
						}
					} else {
						mFinished = true;
					}
				}
			} else {
				// The blackbox phase starts at the video share: video 300, blackbox 100 and
				// progress 50 give (300 + 50) x 100 / 400 = 87.
				mProgress = total > 0 ? (int) ((videoFileSize + 1.0 * progress / MAX * blackboxFileSize) * MAX / total)
						: progress;
				mFinished = progress >= MAX;
			}
		} else {
			mProgress = progress;
			mFinished = progress >= MAX;
		}
		// Clamped for reports outside 0..100. A finished backup always shows 100, even where
		// integer truncation left it lower.
		mProgress = Math.max(0, Math.min(MAX, mProgress));
		if (mFinished) {
			mProgress = MAX;
		}
		updateViews();
	}

	private void updateViews() {
		// The views exist only after onCreateDialog; until then the state just waits in the
		// fields.
		if (mProgressBar == null) {
			return;
		}
		mProgressBar.setProgress(mProgress);
		mPercentTextView.setText(mProgress + "%");
		if (mFailed) {
			mStatusTextView.setText(mErrorInfo);
			mStatusTextView.setTextColor(Color.RED);
		} else if (mFinished) {
			mStatusTextView.setText(R.string.exported);
			mStatusTextView.setTextColor(Color.GREEN);
		} else {
			mStatusTextView.setText(R.string.EXPORTING);
			mStatusTextView.setTextColor(Color.WHITE);
		}
	}

	public void setmFragmentTimeLine(FragmentTimeLine fragmentTimeLine) {
		mFragmentTimeLine = fragmentTimeLine;
	}

	public void setOnOKListener(onOkListener l) {
		mOnOKListener = l;
	}

	public void setOnCancelListener(onCancelListener l) {
		mOnCancelListener = l;
	}

	public interface onOkListener {
		/**
		 * @param downloadType the phase the export is in
		 */
		void okListener(DownloadType downloadType);
	}

	public interface onCancelListener {
		void cancelListener();
	}
}

/*
 * Shows a dialog that asks whether to export everything or only a time range, and reports that
 * choice to callers through callbacks. onCreateDialog inflates the layout, wires both buttons,
 * both radio buttons and both time fields to onClick, fills the two read-only time fields with
 * 00:00:00 and 23:59:59 of the current day, and sizes the window to half the screen. onClick keeps
 * isExportAll, mStartTime and mEndTime in step with the radio buttons and with the date picker
 * dialogs it opens, and on OK hands all three to the FileDownLoadTimeStamp callback. The title
 * must be set before the dialog is created, and OK or Cancel leave the dialog open unless their
 * listeners are set.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FragmentFileExportDialog extends DialogFragment implements
		View.OnClickListener {
	private static final boolean DEBUG = true;
	private static final String TAG = "FragmentFileExportDialog";
	private RadioButton mRadioButtonAll;
	private RadioButton mRadioButtonTimeStamp;
	private EditText mStartTimeEditText;
	private EditText mEndTimeEditText;
	/**
	 * Both bounds start as the moment the fragment is built; onCreateDialog moves them to the
	 * start and end of that same day, and a picker callback can later replace either one.
	 */
	private Date mStartTime = new Date();
	private Date mEndTime = new Date();
	/**
	 * One formatter shared by both time fields and both picker callbacks, so every shown time uses
	 * the same pattern.
	 */
	private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Starts true to match the initial dimmed fields; while true the time fields ignore clicks and
	 * open no picker.
	 */
	private boolean isExportAll = true;

	private onOkListener mOnOKListener;
	private onCancelListener mOnCancelListener;
	private FileDownLoadTimeStamp mFileDownLoadTimeStamp;

	/**
	 * The lifecycle overrides in this class only log when DEBUG is on and then defer to the
	 * superclass.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreate()");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreateView()");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreateDialog()");
		}
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with no parent because the view becomes the dialog's content below rather than
		// joining a container.
		View v = inflater.inflate(R.layout.file_export_dialog, null);
		mCommonTitleTextView = (TextView) v.findViewById(R.id.common_title);
		// The title is read only here, so setTitle must run before the dialog is created; a later
		// call does not change the shown text.
		if (mTitle != null) {
			mCommonTitleTextView.setText(mTitle);
		}
		v.findViewById(R.id.common_ok_btn).setOnClickListener(this);
		v.findViewById(R.id.common_cancel_btn).setOnClickListener(this);

		mRadioButtonAll = (RadioButton) v.findViewById(R.id.file_export_all);
		mRadioButtonAll.setOnClickListener(this);
		mRadioButtonTimeStamp = (RadioButton) v
				.findViewById(R.id.file_export_timestamp);
		mRadioButtonTimeStamp.setOnClickListener(this);
		mStartTimeEditText = (EditText) v
				.findViewById(R.id.file_export_start_time_et);
		mStartTimeEditText.setOnClickListener(this);
		// TYPE_NULL stops the soft keyboard from opening, so the field can change only through the
		// date picker that onClick starts.
		mStartTimeEditText.setInputType(InputType.TYPE_NULL);

		mEndTimeEditText = (EditText) v
				.findViewById(R.id.file_export_end_time_et);
		mEndTimeEditText.setOnClickListener(this);
		mEndTimeEditText.setInputType(InputType.TYPE_NULL);

		final Calendar c = Calendar.getInstance();
		// The deprecated Date setters work in the default time zone; a fragment built at 14:30
		// ends up with 00:00:00 and 23:59:59 of that same day, a full-day range.
		mStartTime.setHours(0);
		mStartTime.setMinutes(0);
		mStartTime.setSeconds(0);
		mEndTime.setHours(23);
		mEndTime.setMinutes(59);		
		mEndTime.setSeconds(59);		
		mSimpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
		mStartTimeEditText.setText(mSimpleDateFormat.format(mStartTime));
		mEndTimeEditText.setText(mSimpleDateFormat.format(mEndTime));
		
		// Dimmed at start because export-all is the initial mode; the timestamp radio button
		// restores the normal color.
		mStartTimeEditText.setTextColor(getResources().getColor(
				R.color.text_half_transparent));
		mEndTimeEditText.setTextColor(getResources().getColor(
				R.color.text_half_transparent));

		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		@SuppressWarnings("deprecation")
		int width = dialogWindow.getWindowManager().getDefaultDisplay()
				.getWidth();
		@SuppressWarnings("deprecation")
		int height = dialogWindow.getWindowManager().getDefaultDisplay()
				.getHeight();
		// Half the display in each direction, e.g. a 1280x720 display gives a 640x360 window.
		lp.width = width / 2;
		lp.height = height / 2;
		dialogWindow.setAttributes(lp);

		return dialog;
	}

	private String mTitle;
	private TextView mCommonTitleTextView;;

	public void setTitle(String title) {
		this.mTitle = title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_ok_btn:
			// Both dates are passed even in export-all mode, so the receiver must check the flag.
			// The dialog closes only when the OK listener is also set; with only the callback set,
			// OK reports the choice and the dialog stays open.
			if (mFileDownLoadTimeStamp != null) {
				mFileDownLoadTimeStamp.onFileDownLoadTimeStamp(isExportAll,
						mStartTime, mEndTime);
				if (mOnOKListener != null) {
					mOnOKListener.okListener();
					dismiss();
				}
			}
			break;
		case R.id.common_cancel_btn:
			// Without a cancel listener the button does nothing and the dialog stays open.
			if (mOnCancelListener != null) {
				mOnCancelListener.cancelListener();
				dismiss();
			}
			break;
		case R.id.file_export_all:
			// Acts only if the click left the button checked, so the flag and colors follow the
			// radio state rather than the bare click.
			if (mRadioButtonAll.isChecked()) {
				isExportAll = true;
				mStartTimeEditText.setTextColor(getResources().getColor(
						R.color.text_half_transparent));
				mEndTimeEditText.setTextColor(getResources().getColor(
						R.color.text_half_transparent));
			}
			break;
		case R.id.file_export_timestamp:
			if (mRadioButtonTimeStamp.isChecked()) {
				isExportAll = false;
				// This color comes from a different R class than the one used for the dimmed
				// color.
				mStartTimeEditText.setTextColor(getResources().getColor(
						com.garritix.timeline.R.color.text_default_color));
				mEndTimeEditText.setTextColor(getResources().getColor(
						com.garritix.timeline.R.color.text_default_color));
			}
			break;
		case R.id.file_export_start_time_et:
			// The picker opens only in time-range mode. Its callback replaces the whole Date, day
			// and time alike, and rewrites the field with the shared pattern.
			if (!isExportAll) {
				final FragmentDatePickerDialog dateDialog = new FragmentDatePickerDialog();
				dateDialog
						.setOnOKListener(new FragmentDatePickerDialog.OnOkListener() {
							@Override
							public void onOkListener(Date date) {
								mStartTime = date;
								mSimpleDateFormat
										.applyPattern("yyyy-MM-dd HH:mm:ss");
								mStartTimeEditText.setText(mSimpleDateFormat
										.format(date));
							}
						});
				// Shown through the activity's support fragment manager, tagged with this class's
				// TAG.
				dateDialog.show(getActivity().getSupportFragmentManager(),
						FragmentFileExportDialog.TAG);
			}
			break;
		case R.id.file_export_end_time_et:
			if (!isExportAll) {
				final FragmentDatePickerDialog dateDialog = new FragmentDatePickerDialog();
				dateDialog
						.setOnOKListener(new FragmentDatePickerDialog.OnOkListener() {
							@Override
							public void onOkListener(Date date) {
								mEndTime = date;
								mSimpleDateFormat
										.applyPattern("yyyy-MM-dd HH:mm:ss");
								mEndTimeEditText.setText(mSimpleDateFormat
										.format(date));
							}
						});
				dateDialog.show(getActivity().getSupportFragmentManager(),
						FragmentFileExportDialog.TAG);
			}
			break;
		}
	}

	/**
	 * The callback, the OK listener and the cancel listener can each be set at any time before the
	 * matching button is pressed, since onClick reads them only then.
	 */
	public void setFileDownLoadTimeStamp(
			FileDownLoadTimeStamp mFileDownLoadTimeStamp) {
		this.mFileDownLoadTimeStamp = mFileDownLoadTimeStamp;
	}

	public void setOnOKListener(onOkListener mOnOKListener) {
		this.mOnOKListener = mOnOKListener;
	}

	public void setOnCancelListener(onCancelListener mOnCancelListener) {
		this.mOnCancelListener = mOnCancelListener;
	}

	@Override
	public void dismiss() {
		if (DEBUG) {
			Log.d(TAG, "dismiss()");
		}
		super.dismiss();
	}

	@Override
	public void onAttach(Activity activity) {
		if (DEBUG) {
			Log.d(TAG, "onAttach()");
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		if (DEBUG) {
			Log.d(TAG, "onDetach()");
		}
		super.onDetach();
	}

	@Override
	public void onStart() {
		if (DEBUG) {
			Log.d(TAG, "onStart()");
		}
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DEBUG) {
			Log.d(TAG, "onSaveInstanceState()");
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		if (DEBUG) {
			Log.d(TAG, "onStop()");
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (DEBUG) {
			Log.d(TAG, "onDestroyView()");
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		if (DEBUG) {
			Log.d(TAG, "onResume()");
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (DEBUG) {
			Log.d(TAG, "onPause()");
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (DEBUG) {
			Log.d(TAG, "onDestroy()");
		}
		super.onDestroy();
	}

	public interface onOkListener {
		public void okListener();
	}

	public interface onCancelListener {
		public void cancelListener();
	}

	/**
	 * Receives the export-all flag and both bounds at the moment OK is pressed.
	 */
	public interface FileDownLoadTimeStamp {
		public void onFileDownLoadTimeStamp(boolean isExportAll,
				Date startTimestamp, Date endTimestamp);
	}

}

/*
 * Shows a full-width dialog where the user picks which event kinds to export and either all
 * records or a time range, then reports the choice through a callback. onCreateDialog builds the
 * views, primes the seven event check boxes and sets the default start and end times to the start
 * and end of the current day. onClick handles every tap, and OnClickedCheckBoxSub keeps the
 * aggregate "all" box in step with the seven. On OK the checked boxes are ORed into mEventType and
 * passed, with isExportAll and the two dates, to the FileDownLoadEventType listener. The setters
 * must be called before the user presses a button for their listeners to be reached.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.herocms.mdvr.direct.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FragmentBlackBoxExportDialog extends DialogFragment implements
		View.OnClickListener {

	private final static boolean DEBUG = true;
	private final static String TAG = "FragmentBlackBoxExportDialog";

	/**
	 * Filled in onCreateDialog from mCheckBoxId; index i here, in mCheckBoxId and in
	 * mArrayEventType all describe the same event, so the three arrays must keep the same length
	 * and order.
	 */
	private CheckBox[] mCheckBox = new CheckBox[7];
	private int[] mCheckBoxId = new int[] { R.id.blackbox_export_ch_cb_gps,
			R.id.blackbox_export_ch_cb_carinfo, R.id.blackbox_export_ch_cb_acc,
			R.id.blackbox_export_ch_cb_can, R.id.blackbox_export_ch_cb_dial,
			R.id.blackbox_export_ch_cb_alarm, R.id.blackbox_export_ch_cb_user };
	// Event type bit for each check box, in the order of mCheckBoxId
	private int[] mArrayEventType =
	{
			2,
			16,
			8,
			2048,
			4096,
			4,
			64
	};
	/**
	 * Rebuilt from zero on each OK press, so it holds a useful value only after an OK that had at
	 * least one box checked.
	 */
	private int mEventType = 0;

	private CheckBox mAllCheckBox;
	/**
	 * Both dates start as the moment the fragment is created; onCreateDialog narrows them to that
	 * day's first and last second, and the date pickers replace them outright.
	 */
	private Date mStartTime = new Date();
	private Date mEndTime = new Date();
	private RadioButton mRadioButtonAll;
	private RadioButton mRadioButtonTimeStamp;
	private EditText mStartTimeEditText;
	private EditText mEndTimeEditText;
	private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private OnCancelListener mOnCancelListener;
	private OnOkBoxListener mOnOKListener;
	private FileDownLoadEventType mFileDownLoadEventType;
	/**
	 * True while the "all" radio button is selected. It is passed as the first argument of
	 * onFileDownLoadEventType.
	 */
	private boolean isExportAll = true;

	public static FragmentBlackBoxExportDialog newInstance() {
		FragmentBlackBoxExportDialog dialog = new FragmentBlackBoxExportDialog();
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);

		View v = getActivity().getLayoutInflater().inflate(
				R.layout.blackbox_export_dialog, null);

		v.findViewById(R.id.ok_btn).setOnClickListener(this);
		v.findViewById(R.id.cancel_btn).setOnClickListener(this);

		mRadioButtonAll = (RadioButton) v
				.findViewById(R.id.blackbox_export_ch_rb_all);
		mRadioButtonAll.setOnClickListener(this);

		mRadioButtonTimeStamp = (RadioButton) v
				.findViewById(R.id.blackbox_export_ch_rb_timestamp);
		mRadioButtonTimeStamp.setOnClickListener(this);

		mAllCheckBox = (CheckBox) v
				.findViewById(R.id.blackbox_export_ch_cb_all);
		mAllCheckBox.setOnClickListener(this);

		OnClickedCheckBoxSub mOnClickedCheckBoxSub = new OnClickedCheckBoxSub();
		for (int i = 0; i < mCheckBox.length; i++) {
			mCheckBox[i] = (CheckBox) v.findViewById(mCheckBoxId[i]);
			mCheckBox[i].setOnClickListener(mOnClickedCheckBoxSub);
			// performClick toggles each box from its layout state and fires OnClickedCheckBoxSub;
			// later slots of mCheckBox are still null at that moment, which is why
			// setAllCheckBoxChecked skips nulls, so after the first pass the "all" box reflects
			// box 0 alone and only the last pass sees all seven.
			mCheckBox[i].performClick();
		}

		mStartTimeEditText = (EditText) v
				.findViewById(R.id.blackbox_export_start_time_et);
		mStartTimeEditText.setOnClickListener(this);
		// TYPE_NULL stops the soft keyboard from opening; the field changes only through the date
		// picker opened on click.
		mStartTimeEditText.setInputType(InputType.TYPE_NULL);

		mEndTimeEditText = (EditText) v
				.findViewById(R.id.blackbox_export_end_time_et);
		mEndTimeEditText.setOnClickListener(this);
		mEndTimeEditText.setInputType(InputType.TYPE_NULL);

		Calendar c = Calendar.getInstance();
		// Example: opened at 14:35:10, the fields show that day's 00:00:00 and 23:59:59.
		mStartTime.setHours(0);
		mStartTime.setMinutes(0);
		mStartTime.setSeconds(0);
		mEndTime.setHours(23);
		mEndTime.setMinutes(59);
		mEndTime.setSeconds(59);

		mSimpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
		mStartTimeEditText.setText(mSimpleDateFormat.format(mStartTime));
		mEndTimeEditText.setText(mSimpleDateFormat.format(mEndTime));

		// Half-transparent text marks the range as inactive while "all" is selected; the radio
		// button handlers switch the colour back and forth.
		mStartTimeEditText.setTextColor(getResources().getColor(
				R.color.text_half_transparent));
		mEndTimeEditText.setTextColor(getResources().getColor(
				R.color.text_half_transparent));

		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		int width = dialogWindow.getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = dialogWindow.getWindowManager().getDefaultDisplay()
				.getHeight();
		lp.width = width;
		// Full display width and the height less 48 pixels, e.g. a 1080x1920 display gives
		// 1080x1872.
		lp.height = height - 48;

		dialogWindow.setAttributes(lp);

		return dialog;
	}

	private class OnClickedCheckBoxSub implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setAllCheckBoxChecked();

		}
	}

	/**
	 * Checks the "all" box only when every non-null box is checked; the first unchecked box clears
	 * it and returns early.
	 */
	public void setAllCheckBoxChecked() {
		for (CheckBox mCheckBoxSub : mCheckBox) {
			if (mCheckBoxSub == null)
				continue;
			if (!mCheckBoxSub.isChecked()) {
				mAllCheckBox.setChecked(false);
				return;
			}
		}
		mAllCheckBox.setChecked(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG) {
			Log.d(TAG, "onResume()");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (DEBUG) {
			Log.d(TAG, "onPause()");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Only the colour and isExportAll change here; the time fields stay clickable in both
		// modes, and isExportAll is what tells the listener whether the dates apply.
		case R.id.blackbox_export_ch_rb_timestamp:
			if (mRadioButtonTimeStamp.isChecked()) {
				isExportAll = false;
				mStartTimeEditText
						.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_default_color));
				mEndTimeEditText
						.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_default_color));
			}
			break;
		case R.id.blackbox_export_ch_rb_all:
			if (mRadioButtonAll.isChecked()) {
				isExportAll = true;
				mStartTimeEditText.setTextColor(getResources().getColor(
						R.color.text_half_transparent));
				mEndTimeEditText.setTextColor(getResources().getColor(
						R.color.text_half_transparent));
			}
			break;
		case R.id.ok_btn:
			// Example: with only the first and sixth boxes checked, the loop gives 2 | 4 = 6.
			boolean isHavedCheck = false;
			mEventType = 0;
			for (int i = 0; i < mCheckBox.length; i++) {
				if (mCheckBox[i].isChecked()) {
					isHavedCheck = true;
					mEventType |= mArrayEventType[i];
				}
			}

			// With no box checked a toast is shown and the dialog stays open without calling any
			// listener.
			if (!isHavedCheck) {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.please_chocie_one_option),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// The OK listener fires only when a FileDownLoadEventType listener is also set; the
			// dialog is dismissed in either case.
			if (mFileDownLoadEventType != null) {
				mFileDownLoadEventType.onFileDownLoadEventType(isExportAll,
						mEventType, mStartTime, mEndTime);
				if (mOnOKListener != null) {
					mOnOKListener.onOkListener();
				}
			}
			this.dismiss();
			break;
		case R.id.cancel_btn:
			if (mOnCancelListener != null) {
				mOnCancelListener.onCancelListener();
			}
			this.dismiss();
			break;
		// The tap has already toggled the "all" box, so its new state is copied to each of the
		// seven.
		case R.id.blackbox_export_ch_cb_all:
			boolean isChecked = mAllCheckBox.isChecked();
			mAllCheckBox.setChecked(isChecked);
			for (CheckBox mCheckBoxSub : mCheckBox) {
				mCheckBoxSub.setChecked(mAllCheckBox.isChecked());
			}
			break;
		case R.id.blackbox_export_start_time_et:
			FragmentDatePickerDialog dateDialog = new FragmentDatePickerDialog();
			dateDialog
					.setOnOKListener(new FragmentDatePickerDialog.OnOkListener() {

						@Override
						public void onOkListener(Date date) {
							// The picked date replaces mStartTime as is and is shown in the same
							// pattern as the default.
							mStartTime = date;
							mSimpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
							mStartTimeEditText.setText(mSimpleDateFormat
									.format(date));
						}
					});
			dateDialog.show(getActivity().getSupportFragmentManager(), TAG);
			break;
		case R.id.blackbox_export_end_time_et:
			FragmentDatePickerDialog dateDialog2 = new FragmentDatePickerDialog();
			dateDialog2
					.setOnOKListener(new FragmentDatePickerDialog.OnOkListener() {

						@Override
						public void onOkListener(Date date) {
							mEndTime = date;
							mSimpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
							mEndTimeEditText.setText(mSimpleDateFormat
									.format(date));
						}
					});
			dateDialog2.show(getActivity().getSupportFragmentManager(), TAG);

			break;
		}
	}

	/**
	 * Receives the choice on OK: the all-or-range flag, the ORed event mask and both dates, which
	 * are passed even when isExportAll is true.
	 */
	public interface FileDownLoadEventType {
		void onFileDownLoadEventType(boolean isExportAll, int eventType,
				Date start, Date end);
	}

	public void setFileDownLoadEventType(FileDownLoadEventType param) {
		mFileDownLoadEventType = param;
	}

	public interface OnOkBoxListener {
		void onOkListener();
	}

	public void setOnOKListener(OnOkBoxListener param) {
		mOnOKListener = param;
	}

	public interface OnCancelListener {
		void onCancelListener();
	}

	public void setOnCancelListener(OnCancelListener param) {
		mOnCancelListener = param;
	}
}

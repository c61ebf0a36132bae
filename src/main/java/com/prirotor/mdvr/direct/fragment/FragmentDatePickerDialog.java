/*
 * Wraps a date-and-time picker with seconds in a dialog with OK and Cancel buttons. OK turns the
 * picker's fields into a Date for the OK listener, Cancel notifies the cancel listener, and either
 * click then closes the dialog whether or not a listener is set.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.herocms.mdvr.direct.R;
import com.ikovac.timepickerwithseconds.view.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class FragmentDatePickerDialog extends DialogFragment implements OnClickListener {

	private DatePicker mDatePicker;
	
	private OnOkListener mOnOKListener;
	private OnCancelListener mOnCancelListener;
	
	private static final String TAG = "FragmentDatePickerDialog";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View v = getActivity().getLayoutInflater().inflate(R.layout.date_picker_dialog, null);
		v.findViewById(R.id.ok_btn).setOnClickListener(this);
		v.findViewById(R.id.cancel_btn).setOnClickListener(this);
		mDatePicker = (DatePicker)v.findViewById(R.id.timePicker1);
		
		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
		int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();
		// Full display width and the height less 48 pixels, e.g. a 1920-pixel-tall display gives
		// 1872.
		lp.width = width;
		lp.height  = height - 48;
		dialogWindow.setAttributes(lp);
		
		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ok_btn:
			if (mOnOKListener != null) {
				Calendar c = Calendar.getInstance();
				// The picker reports months 1-based, Calendar expects 0-based
				c.set(mDatePicker.getCurrentYear(), mDatePicker.getCurrentMonth() - 1, mDatePicker.getCurrentDay(), mDatePicker.getCurrentHour(), mDatePicker.getCurrentMinute(), mDatePicker.getCurrentSeconds());
				mOnOKListener.onOkListener(c.getTime());
			}
			break;
		case R.id.cancel_btn:
			if (mOnCancelListener != null) {
				mOnCancelListener.onCancelListener();
			}
			break;
		default:
			break;
		}
		// Reached after every click, including ids the switch ignores, so a press on either button
		// always closes the dialog.
		dismiss();
	}
	
	public static interface OnOkListener {
		/**
		 * The Date is built in the default time zone from the picker's year, month, day, hour,
		 * minute and seconds.
		 */
		public void onOkListener(Date date);
	}
	
	public static interface OnCancelListener {
		public void onCancelListener();
	}

	public void setOnOKListener(OnOkListener mOnOKListener) {
		this.mOnOKListener = mOnOKListener;
	}
	
	public void setOnCancelListener(OnCancelListener mOnCancelListener) {
		this.mOnCancelListener = mOnCancelListener;
	}

}

/*
 * Shows an hour, minute and second picker as an AlertDialog. newInstance stores the start time in
 * the arguments, and onCreateDialog reads it back to fill three pickers set up by initPicker. The
 * positive button turns the pickers into seconds of the day for onOkListener. The negative button
 * and onCancel both go to onCancelListener, so every way out without OK reaches it.
 */
package com.garritix.timeline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Hour/minute/second picker, pre-filled with the time it is opened with. OK hands the chosen time
 * as seconds of the day to onOkListener; the cancel button, back key and outside touch call
 * onCancelListener.
 */
public class FragmentTimestampDialog extends DialogFragment {
	private static final String ARG_HOUR = "hour";
	private static final String ARG_MINUTE = "minute";
	private static final String ARG_SECOND = "second";

	private onOkListener mOnOKListener;
	private onCancelListener mOnCancelListener;

	/**
	 * The time goes through the arguments Bundle, so it comes back when the dialog is recreated.
	 */
	public static FragmentTimestampDialog newInstance(int hour, int minute, int second) {
		FragmentTimestampDialog dialog = new FragmentTimestampDialog();
		Bundle args = new Bundle();
		args.putInt(ARG_HOUR, hour);
		args.putInt(ARG_MINUTE, minute);
		args.putInt(ARG_SECOND, second);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.timestamp_picker_dialog, null);
		// With no arguments every getInt gives 0 and the pickers open at 00:00:00.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		final NumberPicker hourPicker = initPicker(v, R.id.timestamp_hour_picker, 23, args.getInt(ARG_HOUR));
		final NumberPicker minutePicker = initPicker(v, R.id.timestamp_minute_picker, 59, args.getInt(ARG_MINUTE));
		final NumberPicker secondPicker = initPicker(v, R.id.timestamp_second_picker, 59, args.getInt(ARG_SECOND));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// clearFocus commits a value typed into a picker.
				hourPicker.clearFocus();
				minutePicker.clearFocus();
				secondPicker.clearFocus();
				if (mOnOKListener != null) {
					// 1 h, 2 min, 5 s give 1 x 3600 + 2 x 60 + 5 = 3725.
					mOnOKListener.okListener(hourPicker.getValue() * 3600 + minutePicker.getValue() * 60
							+ secondPicker.getValue());
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Dialog buttons dismiss and do not cancel, so onCancel does not call the listener
				// a second time.
				if (mOnCancelListener != null) {
					mOnCancelListener.cancelListener();
				}
			}
		});
		builder.setView(v);
		return builder.create();
	}

	private NumberPicker initPicker(View root, int id, int max, int value) {
		NumberPicker picker = (NumberPicker) root.findViewById(id);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int value) {
				return String.format(Locale.US, "%02d", value);
			}
		});
		// Out-of-range values are clamped to the picker's range: 75 minutes opens at 59 and -3 at
		// 0.
		picker.setValue(Math.max(0, Math.min(max, value)));
		return picker;
	}

	/**
	 * Back key or a touch outside the dialog.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mOnCancelListener != null) {
			mOnCancelListener.cancelListener();
		}
	}

	public void setOnOKListener(onOkListener l) {
		mOnOKListener = l;
	}

	public void setOnCancelListener(onCancelListener l) {
		mOnCancelListener = l;
	}

	public interface onOkListener {
		/**
		 * @param seconds the chosen time as seconds of the day
		 */
		void okListener(int seconds);
	}

	public interface onCancelListener {
		void cancelListener();
	}
}

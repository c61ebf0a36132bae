/*
 * Shows a time picker inside an AlertDialog and hands the chosen time to a listener as an
 * "hour:minute" string. The listener must be set with setOnTimestampItemSelectedListener before
 * the OK button is pressed.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.herocms.mdvr.direct.R;

public class FragmentTimestampDialog extends DialogFragment {
	
	/**
	 * Callback that receives the picked time when OK is pressed.
	 */
	public interface OnTimestampItemSelectedListener{
		public void onDateItenSelected(String time);
	}

	private OnTimestampItemSelectedListener mOnTimestampItemSelectedListener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.playback_timestamp, null);
		final TimePicker tp = (TimePicker)v.findViewById(R.id.playback_timePicker);
		builder.setPositiveButton(com.garritix.timeline.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Joins the raw integers without padding, so 9 hours and 5 minutes arrive as
				// "9:5".
				mOnTimestampItemSelectedListener.onDateItenSelected(tp.getCurrentHour()+":"+tp.getCurrentMinute());
			}
		}).setNegativeButton(com.garritix.timeline.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Cancel only closes the dialog; the listener is not called.
				FragmentTimestampDialog.this.dismiss();
			}
		});
		
	    builder.setView(v);
	    return builder.create();
	}
	
	public void setOnTimestampItemSelectedListener(OnTimestampItemSelectedListener onTimestampItemSelectedListener){
		mOnTimestampItemSelectedListener = onTimestampItemSelectedListener;
	}
	
}

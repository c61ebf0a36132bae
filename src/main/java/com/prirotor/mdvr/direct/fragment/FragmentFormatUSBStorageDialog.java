/*
 * Shows a dialog for picking one of two USB storage format types and passes the pick to the
 * caller. onCreateDialog inflates the layout, wires OK, Cancel and the two radio buttons to
 * onClick and sizes the window to half the screen. onClick records the selected type in formatType
 * and, on OK, hands it to the FormatStorageType callback before calling the OK listener and
 * dismissing. The title must be set before the dialog is created, and OK or Cancel leave the
 * dialog open unless their listeners are set.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;

public class FragmentFormatUSBStorageDialog extends DialogFragment implements
		View.OnClickListener {
	private static final boolean DEBUG = true;
	private static final String TAG = "FragmentFormatUSBStorageDialog";
	private RadioButton mRadioButtonN9M;
	private RadioButton mRadioButtonFAT32;

	private onOkListener mOnOKListener;
	private onCancelListener mOnCancelListener;
	private FormatStorageType mFormatStorageType;
	/**
	 * 0 for the N9M button and 1 for the FAT32 button; it starts at 0, so pressing OK without
	 * touching either button reports 0.
	 */
	private int formatType = 0;

	/**
	 * The lifecycle overrides here only log when DEBUG is on and then defer to the superclass.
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
		View v = inflater.inflate(R.layout.format_usb_storage_dialog, null);
		mCommonTitleTextView = (TextView) v.findViewById(R.id.common_title);
		// The title is read only while the dialog is built, so setTitle has to come first.
		if (mTitle != null) {
			mCommonTitleTextView.setText(mTitle);
		}
		v.findViewById(R.id.common_ok_btn).setOnClickListener(this);
		v.findViewById(R.id.common_cancel_btn).setOnClickListener(this);

		mRadioButtonN9M = (RadioButton) v.findViewById(R.id.format_type_n9m_rb);
		mRadioButtonN9M.setOnClickListener(this);
		mRadioButtonFAT32 = (RadioButton) v
				.findViewById(R.id.format_type_fat32_rb);
		mRadioButtonFAT32.setOnClickListener(this);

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
		// Half the display in each direction, e.g. 1280x720 gives a 640x360 window.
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
			// The type is reported first; the dialog dismisses only if the OK listener is also
			// set, otherwise it stays open after reporting.
			if (mFormatStorageType != null) {
				mFormatStorageType.toFormatStorageType(formatType);
				if (mOnOKListener != null) {
					mOnOKListener.okListener();
					dismiss();
				}
			}
			break;
		case R.id.common_cancel_btn:
			// With no cancel listener the dialog stays open.
			if (mOnCancelListener != null) {
				mOnCancelListener.cancelListener();
				dismiss();
			}
			break;
		case R.id.format_type_n9m_rb:
			// The type changes only if the click left the button checked, so formatType follows
			// the radio state.
			if (mRadioButtonN9M.isChecked())
				formatType = 0;
			break;
		case R.id.format_type_fat32_rb:
			if (mRadioButtonFAT32.isChecked())
				formatType = 1;
			break;
		}
	}

	/**
	 * The callback and listeners are read only inside onClick, so they may be set any time before
	 * a button is pressed.
	 */
	public void setFormatStorageType(FormatStorageType mFormatStorageType) {
		this.mFormatStorageType = mFormatStorageType;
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

	public interface FormatStorageType {
		/**
		 * Receives formatType, which onClick only ever sets to 0 or 1.
		 */
		public void toFormatStorageType(int usbStorageType);
	}

}

/*
 * Shows a centred dialog half the display's width and height with an optional title, a message and
 * OK and Cancel buttons, each reporting through its own listener. Callers configure it with the
 * setters before it is shown, because onCreateDialog reads mTitle, mContent, isVisibleTitle and
 * isVisibleBtn once, while building the views. The other lifecycle overrides only log and then
 * defer to the superclass.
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
import android.widget.TextView;

import com.herocms.mdvr.direct.R;

public class FragmentCommonDialog extends DialogFragment implements
		View.OnClickListener {

	private final static boolean DEBUG = true;
	private final static String TAG = "FragmentCommonDialog";

	private TextView mCommonTitleTextView;
	private TextView mCommonContentTextView;
	private String mTitle;
	private String mContent;
	private onCancelListener mOnCancelListener;
	private onOkListener mOnOKListener;
	private boolean isVisibleTitle = true;
	private boolean isVisibleBtn = true;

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

		View v = getActivity().getLayoutInflater().inflate(
				R.layout.common_dialog, null);

		// GONE removes the title row from the layout entirely when setVisibleTitle(false) was
		// called before creation.
		v.findViewById(R.id.common_title_layout).setVisibility(
				isVisibleTitle ? View.VISIBLE : View.GONE);

		mCommonTitleTextView = (TextView) v.findViewById(R.id.common_title);
		// A null title or content leaves whatever text the layout itself defines.
		if (mTitle != null) {
			mCommonTitleTextView.setText(mTitle);
		}

		mCommonContentTextView = (TextView) v
				.findViewById(R.id.common_content);
		if (mContent != null) {
			mCommonContentTextView.setText(mContent);
		}

		v.findViewById(com.garritix.timeline.R.id.common_btn_layout).setVisibility(
				isVisibleBtn ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.common_ok_btn).setOnClickListener(this);
		v.findViewById(R.id.common_cancel_btn).setOnClickListener(this);

		dialog.setContentView(v);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		int width = dialogWindow.getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = dialogWindow.getWindowManager().getDefaultDisplay()
				.getHeight();
		// Example: a 1280x800 display yields a 640x400 dialog.
		lp.width = width / 2;
		lp.height = height / 2;

		dialogWindow.setAttributes(lp);

		return dialog;
	}

	public void setTitle(String param) {
		mTitle = param;
	}

	public void setContent(String param) {
		mContent = param;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Each button dismisses only after calling its listener; with no listener set, the tap
		// does nothing and the dialog stays open.
		case R.id.common_ok_btn:
			if (mOnOKListener != null) {
				mOnOKListener.okListener();
				this.dismiss();
			}
			break;
		case R.id.common_cancel_btn:
			if (mOnCancelListener != null) {
				mOnCancelListener.cancelListener();
				this.dismiss();
			}
			break;
		}
	}

	public interface onOkListener {
		void okListener();
	}

	public void setOnOKListener(onOkListener param) {
		mOnOKListener = param;
	}

	public interface onCancelListener {
		void cancelListener();
	}

	public void setOnCancelListener(onCancelListener param) {
		mOnCancelListener = param;
	}

	public void setVisibleTitle(boolean param) {
		isVisibleTitle = param;
	}

	/**
	 * Read only in onCreateDialog, so a call after the dialog is built does not change the buttons
	 * on screen.
	 */
	public void setVisisbleBtn(boolean param) {
		isVisibleBtn = param;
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
}

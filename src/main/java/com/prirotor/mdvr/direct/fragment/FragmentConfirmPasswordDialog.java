/*
 * Asks the user to retype the application password before an action goes ahead. onCreateDialog
 * builds a centred half-screen dialog with an optional title, a message, a password field and an
 * error line. On OK, onClick compares the typed text with the password held by MyApp and either
 * calls the OK listener and dismisses or shows an error and stays open. afterTextChanged enables
 * the OK button only while the text matches that same password. The setters must run before the
 * dialog is created, since their fields are read only there.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.MyApp;

public class FragmentConfirmPasswordDialog extends DialogFragment implements
		View.OnClickListener, TextWatcher {

	private final static boolean DEBUG = true;
	private final static String TAG = "FragmentConfirmPasswordDialog";

	private TextView mCommonTitleTextView;
	private TextView mCommonContentTextView;
	private EditText mPasswordEditText;
	private TextView mCommonErrorInfoTextView;
	private String mTitle;
	private String mContent;
	private onCancelListener mOnCancelListener;
	private onOkListener mOnOKListener;
	private boolean isVisibleTitle = true;
	private boolean isVisibleBtn = true;
	private Button mOkButton;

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
				R.layout.confirm_password_dialog, null);

		v.findViewById(R.id.common_title_layout).setVisibility(
				isVisibleTitle ? View.VISIBLE : View.GONE);

		mCommonTitleTextView = (TextView) v.findViewById(R.id.common_title);
		if (mTitle != null) {
			mCommonTitleTextView.setText(mTitle);
		}

		mCommonContentTextView = (TextView) v
				.findViewById(R.id.common_content);
		if (mContent != null) {
			mCommonContentTextView.setText(mContent);
		}

		// The error line stays empty until a wrong OK press fills it; no code here clears it
		// again.
		mPasswordEditText = (EditText) v.findViewById(R.id.restore_pwd_edit);
		mCommonErrorInfoTextView = (TextView) v
				.findViewById(R.id.common_error_info);

		v.findViewById(com.garritix.timeline.R.id.common_btn_layout).setVisibility(
				isVisibleBtn ? View.VISIBLE : View.GONE);

		// Kept as a field so afterTextChanged can enable and disable it as the text changes.
		mOkButton = (Button) v.findViewById(R.id.common_ok_btn);
		mOkButton.setOnClickListener(this);

		v.findViewById(R.id.common_cancel_btn).setOnClickListener(this);

		dialog.setContentView(v);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		int width = dialogWindow.getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = dialogWindow.getWindowManager().getDefaultDisplay()
				.getHeight();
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
		case R.id.common_ok_btn:
			// The stored password is fetched on each press, so a change held by MyApp is seen
			// without rebuilding the dialog.
			MyApp mMyApp = (MyApp) getActivity().getApplication();
			String mPassword = mMyApp.getPassword();
			String mInputTextString = mPasswordEditText.getText().toString();
			// String.equals is exact and case sensitive; if getPassword returns null, no input
			// matches and the error is shown.
			if (mInputTextString.equals(mPassword)) {
				if (mOnOKListener != null) {
					mOnOKListener.okListener();
					// Dismissal depends on the listener: a correct password with no OK listener
					// set leaves the dialog open.
					this.dismiss();
				}
			} else {
				mCommonErrorInfoTextView.setText(R.string.password_error);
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

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (DEBUG) {
			Log.d(TAG, "beforeTextChanged(" + start + "," + after
					+ ")");
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (DEBUG) {
			Log.d(TAG, "onTextChanged(" + start + "," + before + ","
					+ count + ")");
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

		if (DEBUG) {
			Log.d(TAG, "afterTextChanged()");
		}

		// Reads the password afresh on every edit; only a full exact match enables OK.
		MyApp mMyApp = (MyApp) getActivity().getApplication();
		String mPassword = mMyApp.getPassword();
		String mInputTextString = s.toString();
		if (DEBUG) {
			Log.d(TAG, String.valueOf(mInputTextString.equals(mPassword)));
		}

		if (mInputTextString.equals(mPassword)) {
			mOkButton.setEnabled(true);
		} else {
			// Example: one extra character typed after a match makes the text differ again, so the
			// button is disabled; the isEnabled check skips the call when it is already off.
			if (mOkButton.isEnabled()) {
				mOkButton.setEnabled(false);
			}
		}
	}
}

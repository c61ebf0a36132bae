/*
 * Shows a near-full-screen dialog with an upgrade progress bar, a percentage label and a status
 * line. Both the back image and the Back key route to MainActivity.backPressed instead of simply
 * closing the dialog. The owner pushes progress with setProgress and the final result with
 * setErrorCode.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.common.ErrorCode;

public class FragmentUpgradeLoadingDialog extends DialogFragment implements
		View.OnClickListener, DialogInterface.OnKeyListener {
	
	private static final String TAG = "FragmentUpgradeLoadingDialog";
	private static final boolean DEBUG = true;
	
	private ProgressBar mUpgradeProgressBar;
	private TextView mProgressValueTextView;
	private TextView mTipErrorInfoTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The view fields are set here, so setProgress and setErrorCode only reach the screen
		// after the dialog has been created.
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View view = getActivity().getLayoutInflater().inflate(R.layout.upgrade_loading, null);
		view.findViewById(R.id.back_to_login_imageview).setOnClickListener(this);
		mUpgradeProgressBar = (ProgressBar)view.findViewById(R.id.upgrade_progressbar);
		mProgressValueTextView = (TextView)view.findViewById(R.id.progress_value_textview);
		mTipErrorInfoTextView = (TextView)view.findViewById(R.id.upgrade_tip_info_textview);
		dialog.setContentView(view);
		dialog.setOnKeyListener(this);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Makes the window as wide as the display and 48 pixels shorter. For example, a 1280×720
        // display gives a 1280×672 window.
        int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
        int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = width;
        lp.height = height - 48;
        dialogWindow.setAttributes(lp);
		
		if(DEBUG) {
			Log.d(TAG, "onCreate()");
		}
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		if(DEBUG) {
			Log.d(TAG,"onClick()");
		}
		int id = v.getId();
		switch(id) {
		case R.id.back_to_login_imageview:
			if(getActivity() instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity)getActivity();
				mainActivity.backPressed();
			}
			break;
	
		}
	}

	/**
	 * Returns true for every Back event, so the dialog never handles Back itself. Only ACTION_UP
	 * calls backPressed, so one press makes one call.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(DEBUG) {
			Log.d(TAG,"onKey("+keyCode+","+event+")");
		}
		boolean consume = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			consume = true;
			if(event.getAction() == KeyEvent.ACTION_UP) {
				if(getActivity() instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity)getActivity();
					mainActivity.backPressed();
				}
			}
		}
		return consume;
	}
	
	/**
	 * Does nothing until onCreateDialog has created the views. For example, a value of 40 sets the
	 * bar and shows "40%".
	 */
	public void setProgress(int progress) {
		if(mProgressValueTextView != null && mUpgradeProgressBar != null) {
			mUpgradeProgressBar.setProgress(progress);
			mProgressValueTextView.setText(progress+"%");
		}
	}
	
	/**
	 * ErrorCode.parseCodeColor picks the success colour when it returns true and the failure
	 * colour otherwise. Colours are set only while an activity is attached, because getResources()
	 * needs a host. The text view must already exist when this is called.
	 */
	public void setErrorCode(int result) {
		mTipErrorInfoTextView.setText(ErrorCode.parseCode(result));
		if(ErrorCode.parseCodeColor(result)) {
			if(getActivity()!=null) {
				mTipErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_success));
			}
		} else {
			if(getActivity()!=null) {
				mTipErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_failed));
			}
		}
	}
	
}

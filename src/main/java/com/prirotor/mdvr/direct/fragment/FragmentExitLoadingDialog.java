/*
 * Shows a full-screen loading dialog from the exit_loading layout that key presses cannot close.
 * Nothing in this class dismisses it, so closing it is left to the code that shows the fragment.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.herocms.mdvr.direct.R;

public class FragmentExitLoadingDialog extends DialogFragment implements OnKeyListener {
	private static final boolean DEBUG = true;
	private static final String TAG = "FragmentUpgradeLoadingDialog";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View v = getActivity().getLayoutInflater().inflate(R.layout.exit_loading, null);
		dialog.setContentView(v);
		dialog.setOnKeyListener(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
		int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();
		// The window covers the whole display in both directions.
		lp.width = width;
		lp.height  = height;
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	// Swallows every key so the loading dialog cannot be dismissed
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// With DEBUG on, every key event is logged, so one press shows up as separate down and up
		// events.
		if (DEBUG) Log.d(TAG, "onKey(" + keyCode + "," + event+ ")");
		return true;
	}

}

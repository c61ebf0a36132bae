/*
 * Builds the about dialog by hand in onCreateDialog. It inflates the layout, fills in the name and
 * the version from the package manager, wires OK to dismiss, and sizes the window. All of this
 * runs on every dialog creation, so a recreated fragment rebuilds the whole view.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;

/**
 * "About" box of the main screen's popup: the app's name and version, closed by OK.
 */
public class FragmentAboutDialog extends DialogFragment implements View.OnClickListener {

	private final static boolean DEBUG = true;
	private final static String TAG = "FragmentAboutDialog";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreateDialog()");
		}
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);

		// Inflated with no parent, because the dialog becomes its parent through setContentView.
		View v = getActivity().getLayoutInflater().inflate(R.layout.about_app_dialog, null);

		((TextView) v.findViewById(R.id.about_app_name_textview)).setText(R.string.app_name);
		((TextView) v.findViewById(R.id.about_app_version_textview)).setText(getString(
				R.string.about_version, getVersionName()));
		v.findViewById(R.id.about_ok_btn).setOnClickListener(this);

		dialog.setContentView(v);

		Window dialogWindow = dialog.getWindow();
		// These attributes are changed after setContentView and applied by setAttributes; on a
		// 1280 px wide display the dialog is 640 px wide.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Half the display width; the height follows the content.
		lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth() / 2;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		return dialog;
	}

	/**
	 * versionName of the installed package, or "" when it cannot be read.
	 */
	private String getVersionName() {
		try {
			String versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
			// A package may lack a versionName, so null becomes empty and the version text is
			// shown without a number.
			return versionName != null ? versionName : "";
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getVersionName()", e);
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.about_ok_btn) {
			dismiss();
		}
	}
}

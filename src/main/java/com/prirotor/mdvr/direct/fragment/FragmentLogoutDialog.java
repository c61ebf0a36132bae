/*
 * Shows a title and a message with OK and cancel buttons in a window sized to two fifths of the
 * display. Callers set the texts, visibility flags and the two listeners through setters, then
 * show the dialog; onCreateDialog builds the view from those fields. Either button runs its
 * listener, if one is set, and then dismisses the dialog.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;

/**
 * Two-button confirmation dialog. Title, content, visibility and listeners are read only in
 * onCreateDialog, so they must be set before the dialog is shown. Title, content and visibility
 * are kept across recreation; listeners are not, and must be set again on the recreated dialog.
 */
public class FragmentLogoutDialog extends DialogFragment implements OnClickListener{
	
	private static final String TAG = "FragmentCommonDialog";
	/**
	 * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_TITLE = "title";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_VISIBLE_TITLE = "visibleTitle";
	private static final String KEY_VISIBLE_BTN = "visibleBtn";
	
	private TextView mCommonTitleTextView;
	private TextView mCommonContentTextView;
	
	private String mTitle;
	private String mContent;
	
	/**
	 * Both sections are shown unless the caller turns them off before showing.
	 */
	private boolean isVisibleTitle = true;
	private boolean isVisibleBtn = true;
	
	public FragmentLogoutDialog() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A bundle is present only on recreation; a fresh instance keeps whatever values the
		// setters stored.
		if (savedInstanceState != null) {
			mTitle = savedInstanceState.getString(KEY_TITLE);
			mContent = savedInstanceState.getString(KEY_CONTENT);
			isVisibleTitle = savedInstanceState.getBoolean(KEY_VISIBLE_TITLE, true);
			isVisibleBtn = savedInstanceState.getBoolean(KEY_VISIBLE_BTN, true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_TITLE, mTitle);
		outState.putString(KEY_CONTENT, mContent);
		outState.putBoolean(KEY_VISIBLE_TITLE, isVisibleTitle);
		outState.putBoolean(KEY_VISIBLE_BTN, isVisibleBtn);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Uses the DialogStyle theme; the view is inflated without a parent because it becomes the
		// dialog's content view below.
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.logout_dialog, null);
        
        // GONE makes the hidden title section take no space.
        v.findViewById(R.id.common_title_layout).setVisibility(isVisibleTitle ? View.VISIBLE : View.GONE);
        
        mCommonTitleTextView = (TextView) v.findViewById(R.id.common_title);
        // A null title or content leaves the text that the layout defines.
        if (mTitle != null) {
        	mCommonTitleTextView.setText(mTitle);
        }
        
        mCommonContentTextView = (TextView) v.findViewById(R.id.common_content);
        if (mContent != null) {
        	mCommonContentTextView.setText(mContent);
        }
        
        // This id comes from com.garritix.timeline.R, so logout_dialog must contain a view with that
        // id.
        v.findViewById(com.garritix.timeline.R.id.common_btn_layout).setVisibility(isVisibleBtn ? View.VISIBLE : View.GONE);
        
        
        // Both buttons route to onClick, which tells them apart by id.
        v.findViewById(R.id.common_ok_btn).setOnClickListener(this);
        v.findViewById(R.id.common_cancel_btn).setOnClickListener(this);
        
        dialog.setContentView(v); 
        
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // getWidth and getHeight give the full display size in pixels, and integer arithmetic
        // takes two fifths of each, e.g. 1280x720 gives 512x288.
        int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
        int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = width * 2 / 5;
        lp.height = height * 2 / 5;
        dialogWindow.setAttributes(lp);
        
        return dialog;
	}
	
	
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public void setContent(String content) {
		this.mContent = content;
	}
	
	/**
	 * Run when OK is clicked, just before the dialog dismisses.
	 */
	public static interface onOkListener {
		public void okListener();
	}
	
	/**
	 * Run when cancel is clicked, just before the dialog dismisses.
	 */
	public static interface onCancelListener {
		public void cancelListener();
	}
	
	private onOkListener mOnOKListener;
	private onCancelListener mOnCancelListener;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.common_ok_btn:
			// The dialog dismisses whether or not a listener is set, e.g. after recreation.
			if (mOnOKListener != null) {
				mOnOKListener.okListener();
			}
			this.dismiss();
			break;
		case R.id.common_cancel_btn:
			if (mOnCancelListener != null) {
				mOnCancelListener.cancelListener();
			}
			this.dismiss();
			break;
		}
	}
	
	public void setOnOKListener(onOkListener onOkListener) {
		this.mOnOKListener = onOkListener;
	}
	
	public void setOnCancelListener(onCancelListener onCancelListener) {
		this.mOnCancelListener = onCancelListener;
	}
	
	public void setVisibleTitle(boolean isVisibleTitle) {
		this.isVisibleTitle = isVisibleTitle;
	}
	
	/**
	 * Controls the button row.
	 */
	public void setVisisbleBtn(boolean isVisibleBtn) {
		this.isVisibleBtn = isVisibleBtn;
	}
	
}

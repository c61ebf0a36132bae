/*
 * Shows a near full-screen dialog for confirming an IPC switch, relays the user's answer through
 * OnFragmentInteractionListener, then waits for the result to come back through its own
 * onFragmentInteraction. OK sends 0 while Cancel and the Back key send 1; each shows the progress
 * overlay and disables OK so no second request starts while one is pending. A reply of 0 hides the
 * overlay, dismisses the dialog and calls IPCManager.removeAll on the Handler's thread; any other
 * reply hides the overlay and enables OK again. The interaction listener must be set before a
 * press, or presses do nothing.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.FragmentIPCVideoView;
import com.garritix.video.view.IPCManager;
import com.prirotor.mdvr.direct.OnFragmentInteractionListener;

public class FragmentIPCSwitchDialog extends DialogFragment implements
		View.OnClickListener, DialogInterface.OnKeyListener,
		OnFragmentInteractionListener {
	/**
	 * Bound to the looper of the thread that constructs the fragment; the success path runs on
	 * that thread.
	 */
	private final Handler mHandler = new Handler();
	private Button mOkBtn;
	private Button mCancelBtn;
	private FrameLayout mProgressBarLayout;
	private FragmentIPCVideoView mFragmentIPCVideoView;
	private OnFragmentInteractionListener mOnFragmentInteractionListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreate()");
		}
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreateDialog()");
		}
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.ipc_switch, null);
		mOkBtn = (Button) v.findViewById(R.id.ipc_bind_ok_btn);
		mOkBtn.setOnClickListener(this);
		mCancelBtn = (Button) v.findViewById(R.id.ipc_bind_cancel_btn);
		mCancelBtn.setOnClickListener(this);
		mProgressBarLayout=(FrameLayout)v.findViewById(R.id.ipc_bind_progressBar);
		dialog.setContentView(v);
		// Routes key presses to onKey so Back sends a request instead of simply cancelling the
		// dialog.
		dialog.setOnKeyListener(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		Display display = dialogWindow.getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		// Full width, and height less 48 pixels, e.g. 1280x720 gives 1280x672.
		lp.width = outSize.x;
		lp.height = outSize.y - 48;
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (DEBUG) {
			Log.d(TAG, "onCancel()");
		}
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (DEBUG) {
			Log.d(TAG, "onDismiss()");
		}
		super.onDismiss(dialog);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ipc_bind_cancel_btn:
			// Cancel does not dismiss by itself; the dialog waits for a reply, and only a reply of
			// 0 closes it.
			if (mOnFragmentInteractionListener != null) {
				loadingView();
				mOkBtn.setEnabled(false);
				mOnFragmentInteractionListener
						.onFragmentInteraction(1);
			}
			break;
		case R.id.ipc_bind_ok_btn:
			if (mOnFragmentInteractionListener != null) {
				loadingView();
				mOkBtn.setEnabled(false);
				mOnFragmentInteractionListener
						.onFragmentInteraction(0);
			}
			break;
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back is consumed on both down and up, so it never cancels the dialog, and acts only on
		// up so one press sends one request; other keys return false and get default handling.
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (mOnFragmentInteractionListener != null) {
					loadingView();
					mOkBtn.setEnabled(false);
					mOnFragmentInteractionListener
							.onFragmentInteraction(1);
				}
			}
			break;
		default:
			b = false;
			break;
		}
		return b;
	}

	public void removeFragmentIPCVideoView() {
		getActivity();
	}

	@Override
	public void onFragmentInteraction(Object... strings) {
		if (DEBUG) {
			Log.d(TAG, "IPC绑定是否成功:"+strings[0]);
		}
		// The first argument's text must parse as an integer; a non-numeric value throws
		// NumberFormatException and an empty argument array throws ArrayIndexOutOfBoundsException.
		int result=Integer.parseInt(strings[0].toString());
		// 0 means the switch succeeded
		if(result==0){
			// Posted so that dismissing and the IPCManager call run on the Handler's thread even
			// when the reply arrives from another thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					removeFragmentIPCVideoView();
					unLoadingView();
					dismiss();
					IPCManager.removeAll();
				}
			});
		}else{
			// This branch runs on the caller's thread; the overlay change itself is still posted
			// through unLoadingView.
			unLoadingView();
			mOkBtn.setEnabled(true);
		}
	}

	/**
	 * Replaces any earlier listener; the dialog calls it from onClick and onKey.
	 */
	public void setmOnFragmentInteractionListener(
			OnFragmentInteractionListener mOnFragmentInteractionListener) {
		this.mOnFragmentInteractionListener = mOnFragmentInteractionListener;
		if (DEBUG) {
			Log.d(TAG, "mOnFragmentInteractionListener="
					+ mOnFragmentInteractionListener);
		}
	}

	/**
	 * Posting to the view defers the visibility change to the view's UI thread, so this can be
	 * called from any thread.
	 */
	public void loadingView() {
		mProgressBarLayout.post(new Runnable() {			
			@Override
			public void run() {
				mProgressBarLayout.setVisibility(View.VISIBLE);			
			}
		});		
	}

	/**
	 * Also posted, so a show followed by a hide from different threads still runs in posting order
	 * on the view's queue.
	 */
	public void unLoadingView() {		
		mProgressBarLayout.post(new Runnable() {			
			@Override
			public void run() {
				mProgressBarLayout.setVisibility(View.GONE);			
			}
		});
	}

	/**
	 * DEBUG gates all of this class's log calls, and TAG labels them.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "FragmentIPCSwitchDialog";

}

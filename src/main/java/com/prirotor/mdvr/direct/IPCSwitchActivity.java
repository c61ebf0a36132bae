/*
 * Shows a live video fragment for the channel kept in the application object, with OK and Cancel
 * buttons that both close the screen and a progress overlay toggled through public loadingView and
 * unLoadingView. onCreate inflates the layout, wires both buttons to this activity, then puts the
 * fragment into its container, so the fragment field is set only after onCreate. The lifecycle
 * overrides only log when DEBUG is set.
 */
package com.prirotor.mdvr.direct;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.FragmentIPCVideoView;

public class IPCSwitchActivity extends ActionBarActivity implements
		View.OnClickListener, DialogInterface.OnKeyListener {

	private static final String TAG = "IPCSwitchActivity";
	private static final boolean DEBUG = true;

	private Button mOkBtn;
	private Button mCancelBtn;
	private FragmentIPCVideoView mFragmentIPCVideoView;
	private FrameLayout mProgressBarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (DEBUG)
			Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.ipc_switch);

		mOkBtn = (Button) this.findViewById(R.id.ipc_bind_ok_btn);
		mOkBtn.setOnClickListener(this);

		mCancelBtn = (Button) this.findViewById(R.id.ipc_bind_cancel_btn);
		mCancelBtn.setOnClickListener(this);

		mProgressBarLayout = (FrameLayout) findViewById(R.id.ipc_bind_progressBar);

		// The cast succeeds only when MyApp is the application class declared for the app,
		// otherwise it throws ClassCastException.
		MyApp mMyApp = (MyApp) this.getApplication();

		// The channel is read once here, so a later change to MyApp's channel does not rebuild
		// this fragment.
		mFragmentIPCVideoView = FragmentIPCVideoView.newInstance(
				mMyApp.getChannel());

		// replace swaps out whatever fragment already sits in the container; commit is applied
		// asynchronously, not before onCreate returns.
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.ipc_switch_container, mFragmentIPCVideoView)
				.commit();

	}

	public void back() {
		onBackPressed();
	}

	@Override
	protected void onStart() {
		if (DEBUG)
			Log.d(TAG, "onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (DEBUG)
			Log.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onPause() {
		if (DEBUG)
			Log.d(TAG, "onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (DEBUG)
			Log.d(TAG, "onResume()");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (DEBUG)
			Log.d(TAG, "onDestroy()");
		super.onDestroy();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (DEBUG)
			Log.d(TAG, "onSaveInstanceState() outState=" + outState);
		super.onSaveInstanceState(outState);
		if (outState == null) {
			outState = new Bundle();
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ipc_bind_ok_btn:
			finish();
			break;
		case R.id.ipc_bind_cancel_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * When registered as a dialog's key listener, Back is consumed on both down and up but
	 * finishes only on up, so one press closes once; other keys return false and pass through.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				finish();
			}
			handled = true;
			break;
		}
		return handled;
	}

	/**
	 * Relies on the fragment created in onCreate; the field is null before that.
	 */
	public void removeFragmentIPCVideoView() {
		this.getSupportFragmentManager().beginTransaction()
				.remove(mFragmentIPCVideoView).commit();
	}

	public void loadingView() {
		// post queues the change on the view's UI thread, so these two methods may be called from
		// any thread; GONE in unLoadingView also frees the overlay's layout space.
		mProgressBarLayout.post(new Runnable() {
			@Override
			public void run() {
				mProgressBarLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	public void unLoadingView() {
		mProgressBarLayout.post(new Runnable() {
			@Override
			public void run() {
				mProgressBarLayout.setVisibility(View.GONE);
			}
		});
	}
}

/*
 * Shows the help layout and, when its own back button is pressed, returns to the previous screen
 * by the same route as the system Back key.
 */
package com.prirotor.mdvr.direct;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;

import com.herocms.mdvr.direct.R;

/**
 * Help screen of the main screen's popup: the app's help text, left by Back.
 */
public class HelpActivity extends ActionBarActivity implements View.OnClickListener {

	private static final String TAG = "HelpActivity";
	private static final boolean DEBUG = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (DEBUG)
			Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.help_activity);

		findViewById(R.id.help_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.help_back_btn) {
			// The default Back handling finishes this activity.
			onBackPressed();
		}
	}
}

/*
 * Shows the nearby Wi-Fi networks whose SSID starts with "ST-" and keeps that list current while
 * the screen is visible. The starting list comes from the fragment arguments, or from saved state
 * when there is any. onResume registers a broadcast receiver and starts a timer that requests a
 * scan every second. Each scan-results broadcast filters the new results again and pushes them
 * into the adapter. onPause undoes both. Tapping a row replaces this fragment with
 * FragmentLoginDevice for that network, and the refresh button is passed to the host activity
 * through the listener.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.OnFragmentInteractionListener;
import com.prirotor.mdvr.direct.WifiListActivity;
import com.prirotor.mdvr.direct.adapter.WifiListAdapter;
import com.prirotor.mdvr.direct.util.WifiUitl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * wifi列表
 *
 */
public class FragmentWifiList extends Fragment {
	private static final String TAG = "FragmentWifiList";
	private static final boolean DEBUG = true;

	/**
	 * One key serves both the arguments and the saved-state bundle, so onCreate reads both sources
	 * the same way.
	 */
	private static final String WIFI_LIST_RESULT = "wifiListResult";

	private WifiListAdapter mWifiListAdapter;

	private OnFragmentInteractionListener mListener;

	/**
	 * Holds the latest filtered list: set from the arguments or saved state, replaced on each scan
	 * broadcast, and saved again in onSaveInstanceState. It stays null when neither source
	 * supplied it.
	 */
	private List<ScanResult> mWifiList;

	private Timer mTimer;

	/**
	 * Active only between onResume and onPause. Wi-Fi state and RSSI broadcasts also arrive here,
	 * but only the scan-results action changes anything.
	 */
	private BroadcastReceiver mWifiBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (DEBUG) {
				Log.v(TAG, "action=" + action);
			}
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				List<ScanResult> mScanResultList = WifiUitl.getScanResults();
				List<ScanResult> filterScanResultList = new ArrayList<ScanResult>();
				if (mScanResultList != null) {
					for (ScanResult wifi : mScanResultList) {
						// Keeps a network only when its SSID starts with "ST-": for example
						// "ST-0012" is kept and "Office" is dropped. FragmentWifiSearch uses the
						// same test.
						if (wifi.SSID.startsWith("ST-")) {
							if (DEBUG) {
								Log.v(TAG, "ssid=" + wifi.SSID);
							}
							filterScanResultList.add(wifi);
						}
					}
				}

				mWifiList = filterScanResultList;
				// The filtered list is stored in mWifiList before the adapter check, so a later
				// onCreateView still builds its adapter from the newest results.
				if (mWifiListAdapter != null) {
					mWifiListAdapter.setmWifiList(filterScanResultList);
					mWifiListAdapter.notifyDataSetChanged();
				}
			}
		}

	};

	/**
	 * The cast to Serializable throws ClassCastException unless the caller's list implementation
	 * is serializable. FragmentWifiSearch passes an ArrayList, which is.
	 */
	public static FragmentWifiList newInstance(List<ScanResult> wifiList) {
		FragmentWifiList fragmentWifiList = new FragmentWifiList();
		Bundle args = new Bundle();
		args.putSerializable(WIFI_LIST_RESULT, (Serializable) wifiList);
		fragmentWifiList.setArguments(args);
		return fragmentWifiList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreate(" + savedInstanceState + ")");
		}

		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mWifiList = (List<ScanResult>) getArguments().getSerializable(WIFI_LIST_RESULT);
		}
		// Saved state is read after the arguments, so after a recreation the list saved at that
		// time takes precedence over the one the fragment was first built with.
		if (savedInstanceState != null) {
			mWifiList = (List<ScanResult>) savedInstanceState.getSerializable(WIFI_LIST_RESULT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter mWifiIntentFilter = new IntentFilter();
		mWifiIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mWifiIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

		getActivity().registerReceiver(mWifiBroadcastReceiver, mWifiIntentFilter);

		// A new Timer is created on every resume because onPause cancels the old one, and a
		// cancelled Timer cannot schedule again. Scans start after 1000 ms and repeat every 1000
		// ms on the timer's thread. The results arrive later through the receiver's scan-results
		// broadcast.
		mTimer = new Timer("scan_wifi");

		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (DEBUG) {
					Log.d(TAG, "time scan!");
				}
				WifiUitl.startStan();
			}
		}, 1000, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Must match the registration in onResume. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		getActivity().unregisterReceiver(mWifiBroadcastReceiver);

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnFragmentInteractionListener; any other activity
		// causes a ClassCastException here.
		mListener = (OnFragmentInteractionListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a button click after detach is ignored by the null check in the click
		// handler.
		mListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreateView(" + savedInstanceState + ")");
		}

		View rootView = inflater.inflate(R.layout.wifi_list, container, false);
		Button refreshBtn = (Button) rootView.findViewById(R.id.wifi_list_refresh_btn);

		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The clicked view's id is passed on, so the host can tell which control was
					// pressed.
					mListener.onFragmentInteraction(v.getId());
				}
			}
		});

		ListView mListView = (ListView) rootView.findViewById(R.id.wifi_list_view);

		mWifiListAdapter = new WifiListAdapter(mWifiList, LayoutInflater.from(getActivity()), getActivity());
		mListView.setAdapter(mWifiListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// open the login page for the selected network
				if (getActivity() instanceof WifiListActivity) {
					// The row view's tag is cast to ScanResult, so the adapter must store each
					// row's ScanResult as its tag. The SSID and capabilities string go to the
					// login fragment.
					ScanResult sr = (ScanResult) view.getTag();
					((WifiListActivity) getActivity()).getSupportFragmentManager().beginTransaction()
							.replace(R.id.container, FragmentLoginDevice.newInstance(sr.SSID, sr.capabilities))
							.commit();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onViewStateRestored(" + savedInstanceState + ")");
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (DEBUG) {
			Log.d(TAG, "onSaveInstanceState(" + outState + ")");
		}

		if (outState == null) {
			outState = new Bundle();

		}
		// The same Serializable cast applies as in newInstance, and a null list is saved as null.
		outState.putSerializable(WIFI_LIST_RESULT, (Serializable) mWifiList);

	}

}

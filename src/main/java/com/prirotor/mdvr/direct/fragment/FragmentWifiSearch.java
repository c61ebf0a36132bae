/*
 * Shows a search animation while a one-shot background Wi-Fi scan runs, then replaces itself with
 * FragmentWifiList carrying the "ST-" networks it found. Every onResume cancels any task still
 * running and starts a new one on BaseBiz's shared executor. onPause stops the animation and
 * cancels the task, so a result is delivered only while the fragment is resumed.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.WifiListActivity;
import com.prirotor.mdvr.direct.util.WifiUitl;
import com.prirotor.mdvr.direct.view.WifiSearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * WIFI搜索界面
 * 
 */
public class FragmentWifiSearch extends Fragment {
	private static final String TAG = "FragmentWifiSearch";
	private static final boolean DEBUG = true;

	private WorkAsyncTask mWorkAsyncTask;
	
	private WifiSearchView mWifiSearchView;
	
	public static FragmentWifiSearch newInstance() {
		return new FragmentWifiSearch();
	}

	public FragmentWifiSearch() {

	}
	
	@Override
	public void onAttach(Activity activity) {
		if(DEBUG){
			Log.d(TAG, "onAttach()");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(DEBUG){
			Log.d(TAG, "onCreateView()");
		}
		
		View rootView = inflater.inflate(R.layout.wifi_search, container,false);
		mWifiSearchView = (WifiSearchView) rootView.findViewById(R.id.wifi_search_iv);
		return rootView;
	}
	
	@Override
	public void onResume() {
		if(DEBUG){
			Log.d(TAG, "onResume()");
		}
		super.onResume();
		if(mWifiSearchView != null){
			mWifiSearchView.startAnimation();
		}
		if(mWorkAsyncTask != null){
			// cancel(true) interrupts the worker's one-second sleep. A cancelled AsyncTask runs
			// onCancelled instead of onPostExecute, so its result never replaces the fragment.
			mWorkAsyncTask.cancel(true);
			mWorkAsyncTask = null;
		}
		mWorkAsyncTask = new WorkAsyncTask();
		mWorkAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
	}
	
	@Override
	public void onPause() {
		if(DEBUG){
			Log.d(TAG, "onPause()");
		}
		super.onPause();
		if(mWifiSearchView != null){
			mWifiSearchView.stopAnimation();
		}
		// A result after the pause would replace the fragment after the state is saved; onResume
		// starts the search again.
		if(mWorkAsyncTask != null){
			mWorkAsyncTask.cancel(true);
			mWorkAsyncTask = null;
		}
	}
	
	public class WorkAsyncTask extends AsyncTask<Void, Void, List<ScanResult>>{

		/**
		 * Starts as an empty list, so when startStan returns false the filter loop runs over
		 * nothing and the task returns an empty list rather than null.
		 */
		private List<ScanResult> mScanResultList = new ArrayList<ScanResult>();
		
		@Override
		protected List<ScanResult> doInBackground(Void... params) {
			if(DEBUG){
				Log.d(TAG, "doInBackground()");
			}
			
			// Reads whatever results the manager holds right after the request and does not wait
			// for the scan to finish, so the list can come from an earlier scan.
			if(WifiUitl.startStan()){
				mScanResultList = WifiUitl.getScanResults();
			}
			
			List<ScanResult> filterScanResultList = new ArrayList<ScanResult>();
			if(mScanResultList != null){
				for(ScanResult wifi : mScanResultList){
					if(wifi.SSID.startsWith("ST-")){
						filterScanResultList.add(wifi);
					} 
				}
			}
			
			try {
				// Keeps the search screen up for at least one second after reading. An interrupt
				// from cancel(true) ends the sleep early, and the filtered list is still returned.
				TimeUnit.SECONDS.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(DEBUG){
				Log.d(TAG, "doInBackground(void)");
			}
			// Always a fresh ArrayList, which satisfies the Serializable cast in
			// FragmentWifiList.newInstance.
			return filterScanResultList;
		}

		@Override
		protected void onPostExecute(List<ScanResult> result) {
			if(DEBUG){
				Log.d(TAG, "onPostExecute()");
			}
			super.onPostExecute(result);
			// After the fragment detaches, getActivity() returns null and the instanceof test
			// fails, so no transaction is attempted.
			if(getActivity() instanceof WifiListActivity){
				((WifiListActivity)getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentWifiList.newInstance(result)).commit();
			}
			if(DEBUG){
				Log.d(TAG, "onPostExecute(void)");
			}
		}
		
	}
}

/*
 * Shows Wi-Fi scan results as rows with a trimmed SSID and a signal icon chosen from the level
 * bucketed into five steps. Each row view carries its ScanResult as a tag. setmWifiList swaps the
 * list without notifying observers, so a refresh needs notifyDataSetChanged afterwards.
 */
package com.prirotor.mdvr.direct.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.util.WifiUitl;

import java.util.List;

/**
 * Wireless hotspot list adapter
 */
public class WifiListAdapter extends BaseAdapter {
	private static final String TAG = "WifiListAdapter";
	/**
	 * Must not be null, since getCount and getView use it without a check.
	 */
	private List<ScanResult> mWifiList;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public WifiListAdapter(List<ScanResult> wifiList,
			LayoutInflater layoutInflater, Context context) {
		this.mWifiList = wifiList;
		this.mLayoutInflater = layoutInflater;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mWifiList.size();
	}

	@Override
	public Object getItem(int position) {
		return mWifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.wifi_item, null);
		}
		ScanResult sr = mWifiList.get(position);
		convertView.setTag(sr);
		TextView textView = (TextView) convertView
				.findViewById(R.id.wifi_ssid_tv);
		// Drops the first three characters, so "abcCam1" shows as "Cam1"; an SSID shorter than
		// three characters throws.
		textView.setText(sr.SSID.substring(3));
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.wifi_signal_iv);
		// Levels 1 to 4 map to the 25, 50, 75 and 100 percent icons; any other level sets no
		// drawable and the view keeps what it showed.
		int numLevel = WifiUitl.getSignalNumsLevel(sr.level, 5);
		if (numLevel == 1) {
			imageView
					.setImageDrawable(mContext
							.getResources()
							.getDrawable(
									R.drawable.wifi_signal_selected_25_of_100));
		} else if (numLevel == 2) {
			imageView
					.setImageDrawable(mContext
							.getResources()
							.getDrawable(
									R.drawable.wifi_signal_selected_50_of_100));
		} else if (numLevel == 3) {
			imageView
					.setImageDrawable(mContext
							.getResources()
							.getDrawable(
									R.drawable.wifi_signal_selected_75_of_100));

		} else if (numLevel == 4) {
			imageView
					.setImageDrawable(mContext
							.getResources()
							.getDrawable(
									R.drawable.wifi_signal_selected_100_of_100));
		}
		return convertView;
	}

	public void setmWifiList(List<ScanResult> mWifiList) {
		this.mWifiList = mWifiList;
	}
}

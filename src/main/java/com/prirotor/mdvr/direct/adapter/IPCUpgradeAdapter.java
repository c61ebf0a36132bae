/*
 * Binds a list of IPC upgrade entries to rows that show a checkbox, the channel number, the
 * current version and a result text colored by its error code. Toggling a checkbox writes the new
 * state into its entry, so the list itself keeps the selection. A click is passed on to the
 * listener given to the constructor, which can read the entry from the checkbox tag.
 */
package com.prirotor.mdvr.direct.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.IPCUpgradeEntity;

import java.util.List;

/**
 * IPC upgrade list adapter
 */
public class IPCUpgradeAdapter extends BaseAdapter {

	private static final boolean DEBUG = true;
	private static final String TAG = "IPCUpgradeAdapter";
	private Context mContext;
	/**
	 * Held as passed in, not copied; a null list gives a count of zero and makes getView return
	 * null.
	 */
	private List<IPCUpgradeEntity> mIPCUpgradeList;
	private LayoutInflater mLayoutInflater;
	private View.OnClickListener mClickListener;
	
	public IPCUpgradeAdapter(Context context, List<IPCUpgradeEntity> ipcUPgradeList, LayoutInflater layoutInflater, View.OnClickListener clickListener){
		mContext = context;
		this.mIPCUpgradeList = ipcUPgradeList;
		this.mLayoutInflater = layoutInflater;
		this.mClickListener = clickListener;
	}
	
	@Override
	public int getCount() {
		return mIPCUpgradeList == null ? 0 : mIPCUpgradeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null here; entries are reached through the checkbox tag set in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return mIPCUpgradeList == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(DEBUG)
			Log.d(TAG, "getView("+position+")");
		
		if (null == mIPCUpgradeList) {
			return null;
		}
		
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.ipc_upgrade_item,
					null, false);
		}
		
		final IPCUpgradeEntity entity = mIPCUpgradeList.get(position);
		if(null == entity){
			return null;
		}
		
		CheckBox channelCheckBox = (CheckBox) convertView
				.findViewById(R.id.ipc_upgrade_cb);
		// The listener is replaced before setChecked below, so on a recycled row that call updates
		// the entry now bound, not the one the row showed before.
		channelCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						entity.setChecked(isChecked);
						if(DEBUG)
							Log.d(TAG, "onCheckedChanged()");
					}
				});
		channelCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(DEBUG)
					Log.d(TAG, "onClick()");
				if (mClickListener != null) {
					mClickListener.onClick(v);
				}
			}
		});
		TextView channelTextView = (TextView) convertView
				.findViewById(R.id.ipc_upgrade_ch_tv);
		TextView curVersionTextView = (TextView) convertView
				.findViewById(R.id.ipc_upgrade_current_version_tv);
		TextView resultTextView = (TextView) convertView
				.findViewById(R.id.ipc_upgrade_result_tv);
		channelCheckBox.setChecked(entity.isChecked());
		channelCheckBox.setTag(entity);
		// Channels are stored from zero and shown from one, so channel 0 reads as 1.
		channelTextView.setText(String.valueOf(entity.getChannel() + 1));
		curVersionTextView.setText(entity.getCurrentVerison());
		resultTextView.setText(entity.getDescription());
		if (null != mContext) {
			if(DEBUG)
				Log.d(TAG, "ErrorCode("+entity.getErrorCode()+")="+ErrorCode.parseCodeColor(entity.getErrorCode()));
			// A true result picks the success color and false the failed color; with no context
			// the text color is left as it was.
			if (ErrorCode.parseCodeColor(entity.getErrorCode())) {
				resultTextView.setTextColor(mContext.getResources()
						.getColor(R.color.execute_success));
			} else {
				resultTextView.setTextColor(mContext.getResources()
						.getColor(R.color.execute_failed));
			}
		}
		return convertView;
	}

}

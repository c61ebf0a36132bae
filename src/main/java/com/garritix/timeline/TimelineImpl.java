/*
 * Implements ITimelineBiz by forwarding each query to mDvrNet and adapting the results. The file
 * list array is returned as is, the storage info JSON string is parsed with Gson into a
 * StorageInfoEntity, and file sizes come back through a one-element output array. The two size
 * queries differ only in the first argument passed to GetFileSizeByTime.
 */
package com.garritix.timeline;

import android.util.Log;

import com.dvr.net.RemoteFileInfo;
import com.google.gson.Gson;
import com.prirotor.mdvr.direct.entity.StorageInfoEntity;

public class TimelineImpl implements ITimelineBiz {
	private static final String TAG = "TimelineImpl";
	private static final boolean DEBUG = true;
	/**
	 * Gson instances are thread-safe, so one static instance serves every call.
	 */
	private static final Gson gson = new Gson();
	

	@Override
	// query file list
	public RemoteFileInfo[] queryFileList(int vtype, int nChannelBit,
			String startTime, String endTime) {
		Log.d(TAG, "queryFileList(" + vtype + "," + Integer.toBinaryString(nChannelBit) + ","
                  + startTime + "," + endTime +")");
		
		return mDvrNet.SearchVideoFileList(vtype, nChannelBit, 3, startTime, endTime);
	}

	@Override
	// query storage info
	public StorageInfoEntity queryStorageInfo() {
		String json = null;
		
		json = mDvrNet.GetStorageInfo();
		Log.d(TAG, "queryStorageInfo() json = " + json);
		// The JSON is parsed once for this log line and again for the return value; Gson returns
		// null for a null string.
		Log.d(TAG, "queryStorageInfo() " + gson.fromJson(json, StorageInfoEntity.class));
		
		return gson.fromJson(json, StorageInfoEntity.class);
	}

	@Override
	// query video file size
	public long queryVideoFileSize(int vtype, String startTime, String endTime,
			int nBitsChannel) {
		Log.d(TAG, "queryVideoFileSize(" + vtype + "," + startTime + "," + endTime + "," + nBitsChannel + ")" );

		// output file size
		long file_size[] = new long[1];
		// Java zero-fills the array, so 0 is returned if the call leaves it unwritten.
		mDvrNet.GetFileSizeByTime(0, vtype, 3, startTime, endTime, nBitsChannel, file_size);
		
		Log.d(TAG, "queryVideoFileSize(void)");
		return file_size[0];
	}

	@Override
	// query blackbox file size
	public long queryBlackBoxFileSize(int vtype, String startTime,
			String endTime, int nBitsChannel) {
		Log.d(TAG, "queryBlackBoxFileSize(" + vtype
		                                    + "," + startTime + "," + endTime
		                                    + "," + nBitsChannel + ")" );
		// output file size
		long file_size[] = new long[1];
		mDvrNet.GetFileSizeByTime(1, vtype, 3, startTime, endTime, nBitsChannel, file_size);
		Log.d(TAG, "queryBlackBoxFileSize(void)");
		return file_size[0];
	}

}

/*
 * Starts and stops a black box download through the shared mDvrNet, logging each call; the start
 * returns the device result code to the caller.
 */
package com.prirotor.mdvr.direct.biz;

import android.util.Log;

public class BlackBoxImpl implements IBlackBoxBiz {

	private static final boolean DEBUG = true;
	private static final String TAG = "BlackBoxImpl";

	/**
	 * Download black box data
	 */
	@Override
	public int downloadBlackBoxData(String startTime, String endTime) {
		if (DEBUG)
			Log.d(TAG, "downloadBlackBoxData(" + startTime + "," + endTime + ")");
		int result = mDvrNet.DownloadBlackBox(1, startTime, endTime);
		if (DEBUG)
			Log.d(TAG, "downloadBlackBoxData(void)");
		return result;
	}

	/**
	 * Stop downloading black box data
	 */
	@Override
	public void stopDownloadBlackBoxData() {
		if (DEBUG)
			Log.d(TAG, "stopDownloadBlackBoxData()");
		// The stop result is only logged, since the method returns nothing.
		int result = mDvrNet.StopDownloadBlackBoxGps();
		if (DEBUG)
			Log.d(TAG, "stopDownloadBlackBoxData(void) result:" + result);
	}

}

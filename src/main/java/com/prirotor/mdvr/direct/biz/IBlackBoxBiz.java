package com.prirotor.mdvr.direct.biz;

import com.garritix.video.view.IBaseBiz;

/**
 * Black box download control; only starting a download reports an error code.
 */
public interface IBlackBoxBiz extends IBaseBiz {
	/**
	 * Download black box data
	 * @param startTime Start Time
	 * @param endTime End Time
	 * @return error code
	 */
	int downloadBlackBoxData(String startTime, String endTime);
	/**
	 * Stop Black Box Data
	 */
	void stopDownloadBlackBoxData();
}

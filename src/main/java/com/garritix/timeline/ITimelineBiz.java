/*
 * Declares, beyond IBaseBiz, storage information, a remote file array for a begin/end range, and
 * two long size results for a type, range and channel bits.
 */
package com.garritix.timeline;

import com.dvr.net.RemoteFileInfo;
import com.garritix.video.view.IBaseBiz;
import com.prirotor.mdvr.direct.entity.StorageInfoEntity;

public interface ITimelineBiz extends IBaseBiz
{
	public StorageInfoEntity queryStorageInfo();

	public RemoteFileInfo[] queryFileList(int vtype, int nChannelBit, String begin,
			String end);

	long queryBlackBoxFileSize(int vtype, String begin, String end, int nBitsChannel);

	long queryVideoFileSize(int vtype, String begin, String end, int nBitsChannel);
}

/* Stand-in for the recorder's SDK (com.dvr.net): written from the app's callers; the recorder itself is com.dvr.net.DvrNet. */
package com.dvr.net;

import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;

/**
 * Receiver of the recorder's pushes, registered with DvrNet.RegisterIOTCListener. Calls arrive on
 * the recorder's threads.
 */
public interface IRegisterIOTCListener {
	int receiveFrameData(int nChannel, int nFrameType, int nLength, int nTaskType, int nFrameId, long lTimestamp);

	/** Task progress 0..100; errorCode 0 while running or done, else the task's error. */
	int receiveEventStatusInfo(int nTaskId, int nProgress, int nErrorCode);

	/** Live session state of a channel: 28 no such channel, 82 no remote device. */
	int receiveSessionInfo(int nChannel, int nErrorCode, String strErrorCause);

	int receiveTransData(byte[] data, int nLen);

	/** Parameter change; "SENDRECORDSTATUS" carries {"REV","RES","MT","ST"} per-channel bit masks. */
	int receiveParameter(String strName, String strValue);

	int receiveStateInfo(StateInfo info);

	int receivePlaybackInfo(String strInfo, int nParam, String strParam);

	int receiveSensorInfo(SensorInfo info);

	int receiveGPSInfo(SimpleGPSInfo info);

	int receiveX6Info(X6Info info);

	int receivePBInfo(PBInfo info);

	int receiveAccelerateInfo(AccelInfo info);

	int receivePunchCardInfo(PunchCardInfo info);

	int receiveBlackBoxGpsFrame(int nEventID, BlackBoxGpsFrame[] frames);

	int receiveBlackBoxAccelFrame(int nEventID, BlackBoxAccelFrame[] frames);

	int receiveBlackBoxAlarmFrame(int nEventID, BlackBoxAlarmFrame[] frames);

	int receiveBlackBoxStateFrame(int nEventID, BlackBoxStateFrame[] frames);

	int receiveIOStatusInfo(IOInfo[] io, AccInfo acc, PluseInfo pulse);

	int receiveOBDInfo(OBDInfo info);

	/** Connection state: 4 connecting, 3 disconnected, 2 reconnected. */
	int receiveHearbeatInfo(int nResult);
}

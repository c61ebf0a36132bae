package com.prirotor.mdvr.direct.biz;

import com.dvr.net.ServerState;
import com.garritix.video.view.IBaseBiz;
import com.prirotor.mdvr.direct.entity.DevOpsEntity;
import com.prirotor.mdvr.direct.entity.DeviceVersionInfoEntity;
import com.prirotor.mdvr.direct.entity.IPCVersionEntity;
import com.prirotor.mdvr.direct.entity.RedEVEntity;
import com.prirotor.mdvr.direct.entity.StorageInfoEntity;
import com.prirotor.mdvr.direct.entity.V5FaultReportEntity;

import java.util.List;

/**
 * Device contact interface
 */
public interface IProfilebiz extends IBaseBiz {
	/**
	 * Setting Parameter Configuration File
	 * @param taskId Task Id
	 * @return Error Code
	 */
	int importParamsConfigFile(int[] taskId);

	/**
	 * Export Parameter Configuration File
	 * @param taskId Task Id
	 * @return Error Code
	 */
	int exportParamsConfigFile(int[] taskId);

	/**
	 * Recovery Factory Settings
	 * @return Error Code
	 */
	int restoreSetting();

	/**
	 * Query CP4 Version
	 * @return Cp4 Version
	 */
	String queryCP4Version();

	/**
	 * Sets whether OBD is on
	 * @param isOpen open switch
	 * @return Error Code
	 */
	int setOBDSwitch(boolean isOpen);

	/**
	 * Get distributed server state information
	 */
	ServerState[] queryServerStatus();
	
    /**
     * get current trouble report from queryFaultReport.
     */
    V5FaultReportEntity queryFaultReport();
    /**
     * get history trouble report from queryFaultReport.
     */
    V5FaultReportEntity queryHistoryFaultReport();

	/**
	 * Get all io status of MDVR parameters
	 * @return IO Status Information
	 */
	String[] queryIOStatusInfo();

	/**
	 * Query Storage Information
	 */
	StorageInfoEntity queryStorageInfo();

	/**
	 * MDVR Formatting
	 * @param diskIndex disk index
	 * @param diskFormat  disk format.
	 * @return Error Code
	 */
	int formatting(int diskIndex, int diskFormat);

	/**
	 * Get Information about all IPC equipment already connected
	 * @return List
	 */
	List<RedEVEntity> queryIPCList();

	/**
	 * Query IPC Version information
	 * @param channel Channel
	 * @return IPC version list
	 */
	List<IPCVersionEntity> queryIPCVersion(int channel);

	/**
	 * Query Facility Operations
	 * @return Task information
	 */
	DevOpsEntity queryDevOps();

	/**
	 * Query MDVR Version Information
	 * @return Version Information
	 */
	DeviceVersionInfoEntity queryVersionInfo();

	/**
	 * Get version information in local upgrade
	 * @return Upgrade version information
	 */
	DeviceVersionInfoEntity queryUpgradeFileVersion();

	/**
	 * Upgrade IPC
	 * @param channel channel
	 * @param taskId task Id
	 * @return Error Code
	 */
	int upgradeIPC(int channel, int[] taskId);

	/**
	 * Upgrade MDVR
	 * @param taskId task Id
	 * @return Error Code
	 */
	int upgradeVersion(int[] taskId);

	/**
	 * Upgrade CP4
	 * @param taskId task Id
	 * @return Error Code
	 */
	int upgradeCP4(int[] taskId);

	/**
	 * Export the of user log
	 * @param taskId Task Id
	 * @param isAllChannel Is All Channel
	 * @param startTime Start Time
	 * @param endTime End Time
	 * @return Error Code
	 */
	int exportAllUserLog(int[] taskId, boolean isAllChannel, String startTime,
			String endTime);

	/**
	 * Export the of dial log
	 * @param taskId Task Id
	 * @param isAllChannel Is All Channel
	 * @param startTime  Start Time
	 * @param endTime End Time
	 * @return Error Code
	 */
	int exportAllDialLog(int[] taskId, boolean isAllChannel, String startTime,
			String endTime);

	/**
	 * Export the of alarm log
	 * @param taskId Task Id
	 * @param isAllChannel Is All Channel
	 * @param startTime Start Time
	 * @param endTime End Time
	 * @return Error Code
	 */
	int exportAllAlarmLog(int[] taskId, boolean isAllChannel, String startTime,
			String endTime);

	/**
	 * Export the of ADAS log
	 * @param taskId Task Id
	 * @param isAllChannel Is All Channel
	 * @param startTime Start Time
	 * @param endTime End Time
	 * @return Error Code
	 */
	int exportGreenDriver(int[] taskId, boolean isAllChannel, String startTime,
			String endTime);

	/**
	 * Export image files
	 * @param taskId Task Id
	 * @param isAllChannel Is All Channel
	 * @param startTime Start Time
	 * @param endTime End Time
	 * @return Error Code
	 */
	int exportImage(int[] taskId, boolean isAllChannel, String startTime,
			String endTime);

	/**
	 * export black box file
	 * @param taskId Task Id
	 * @param isStream True:Download stream,False:Export Black Box
	 * @param recCh Channel state
	 * @param startTime Start Time
	 * @param endTime End Time
	 * @param s5p s5p.
	 * @return Error Code
	 */
	int exportBlackBoxFile(int[] taskId, boolean isStream, int recCh,
			String startTime, String endTime, boolean s5p);

	/**
	 * Stop Export
	 * @param taskId Task Id
	 */
	void stopOperationTask(int taskId);

}

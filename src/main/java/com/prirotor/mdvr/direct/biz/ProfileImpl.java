/*
 * Passes profile, maintenance, export, import and upgrade requests through to mDvrNet and adapts
 * what comes back. Query methods take a JSON string, either returned directly or written into a
 * one-element String array, and parse it with a shared Gson into entity objects or lists. Export,
 * import and upgrade methods pass a numeric type code and an int[] whose first slot receives a
 * task id, then return the call's int result. stopOperationTask takes that id back. The only state
 * is static: the Gson, the date formatter and the debug flag.
 */
package com.prirotor.mdvr.direct.biz;

import android.util.Log;

import com.dvr.net.ServerState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirotor.mdvr.direct.entity.DevOpsEntity;
import com.prirotor.mdvr.direct.entity.DeviceVersionInfoEntity;
import com.prirotor.mdvr.direct.entity.IPCVersionEntity;
import com.prirotor.mdvr.direct.entity.RedEVEntity;
import com.prirotor.mdvr.direct.entity.StorageInfoEntity;
import com.prirotor.mdvr.direct.entity.V5FaultReportEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProfileImpl implements IProfilebiz{
	

	private static final boolean DEBUG = true;
	private static final String TAG = "ProfileImpl";
	
	/**
	 * One Gson instance is shared by every parse in this class and by every instance of it.
	 */
	private static final Gson gson =  new Gson();
    /**
     * Used only by exportParamsConfigFile to build the day bounds. It formats in the default time
     * zone.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

	public ProfileImpl(){
		
	}
	
	/**
	 * query the storage information
	 */
	@Override
	public StorageInfoEntity queryStorageInfo() {
		// If the string is null, Gson returns null for the entity. If the JSON is malformed,
		// JsonSyntaxException propagates to the caller.
		final String json = mDvrNet.GetStorageInfo();
		if(DEBUG) {
			Log.d(TAG, "queryStorageInfo() json = " + json);
			Log.d(TAG, "queryStorageInfo() " + gson.fromJson(json, StorageInfoEntity.class));
		}
		
		return gson.fromJson(json, StorageInfoEntity.class);
	}
	
	/**
	 * query the device version information
	 */
	@Override
	public DeviceVersionInfoEntity queryVersionInfo() {
		final String json = mDvrNet.GetDeviceVersion();
		if(DEBUG) {
			Log.d(TAG, "queryVersionInfo() json = " + json);
			Log.d(TAG, "queryVersionInfo() " + gson.fromJson(json, DeviceVersionInfoEntity.class));
		}
		
		return gson.fromJson(json, DeviceVersionInfoEntity.class);
	}
	
	
	/**
	 * query the device operation and maintenance information
	 */
	@Override
	public DevOpsEntity queryDevOps() {
		// GetYunweiInfo is called with different argument pairs: (1, 0) here, (0, 0) for the
		// current fault report and (0, 1) for the history report. The two fault queries parse into
		// the same entity type.
		final String json = mDvrNet.GetYunweiInfo(1, 0);
		if(DEBUG) {
			Log.d(TAG, "queryDeviceModule() json = " + json);
			Log.d(TAG, "queryDeviceModule() " + gson.fromJson(json, DevOpsEntity.class));
		}

		return gson.fromJson(json, DevOpsEntity.class);
	}
	
	@Override
	public V5FaultReportEntity queryFaultReport(){
		final String json = mDvrNet.GetYunweiInfo(0, 0);
		if(DEBUG) {
			Log.d(TAG, "queryFaultReport() json = " + json);
			Log.d(TAG, "queryFaultReport() " + gson.fromJson(json, V5FaultReportEntity.class));
		}

		return gson.fromJson(json, V5FaultReportEntity.class);
	}
	
	@Override
	public V5FaultReportEntity queryHistoryFaultReport(){
		final String json = mDvrNet.GetYunweiInfo(0, 1);
		if(DEBUG) {
			Log.d(TAG, "queryHistoryFaultReport() json = " + json);
			Log.d(TAG, "queryHistoryFaultReport() " + gson.fromJson(json, V5FaultReportEntity.class));
		}

		return gson.fromJson(json, V5FaultReportEntity.class);
	}

	@Override
	public int exportAllAlarmLog(int[] taskid,boolean isExportAll,String start,String endTime) {
		// The log reads taskid[0] before any call, so taskid must be non-null and hold at least
		// one element. Because DEBUG is true, an empty array throws
		// ArrayIndexOutOfBoundsException.
		if(DEBUG) Log.d(TAG, "exportAllAlarmLog(" + taskid[0] + ")");
		int res = -1;
		// When exporting everything, OnekeyDownload ignores start and endTime. Otherwise
		// SetDownload receives the range. Either branch overwrites the -1 initial value.
		if(isExportAll){
			res = mDvrNet.OnekeyDownload(4, 1, taskid);
		}else{
			res = mDvrNet.SetDownload(4, start, endTime, 1, taskid);
		}
		if(DEBUG) Log.d(TAG, "exportAllAlarmLog(void)  taskId = " + taskid[0]);
		return res;
	}

	@Override
	public int exportAllUserLog(int[] taskid,boolean isExportAll,String start,String endTime) {
		if(DEBUG) Log.d(TAG, "exportAllUserLog(" + taskid[0] + ")");
		int res = -1;
		if(isExportAll){
			res = mDvrNet.OnekeyDownload(64, 1, taskid);
		}else{
			res = mDvrNet.SetDownload(64, start, endTime, 1, taskid);
		}
		if(DEBUG) Log.d(TAG, "exportAllUserLog(void)  taskId = " + taskid[0]);
		return res;
	}

	@Override
	public int exportBlackBoxFile(int[] taskid,boolean isExportAll,int fileType,
			String start,String endTime,boolean isOptionsExport){
		int res = -1;
		if(DEBUG) Log.d(TAG, "exportBlackBoxFile(" + taskid[0] + ")");
		// Four combinations are possible: isOptionsExport picks the caller's fileType over the
		// fixed code 3102, and isExportAll picks the one-key call over the ranged call.
		if(isExportAll){
			if(isOptionsExport){
				res = mDvrNet.OnekeyDownload(fileType, 1, taskid);
			}else{
				res = mDvrNet.OnekeyDownload(3102, 1, taskid);
			}
		}else {
			if(isOptionsExport){
				res = mDvrNet.SetDownload(fileType, start, endTime, 1, taskid);
			}else {
				res = mDvrNet.SetDownload(3102, start, endTime, 1, taskid);
			}
		}
		if(DEBUG) Log.d(TAG, "exportBlackBoxFile(void)  taskId = " + taskid[0]);
		return res;
	}

	@Override
	public int exportAllDialLog(int[] taskid,boolean isExportAll, String start, String endTime) {
		if(DEBUG) Log.d(TAG, "exportAllDialLog(" + taskid[0] + ")");
		int res = -1;
		if(isExportAll){
			res = mDvrNet.OnekeyDownload(4096, 1, taskid);
		}else{
			res = mDvrNet.SetDownload(4096, start, endTime, 1, taskid);
		}
		if(DEBUG) Log.d(TAG, "exportAllDialLog(void)  taskId = " + taskid[0]);
		return res;
	}

	@Override
	public int exportParamsConfigFile(int[] taskid) {
		// The range covers the whole current day, from yyyyMMdd followed by 000000 to the same
		// date followed by 235959, so only today's data is requested.
		final String date_str = format.format(new Date());
		return mDvrNet.SetDownload(32, date_str + "000000", date_str + "235959", 1, taskid);
	}

	@Override
	public int restoreSetting() {
		return mDvrNet.SetRestoreDefault();
	}

	@Override
	public int upgradeVersion(int[] taskid) {
		// Upload calls here pass empty strings for both path arguments. The first argument differs
		// by purpose: 4 here, 1 in importParamsConfigFile and 32 in upgradeCP4.
		return mDvrNet.SetUpload(4,
				"",
				"",
				1, taskid);
	}

	@Override
	public int formatting(int StorageIndex,int Type) {
		// Both arguments are logged and then forwarded unchanged. The result code comes straight
		// from FormatStorage.
		if(DEBUG) Log.d(TAG, "FormatStorage()  storageIndex="+ StorageIndex +"  formatType="+ Type);
		return 	mDvrNet.FormatStorage(StorageIndex, Type);
	}

	@Override
	public DeviceVersionInfoEntity queryUpgradeFileVersion() {
		if(DEBUG) Log.d(TAG, "queryUpgradeVersion()");
		// The upgrade file version is parsed into the same entity type as the running device
		// version, so the two can be compared field by field.
		final String json = mDvrNet.GetUpgradeSWVersion();
		if(DEBUG) Log.d(TAG, "queryUpgradeVersion() json="+ json);
		if(DEBUG) Log.d(TAG, "queryUpgradeVersion()" + gson.fromJson(json,DeviceVersionInfoEntity.class));
		if(DEBUG) Log.d(TAG, "queryUpgradeVersion(void)");
		return gson.fromJson(json, DeviceVersionInfoEntity.class);
	}

	@Override
	public int importParamsConfigFile(int[] taskid) {
		if(DEBUG) Log.d(TAG, "importParamsConfigFile()");
		// The returned value is a result code; the task id itself lands in taskid[0].
		int result = mDvrNet.SetUpload(1,
				"",
				"",
				1, taskid);
		if(DEBUG) Log.d(TAG, "importParamsConfigFile(void) taskId="+ taskid[0]);
		return result;
	}

	@Override
	public int exportImage(int[] taskid,boolean isExportAll,String start,String endTime) {
		if(DEBUG) Log.d(TAG, "exportImage(" + start + "," + endTime + ")");
		int res = -1;
		if(isExportAll){
			res = mDvrNet.OnekeyDownload(512, 1, taskid);
		}else{
			res = mDvrNet.SetDownload(512, start, endTime, 1, taskid);
		}
		if(DEBUG) Log.d(TAG, "exportImage(void) taskId="+ taskid[0]);
		return res;
	}

	@Override
	public int exportGreenDriver(int[] taskid,boolean isExportAll,String start,String endTime) {
		if(DEBUG) Log.d(TAG, "exportGreenDriver(" + start + "," + endTime + ")");
		int res = -1;
		if(isExportAll){
			res = mDvrNet.OnekeyDownload(1024, 1, taskid);
		}else {
			res = mDvrNet.SetDownload(1024, start, endTime, 1, taskid);
		}
		if(DEBUG) Log.d(TAG, "exportGreenDriver(void) taskId="+ taskid[0]);
		return res;
	}

	@Override
	public int upgradeIPC(int ipcIndex, int[] taskId) {
		return mDvrNet.UpgradeIPCHost(16, 1, ipcIndex, taskId);
	}

	@Override
	public List<RedEVEntity> queryIPCList() {
		if(DEBUG) Log.d(TAG, "queryIPCList()");
		// This one-element array serves as an out parameter, and the call's return value is
		// ignored. If the call never writes info[0], it stays null and Gson returns a null list
		// rather than an empty one.
		final String[] info = new String[1];
		mDvrNet.GetRemoteDeviceList(info);
		final String json = info[0];
		if(DEBUG) Log.d(TAG, "queryIPCList() json="+ json);
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// RedEVEntity objects instead of generic maps.
		List<RedEVEntity> redEvList = gson.fromJson(json, new TypeToken<List<RedEVEntity>>(){}.getType());
		if(DEBUG) Log.d(TAG, "queryIPCList()" + redEvList);
		if(DEBUG) Log.d(TAG, "queryIPCList(void)");
		return redEvList;
	}
	
	@Override
	public List<IPCVersionEntity> queryIPCVersion(int ipcIndex) {
		if(DEBUG) Log.d(TAG, "queryIPCVersion("+ ipcIndex + ")");
		final String[] json = new String[1];
		mDvrNet.GetIPCVers(ipcIndex, json);
		String info = json[0];
		if(DEBUG) Log.d(TAG, "queryIPCVersion() json="+ info);
		// As with queryIPCList, a slot left unfilled yields a null list.
		List<IPCVersionEntity> list = gson.fromJson(info, new TypeToken<List<IPCVersionEntity>>(){}.getType());
		if(DEBUG) Log.d(TAG, "queryIPCVersion() " + list);
		if(DEBUG) Log.d(TAG, "queryIPCVersion(void)");
		return list;
	}

	@Override
	public int upgradeCP4(int[] taskid) {
		return  mDvrNet.SetUpload(32,
				"",
				"",
				1, taskid);
	}

	@Override
	public String queryCP4Version() {
		final String[] version = new String[1];
		// The first argument is fixed at 1. The method returns null if version[0] is not written.
		mDvrNet.GetVerByUsed(1,version);
		return version[0];
	}

	@Override
	public void stopOperationTask(int taskId) {
		mDvrNet.StopTask(taskId);
	}

	@Override
	public ServerState[] queryServerStatus() {
		return mDvrNet.GetCmsConnectStatus();
	}

	@Override
	public String[] queryIOStatusInfo() {
		// The whole array is returned, not its first element, so callers read index 0 themselves.
		String[] mIOStatusInfo = new String[1];
		mDvrNet.GetUpdateIOStatus(mIOStatusInfo);
		return mIOStatusInfo;
	}

	@Override
	public int setOBDSwitch(boolean onOBDSwitch) {
		// The same flag goes to three setters in this order. The results of the GPS and X6 calls
		// are discarded, and only SetOBDUpload's result is returned.
		mDvrNet.SetGPSUpload(onOBDSwitch);
		mDvrNet.SetX6Upload(onOBDSwitch);
		return mDvrNet.SetOBDUpload(onOBDSwitch);
	}
}

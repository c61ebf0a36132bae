/*
 * Application subclass that keeps the connected device's session state in memory: login
 * credentials, address and port, channel, Wi-Fi name and password, device types, access level,
 * record status and a CP4 upgrade task id. onCreate stores the running instance in a static field
 * so other code can reach it through newInstance. Every value is a plain unsynchronized field read
 * and written through getters and setters; each starts as null or 0 except the task id, which
 * starts as NO_TASK.
 */
package com.prirotor.mdvr.direct;

import android.app.Application;

import com.garritix.video.view.RecordStatusEntity;

public class MyApp extends Application {

	public final static boolean isAudioDev = false;
	/**
	 * Not final, so mCP4UpgradeTaskId takes whatever value NO_TASK holds when the application
	 * object is built.
	 */
	public static int NO_TASK = -1;
	private static MyApp me;
	public final static boolean isDump = false;

	private int mDeviceMainType;
	private int mDeviceSubType;
	private String userName;
	private String password;
	private String ip;
	private int port;
	private int devClass;
	private int channel;
	private String essid;
	private int auth;
	private String deviceModel;
	private String capabilities;
	private String wifipassword;
	private RecordStatusEntity recordStatusEntity;

	private int mCP4UpgradeTaskId = NO_TASK;

	/**
	 * Returns the instance saved by onCreate rather than creating one; it returns null before
	 * onCreate has run.
	 */
	public static MyApp newInstance() {
		return me;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		me = this;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getDevClass() {
		return devClass;
	}

	public void setDevClass(int devClass) {
		this.devClass = devClass;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getEssid() {
		return essid;
	}

	public void setEssid(String essid) {
		this.essid = essid;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	/**
	 * Only auth values 1 and 2 count as admin; the default 0, or 3, gives false.
	 */
	public boolean isAdmin() {
		return auth == 1
				|| auth == 2;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	public String getWifipassword() {
		return wifipassword;
	}

	public void setWifipassword(String wifipassword) {
		this.wifipassword = wifipassword;
	}

	public void setDeviceMainType(int type) {
		mDeviceMainType = type;
	}

	public int getDeviceMainType() {
		return mDeviceMainType;
	}

	public void setDeviceSubType(int type) {
		mDeviceSubType = type;
	}

	public int getDeviceSubType() {
		return mDeviceSubType;
	}

	public void setCP4UpgradeTaskId(int taskId) {
		mCP4UpgradeTaskId = taskId;
	}

	public int getCP4UpgradeTaskId() {
		return mCP4UpgradeTaskId;
	}

	public RecordStatusEntity getRecordStatusEntity() {
		return recordStatusEntity;
	}

	public void setRecordStatusEntity(RecordStatusEntity recordStatusEntity) {
		this.recordStatusEntity = recordStatusEntity;
	}

}

/*
 * Static helpers over one WifiManager, which setmWifiManager must store before any other call.
 * Every method except getSignalNumsLevel dereferences it and otherwise throws
 * NullPointerException. The fragments use startStan and getScanResults to list networks. The
 * configuration helpers build a WifiConfiguration, add it to get a network id, and then enable,
 * disable or remove that id.
 */
package com.prirotor.mdvr.direct.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * wifi工具
 * 
 */
public class WifiUitl {
	private static WifiManager mWifiManager;

	/**
	 * 需要在应用初始化时调用
	 */
	public static void setmWifiManager(WifiManager wifiManager) {
		WifiUitl.mWifiManager = wifiManager;
	}

	/**
	 * 开始扫描
	 * 
	 * @return
	 */
	public static boolean startStan() {
		// True means only that the request was accepted. The results arrive later with the
		// SCAN_RESULTS_AVAILABLE_ACTION broadcast.
		return mWifiManager.startScan();
	}

	/**
	 * 获取扫描结果
	 * 
	 * @return
	 */
	public static List<ScanResult> getScanResults() {
		List<ScanResult> srList = mWifiManager.getScanResults();
		// A null result is replaced with an empty list, so callers can loop over the return value
		// without a null check.
		if (srList == null) {
			srList = new ArrayList<ScanResult>();
		}
		return srList;
	}

	/**
	 * 打开wifi
	 */
	public static void enableWifiNetwork() {
		if (!mWifiManager.isWifiEnabled()) {
			// Turning Wi-Fi on completes asynchronously, so the radio may still be off when this
			// returns.
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * 连接
	 */
	public static boolean connect(int netId) {
		// Passing true also disables the other configured networks, so the device tries only this
		// one.
		return mWifiManager.enableNetwork(netId, true);
	}

	/**
	 * 按照ssid、password、wifi类型生成WifiConfiguration对象，用于添加网络连接
	 * 
	 * @param ssid
	 * @param password
	 * @param type
	 * @return
	 */
	public static WifiConfiguration createWifiConfiguration(String ssid, String password, WifiCipherType type) {
		WifiConfiguration wifiConfiguration = new WifiConfiguration();
		wifiConfiguration.allowedAuthAlgorithms.clear();
		wifiConfiguration.allowedGroupCiphers.clear();
		wifiConfiguration.allowedKeyManagement.clear();
		wifiConfiguration.allowedPairwiseCiphers.clear();
		wifiConfiguration.allowedProtocols.clear();

		// The platform stores ASCII SSIDs in double quotes, so "ST-01" becomes "\"ST-01\"".
		// isConfiguration compares in the same form.
		wifiConfiguration.SSID = "\"" + ssid + "\"";
		// Each cipher type fills a different set of fields. Any other value, including null,
		// returns null, which callers must check before calling addNetWork.
		if (type == WifiCipherType.WIFICIPHER_NOPASS) {
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
		} else if (type == WifiCipherType.WIFICIPHER_WEP) {
			// The quotes mark the WEP key as an ASCII string; it goes in the first key slot.
			wifiConfiguration.wepKeys[0] = "\"" + password + "\"";
			wifiConfiguration.hiddenSSID = true;
			wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == WifiCipherType.WIFICIPHER_WPA) {
			// The quotes mark the pre-shared key as a passphrase rather than a hex key.
			wifiConfiguration.preSharedKey = "\"" + password + "\"";
			wifiConfiguration.hiddenSSID = true;
			wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
		} else {
			return null;
		}

		return wifiConfiguration;
	}

	/**
	 * 添加一条Wi-Fi配置
	 * 
	 * @param wifiConfiguration
	 * @return
	 */
	public static int addNetWork(WifiConfiguration wifiConfiguration) {
		// Returns the new network id, or -1 if the platform rejects the configuration.
		return mWifiManager.addNetwork(wifiConfiguration);
	}

	/**
	 * 获取信号强度
	 * 
	 * @param rssi
	 * @param numLevels
	 * @return
	 */
	public static int getSignalNumsLevel(int rssi, int numLevels) {
		// Static and does not use the stored manager, so it works before setmWifiManager. It maps
		// rssi to a level from 0 to numLevels - 1.
		return WifiManager.calculateSignalLevel(rssi, numLevels);
	}

	/**
	 * 获取连接信息
	 * 
	 * @return
	 */
	public static WifiInfo getConntectionInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * 是否配置过的wifi连接
	 * 
	 * @param ssid
	 * @return
	 */
	public static WifiConfiguration isConfiguration(String ssid) {
		List<WifiConfiguration> wifiConfigurationsList = mWifiManager.getConfiguredNetworks();
		// The platform gives null instead of a list while Wi-Fi is off.
		if (wifiConfigurationsList == null) {
			return null;
		}
		for (WifiConfiguration wifiConfiguration : wifiConfigurationsList) {
			// /双引号！
			if (wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
				return wifiConfiguration;
			}
		}
		return null;

	}

	/**
	 * 删除一条Wi-Fi配置信息
	 * 
	 * @param netId
	 * @return
	 */
	public static boolean removeConfiguration(int netId) {
		return mWifiManager.removeNetwork(netId);
	}

	/**
	 * 保存网络信息
	 * 
	 * @return
	 */
	public static boolean saveConfiguration() {
		// Persists the configured-network changes made through addNetWork and removeConfiguration.
		return mWifiManager.saveConfiguration();
	}

	/**
	 * 断开WIFI
	 * 
	 * @return
	 */
	public static boolean disconnect() {
		return mWifiManager.disconnect();
	}

	/**
	 * 禁用指定的Wi-Fi网络
	 */
	public static boolean disableNetwork(int netId) {
		return mWifiManager.disableNetwork(netId);
	}

	/**
	 * 获取mac地址
	 * 
	 * @return
	 */
	public static String getMac() {
		return mWifiManager.getConnectionInfo().getMacAddress();
	}

	/**
	 * 重新连接
	 * 
	 * @return
	 */
	public static boolean reconnect() {
		return mWifiManager.reconnect();
	}

	/**
	 * 获取当前网关地址
	 * 
	 * @return
	 */
	public static String getGateway() {
		InetAddress inetAddress = NetworkUtils.intToInetAddress(mWifiManager.getDhcpInfo().gateway);
		// The DHCP gateway arrives as an int, and NetworkUtils converts it to an address. A null
		// result gives an empty string instead of null.
		return inetAddress == null ? "" : inetAddress.getHostAddress();
	}

	/**
	 * wifi密码类型
	 */
	public enum WifiCipherType {
		/**
		 * Selects the branch in createWifiConfiguration: WEP key, WPA pre-shared key, or open
		 * network.
		 */
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
	}

}

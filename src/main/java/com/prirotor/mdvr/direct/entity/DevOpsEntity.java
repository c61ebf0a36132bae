/*
 * Gson maps each top-level key to its own status class; 3G and 4G share one class because both
 * carry the same fields. Every getter returns null when its key is absent, so check the result
 * before reading a module's fields.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GetYunweiInfo(1, 0): module status of 3G, 4G, Wi-Fi, GPS and BeiDou. A missing
 * object means the module is absent.
 */
public class DevOpsEntity {
	@SerializedName("3G")
	private ThreeGEntity threeGEntity;
	/**
	 * Same type as 3G, parsed from the 4G key.
	 */
	@SerializedName("4G")
	private ThreeGEntity fourGEntity;
	@SerializedName("WIFI")
	private WifiStateEntity wifiStateEntity;
	@SerializedName("GPS")
	private GpsStateEntity gpsStateEntity;
	@SerializedName("BD")
	private BDStateEntity bdStateEntity;
	public ThreeGEntity getThreeGEntity() {
		return threeGEntity;
	}
	public ThreeGEntity get4GEntity() {
		return fourGEntity;
	}
	public WifiStateEntity getWifiStateEntity() {
		return wifiStateEntity;
	}
	public GpsStateEntity getGpsStateEntity() {
		return gpsStateEntity;
	}
	public BDStateEntity getBDStateEntity() {
		return bdStateEntity;
	}
	@Override
	public String toString() {
		return "DevOpsEntity [threeGEntity=" + threeGEntity + ", fourGEntity=" + fourGEntity + ", wifiStateEntity="
				+ wifiStateEntity + ", gpsStateEntity=" + gpsStateEntity + ", bdStateEntity=" + bdStateEntity + "]";
	}
}

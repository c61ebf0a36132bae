/*
 * Read-only Gson model; a missing MS key reads as 0, the same as a module reported absent.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Wi-Fi module status: MS (0 absent, 1 present, 2 off) and SL signal level 1..5.
 */
public class WifiStateEntity {
	@SerializedName("MS")
	private int ms;
	@SerializedName("SL")
	private int sl;
	public int getMs() {
		return ms;
	}
	public int getSl() {
		return sl;
	}
	@Override
	public String toString() {
		return "WifiStateEntity [ms=" + ms + ", sl=" + sl + "]";
	}
}

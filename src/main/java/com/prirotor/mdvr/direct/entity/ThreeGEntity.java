/*
 * Gson model shared by the 3G and 4G keys of the module status reply, holding integer codes and
 * two text identities, all read-only after parsing. Missing integer keys read as 0 and missing
 * strings as null. An ST of 0, which is neither 1 nor 2, therefore marks a reply without that
 * field.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 3G or 4G module status: ST module (1 present, 2 absent), NT network type, SS SIM card status,
 * IMEI, SIM (IMSI), DS dial status, SI signal level 1..5, NM net mode.
 */
public class ThreeGEntity {
	@SerializedName("ST")
	private int st;
	@SerializedName("NT")
	private int nt;
	@SerializedName("SS")
	private int simCardStatus;
	@SerializedName("IMEI")
	private String imei;
	@SerializedName("SIM")
	private String sim;
	@SerializedName("DS")
	private int dialStatus;
	@SerializedName("SI")
	private int si;
	@SerializedName("NM")
	private int nm;
	public int getSt() {
		return st;
	}
	public int getNt() {
		return nt;
	}
	public int getSimCardStatus() {
		return simCardStatus;
	}
	public String getImei() {
		return imei;
	}
	public String getSim() {
		return sim;
	}
	public int getDialStatus() {
		return dialStatus;
	}
	public int getSi() {
		return si;
	}
	public int getNm() {
		return nm;
	}
	@Override
	public String toString() {
		return "ThreeGEntity [st=" + st + ", nt=" + nt + ", simCardStatus=" + simCardStatus + ", imei=" + imei
				+ ", sim=" + sim + ", dialStatus=" + dialStatus + ", si=" + si + ", nm=" + nm + "]";
	}
}

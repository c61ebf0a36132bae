/*
 * Single-field Gson model; getVersion returns null, not an empty string, when the VERSION key is
 * missing.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Version of one IP camera, as GetIPCVers lists it.
 */
public class IPCVersionEntity {
	@SerializedName("VERSION")
	private String version;
	public String getVersion() {
		return version;
	}
	@Override
	public String toString() {
		return "IPCVersionEntity [version=" + version + "]";
	}
}

/*
 * Gson model of one remote device slot, with EN and LOCK as ints and ID as text.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One slot of the recorder's remote device (IP camera) list, list index = channel. Parsed from
 * GetRemoteDeviceList and from the settings page, and written back to that page as JSON.
 */
public class RedEVEntity {
	@SerializedName("EN")
	private int en;
	@SerializedName("LOCK")
	private int lock;
	/**
	 * Gson builds through the public no-arg constructor, so this default survives when ID is
	 * absent and getId returns an empty string instead of null.
	 */
	@SerializedName("ID")
	private String id = "";
	public RedEVEntity() {
	}
	public int getEn() {
		return en;
	}
	public int getLock() {
		return lock;
	}
	public String getId() {
		return id;
	}
	@Override
	public String toString() {
		return "RedEVEntity [en=" + en + ", lock=" + lock + ", id=" + id + "]";
	}
}

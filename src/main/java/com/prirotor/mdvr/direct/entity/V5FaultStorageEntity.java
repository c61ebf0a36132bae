/*
 * Public int fields filled by Gson; a missing key reads as 0, which for TYPE looks the same as a
 * hard disk.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Storage unit of a fault: INDEX (0..15) and TYPE (0 hard disk, 1 flash card, 2 SD card).
 */
public class V5FaultStorageEntity {
	@SerializedName("INDEX")
	public int index;
	@SerializedName("TYPE")
	public int type;
	@Override
	public String toString() {
		return "V5FaultStorageEntity [index=" + index + ", type=" + type + "]";
	}
}

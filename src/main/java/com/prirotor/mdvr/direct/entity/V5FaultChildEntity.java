/*
 * Public fields filled by Gson; a reply may carry either part or both, and a missing part stays
 * null, so check each before use.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Detail of a fault: the channels (CH) or the storage units (STORAGE) it concerns.
 */
public class V5FaultChildEntity {
	@SerializedName("CH")
	public V5FaultChannelEntity v5FaultChannelEntity;
	@SerializedName("STORAGE")
	public V5FaultStorageEntity[] v5FaultStorageEntityArray;
	@Override
	public String toString() {
		return "V5FaultChildEntity [v5FaultChannelEntity=" + v5FaultChannelEntity + ", v5FaultStorageEntityArray="
				+ Arrays.toString(v5FaultStorageEntityArray) + "]";
	}
}

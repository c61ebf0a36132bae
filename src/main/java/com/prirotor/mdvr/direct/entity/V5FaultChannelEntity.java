/*
 * Public fields filled by Gson; for example, MASK 0x0F with BIT 0x05 leaves bits 0 and 2 set, so
 * channels 0 and 2.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Channels of a fault: the affected channels are the set bits of MASK & BIT.
 */
public class V5FaultChannelEntity {
	@SerializedName("MASK")
	public int channelMask;
	@SerializedName("BIT")
	public int channelBit;
	@Override
	public String toString() {
		return "V5FaultChannelEntity [channelMask=" + channelMask + ", channelBit=" + channelBit + "]";
	}
}

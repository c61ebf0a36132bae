/*
 * Gson model with public fields; faultId reads 0 when ID is missing, and v5FaultChildEntity is
 * null when a fault has no CHILD.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One fault: ID (1..8; 1 and 2 are GPS faults) and the optional CHILD detail.
 */
public class V5FaultEntity {
	@SerializedName("ID")
	public int faultId;
	@SerializedName("CHILD")
	public V5FaultChildEntity v5FaultChildEntity;
	@Override
	public String toString() {
		return "V5FaultEntity [faultId=" + faultId + ", v5FaultChildEntity=" + v5FaultChildEntity + "]";
	}
}

/*
 * Wraps the FAULT array, which is null rather than empty when the key is absent; toString prints
 * it element by element.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Reply of GetYunweiInfo(0, 0) (current faults) and GetYunweiInfo(0, 1) (history): FAULT list.
 */
public class V5FaultReportEntity {
	@SerializedName("FAULT")
	public V5FaultEntity[] v5FaultArray;
	@Override
	public String toString() {
		return "V5FaultReportEntity [v5FaultArray=" + Arrays.toString(v5FaultArray) + "]";
	}
}

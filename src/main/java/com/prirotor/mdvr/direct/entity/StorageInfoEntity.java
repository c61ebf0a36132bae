/*
 * Gson model whose arrays are read in parallel: element i of each array describes storage unit i,
 * and COUNT says how many units there are. A size is read with its unit, so TOTAL 1.5 with UNIT 3
 * means 1.5 GB. The getters return the held arrays themselves, so a caller's changes show up here,
 * and any array is null when its key is missing.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Reply of GetStorageInfo: COUNT storage units and parallel arrays, one element per unit. Type 0
 * hard disk, 1 USB/flash (export target), 2 SD card; status 0 means absent; sizes are in UNIT
 * (0 B, 1 KB, 2 MB, 3 GB, 4 TB).
 */
public class StorageInfoEntity {
	@SerializedName("COUNT")
	private int count;
	@SerializedName("TYPE")
	private int[] type;
	@SerializedName("INDEX")
	private int[] index;
	@SerializedName("STATUS")
	private int[] status;
	@SerializedName("POSITION")
	private int[] position;
	@SerializedName("TOTAL")
	private double[] totalSize;
	/**
	 * Space left, in the same unit as TOTAL.
	 */
	@SerializedName("LAST")
	private double[] lastSize;
	@SerializedName("UNIT")
	private int[] unit;
	public int getStrorageCount() {
		return count;
	}
	public int[] getStorageType() {
		return type;
	}
	public int[] getStrorageIndex() {
		return index;
	}
	public int[] getStorageStatus() {
		return status;
	}
	public int[] getStoragePosition() {
		return position;
	}
	public double[] getStorageTotalSize() {
		return totalSize;
	}
	public double[] getStorageLastSize() {
		return lastSize;
	}
	public int[] getStorageUnit() {
		return unit;
	}
	@Override
	public String toString() {
		return "StorageInfoEntity [count=" + count + ", type=" + Arrays.toString(type) + ", index="
				+ Arrays.toString(index) + ", status=" + Arrays.toString(status) + ", position="
				+ Arrays.toString(position) + ", totalSize=" + Arrays.toString(totalSize) + ", lastSize="
				+ Arrays.toString(lastSize) + ", unit=" + Arrays.toString(unit) + "]";
	}
}

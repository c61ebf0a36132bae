/*
 * Gson target holding four ints mapped from the JSON keys RES, MT, ST and REV; it has getters
 * only, plus a toString that lists all four.
 */
package com.garritix.video.view;

import com.google.gson.annotations.SerializedName;

public class RecordStatusEntity {
	@SerializedName("RES")
	private int res;
	@SerializedName("MT")
	private int mt;
	@SerializedName("ST")
	private int st;
	@SerializedName("REV")
	private int rev;
	public int getRev() {
		return rev;
	}
	public int getRes() {
		return res;
	}
	public int getMt() {
		return mt;
	}
	public int getSt() {
		return st;
	}
	@Override
	public String toString() {
		return "RecordStatusEntity [rev=" + rev + ", res=" + res + ", mt=" + mt + ", st=" + st + "]";
	}
	
	
}

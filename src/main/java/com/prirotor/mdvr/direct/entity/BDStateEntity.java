/*
 * Gson fills the three ints from keys S, SI and N; absent keys leave 0, and with only getters the
 * object is read-only after parsing.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * BeiDou module status: S (2 signal normal, 3 signal invalid, else absent), SI signal level, N
 * satellite count.
 */
public class BDStateEntity {
	@SerializedName("S")
	private int s;
	@SerializedName("SI")
	private int si;
	@SerializedName("N")
	private int n;
	public int getS() {
		return s;
	}
	public int getSi() {
		return si;
	}
	public int getN() {
		return n;
	}
	@Override
	public String toString() {
		return "BDStateEntity [s=" + s + ", si=" + si + ", n=" + n + "]";
	}
}

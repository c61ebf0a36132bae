/*
 * Pairs each live-view mode with a fixed int code, 0 or 1, which get returns; VideoLayout passes
 * GROUP with alarm updates.
 */
package com.garritix.video.view;

/**
 * Live view mode: one channel per page or a group of channels per page.
 */
public enum VideoFrameType {
	SINGLE(0),//单画面
	GROUP(1);//多画面
	private int type;
	private VideoFrameType(int type) {
		this.type = type;
	}
	/**
	 * Code stored in fragment arguments for this mode.
	 */
	public int get() {
		return type;
	}
}

/*
 * Maps each touch mode of the video grid to a stable int, so a plain int field can hold the mode.
 */
package com.prirotor.mdvr.direct.common;

/**
 * Touch mode of the live video grid. NOTHING is 0, the value the mode field starts with.
 */
public enum EventMode {
	NOTHING(0),//空闲
	DRAG(1),//长按拖动画面
	ZOOM(2);//双指缩放
	private int mode;
	private EventMode(int mode) {
		this.mode = mode;
	}
	/**
	 * Number stored in the view's mode field for this mode.
	 */
	public int mode() {
		return mode;
	}
}

/*
 * Extends VideoView with a camera flag that the grid sets and reads, and with a switch that fades
 * the label paint shared by all label texts.
 */
package com.garritix.video.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * One cell of IPCVideoLayout. isIPC tells whether the cell shows a bound IP camera (its tag then
 * holds the camera's original channel). The floating copy dragged during a swap hides its channel
 * label.
 */
public class IPCVideoView extends VideoView {
	private boolean isIPC;

	public IPCVideoView(Context context) {
		super(context);
	}

	public IPCVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IPCVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isIPC() {
		return isIPC;
	}

	public void setIPC(boolean isIPC) {
		this.isIPC = isIPC;
	}

	/**
	 * Shows or hides the channel label (and the other label texts drawn with the same paint).
	 */
	public void setShowChannel(boolean isShowChannel) {
		// Restoring takes the alpha from the label colour, so a colour with its own transparency
		// comes back as it was; 0 hides the texts without changing the colour, and postInvalidate
		// lets this run off the UI thread.
		getmLabelTextPaint().setAlpha(isShowChannel ? Color.alpha(getmLabelTextColor()) : 0);
		postInvalidate();
	}
}

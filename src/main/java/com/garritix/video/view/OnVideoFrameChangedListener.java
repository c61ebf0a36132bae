/*
 * Single-method callback that receives a channel and a VideoFrameType.
 */
package com.garritix.video.view;

public interface OnVideoFrameChangedListener {
	public void onVideoFrameChangedListener(int channel,VideoFrameType videoFrameType);
}

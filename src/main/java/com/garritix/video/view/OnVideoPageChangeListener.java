/*
 * Single-method callback that receives a reference VideoFrameType and a new page.
 */
package com.garritix.video.view;

public interface OnVideoPageChangeListener {
	public void onVideoPageChangeListener(VideoFrameType referVideoFrameType,int newPage);
}

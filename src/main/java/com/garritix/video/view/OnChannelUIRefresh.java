/*
 * Single-method callback that receives a channel number.
 */
package com.garritix.video.view;

public interface OnChannelUIRefresh {
	public void onChannelUIRefresh(int channel);
}

/*
 * Keeps one static, synchronized map from channel number to the last LittleBitmap written for it.
 * A write replaces the channel's previous entry, and a read returns that stored object itself.
 */
package com.garritix.video.view;

import android.util.Log;

import com.garritix.video.view.VideoView.LittleBitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 实时预览Bitmap Cache管理
 * Keeps the last frame of each live channel so a page can redraw it when it comes back. Shared
 * by the whole process; playback has its own PlaybackBitmapCache.
 */
public class BitmapCache {
	private static final boolean DEBUG = true;
	private static final String TAG = "BitmapCache";

	/**
	 * 存放Bitmap Cache Map
	 */
	private static Map<Integer, LittleBitmap> mBitmapDataMap = Collections.synchronizedMap(new HashMap<Integer, LittleBitmap>());

	/**
	 * 添加绘制缓存数据
	 * 
	 * @param channel 视频通道号
	 * @param littleBitmap 缓存数据
	 */
	public static void wirteBitmap(int channel, LittleBitmap littleBitmap) {
		// Logs every call, including writes that are then dropped.
		if (DEBUG) {
			Log.d(TAG, "wirteBitmap(" + channel + "," + littleBitmap + ") ");
		}
		// A null bitmap or one without data keeps the channel's previous entry.
		if (littleBitmap != null && littleBitmap.getData() != null) {
			mBitmapDataMap.put(channel, littleBitmap);
		}
	}

	/**
	 * 根据视频通道号来查询缓存数据
	 * 
	 * @param channel 视频通道号
	 * @return 缓存数据, null when nothing is cached for the channel
	 */
	public static LittleBitmap readBitmap(int channel) {
		// The channel is boxed to an Integer key, the same way wirteBitmap stores it.
		return mBitmapDataMap.get(channel);
	}

	/**
	 * 清空缓存
	 */
	public static void removeAllBitmap() {
		// Empties every channel; readBitmap then returns null for each of them until new frames
		// are written.
		mBitmapDataMap.clear();
	}
}

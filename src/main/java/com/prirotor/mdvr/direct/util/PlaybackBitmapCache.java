/*
 * Keeps one LittleBitmap per video channel for playback in a process-wide synchronized map. Each
 * write replaces the channel's previous entry, reads return the latest entry or null, and
 * removeAllBitmap empties the map.
 */
package com.prirotor.mdvr.direct.util;

import android.util.Log;

import com.garritix.video.view.VideoView.LittleBitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 回放Bitmap Cache管理
 * 
 */
public class PlaybackBitmapCache {
	private static final boolean DEBUG = true;
	private static final String TAG = "PlaybackBitmapCache";

	/**
	 * 存放Bitmap Cache Map
	 */
	public static Map<Integer, LittleBitmap> mBitmapDataMap = Collections.synchronizedMap(new HashMap<Integer, LittleBitmap>());

	/**
	 * 添加绘制缓存数据
	 * 
	 * @param channel 视频通道号
	 * @param littleBitmap 缓存数据
	 */
	public static void wirteBitmap(int channel, LittleBitmap littleBitmap) {
		if (DEBUG) {
			Log.d(TAG, "wirteBitmap(" + channel + "," + littleBitmap + ") ");
		}
		// A null bitmap, or one without data, is ignored and leaves the channel's previous entry
		// in place. For example, writing an empty bitmap to channel 2 keeps whatever channel 2
		// already held.
		if (littleBitmap != null && littleBitmap.getData() != null) {
			mBitmapDataMap.put(channel, littleBitmap);
		}
	}

	/**
	 * 根据视频通道号来查询缓存数据
	 * 
	 * @param channel 视频通道号
	 * @return 缓存数据
	 */
	public static LittleBitmap readBitmap(int channel) {
		if (DEBUG) {
			// The debug line does its own lookup, so with logging on each read queries the map
			// twice.
			Log.d(TAG, "readBitmap(" + channel + ") " + mBitmapDataMap.get(channel));
		}
		return mBitmapDataMap.get(channel);
	}

	/**
	 * 清空缓存
	 */
	public static void removeAllBitmap() {
		mBitmapDataMap.clear();
	}
}

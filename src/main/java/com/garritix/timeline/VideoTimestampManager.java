/*
 * newInstance is synchronized and creates the instance lazily on the first call. set and get are
 * not synchronized, so callers on different threads share one unguarded field. Readers see
 * whatever map set last stored, including later changes the caller makes to that map.
 */
package com.garritix.timeline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the per-channel file ranges of the day the timeline last loaded, so the linked playback
 * screen can read them. newInstance always returns the same shared object.
 */
public class VideoTimestampManager {

	private Map<Integer, List<Timestamp>> mTimestampMap;
	/**
	 * Created on the first newInstance call and kept for the process lifetime.
	 */
	private static VideoTimestampManager mVideoTimestampManager;

	private VideoTimestampManager() {
		mTimestampMap = new HashMap<Integer, List<Timestamp>>();
	}

	public static synchronized VideoTimestampManager newInstance() {
		if (mVideoTimestampManager == null) {
			mVideoTimestampManager = new VideoTimestampManager();
		}
		return mVideoTimestampManager;
	}

	/**
	 * Replaces the ranges with those of a newly loaded day. null leaves an empty map.
	 */
	public void set(Map<Integer, List<Timestamp>> map) {
		// The given map is stored as is, so later changes by the caller show through get.
		mTimestampMap = map != null ? map : new HashMap<Integer, List<Timestamp>>();
	}

	/**
	 * Never null. Returns the live map, not a copy.
	 */
	public Map<Integer, List<Timestamp>> get() {
		return mTimestampMap;
	}
}

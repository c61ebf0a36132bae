/*
 * Wraps the recorder calls for a channel's colour values. getParams packs the five values, the
 * channel and the result code into a map; setParams passes its arguments straight through. Both
 * rely on mDvrNet and the key names from IVideoParamsBiz.
 */
package com.prirotor.mdvr.direct.biz;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Color parameters of a live channel, read from and written to the recorder. Stateless: every
 * call asks the recorder, so it may run on any worker thread.
 */
public class VideoParamsImpl implements IVideoParamsBiz {

	private static final boolean DEBUG = true;
	private static final String TAG = "VideoParamsImpl";

	public VideoParamsImpl() {

	}

	/**
	 * Every key of the interface is present and non-null. On failure the five values are 0 and
	 * RESULT holds the error code (0 = success).
	 */
	@Override
	public Map<String, Integer> getParams(int channel) {
		if (DEBUG) Log.d(TAG, "getParams(" + channel + ")");
		// luminance, contrast, saturation, shape(acutance), chroma
		int[] values = new int[5];
		// The five values are read from the array passed in, after the call returns.
		int result = mDvrNet.GetVideoColor(channel, values);
		if (result != 0) {
			// A fresh array drops anything the failed call may have written, so the map holds 0
			// for all five values.
			values = new int[5];
		}
		Map<String, Integer> params = new HashMap<String, Integer>();
		params.put(CHANNEL, channel);
		params.put(RESULT, result);
		params.put(LUMINANCE, values[0]);
		params.put(CONTRAST, values[1]);
		params.put(SATURATION, values[2]);
		params.put(ACUTACE, values[3]);
		params.put(CHROMA, values[4]);
		if (DEBUG) Log.d(TAG, "getParams(void) " + params);
		return params;
	}

	/**
	 * -1 leaves that value as it is on the recorder.
	 */
	@Override
	public int setParams(int channel, int luminance, int contrast, int saturation,
			int shape, int chroma) {
		if (DEBUG) Log.d(TAG, "setParams(" + channel + "," + luminance + "," + contrast + ","
				+ saturation + "," + shape + "," + chroma + ")");
		// Nothing is checked or clamped here; the range of each value is left to the recorder.
		int result = mDvrNet.SetVideoColor(channel, luminance, contrast, saturation, shape, chroma);
		if (DEBUG) Log.d(TAG, "setParams(void) result=" + result);
		return result;
	}
}

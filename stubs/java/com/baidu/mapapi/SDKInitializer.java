/*
 * Stand-in for the map SDK's com.baidu.mapapi.SDKInitializer (outside library, not available here).
 * The real class loads the native map engine; this plain stand-in has nothing to load.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	/**
	 * Called before a map view is inflated. The application context is not kept.
	 */
	public static void initialize(Context context) {
	}
}

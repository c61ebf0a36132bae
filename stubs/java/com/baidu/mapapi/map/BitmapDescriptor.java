/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.BitmapDescriptor (outside library, not available
 * here): the icon of a marker, named by a drawable resource id.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int mResourceId;
	private boolean mRecycled;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	/**
	 * Frees the icon; a recycled descriptor is not drawn any more.
	 */
	public void recycle() {
		// Just a flag; the SDK frees its bitmap.
		mRecycled = true;
	}
}

/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.Overlay (outside library, not available here):
 * something drawn on the map, as returned by BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

public class Overlay {

	BaiduMap mMap;

	Overlay() {
	}

	/**
	 * Takes the overlay off the map it was added to.
	 */
	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
			mMap = null;
		}
	}
}

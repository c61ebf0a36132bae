/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.BaiduMap (outside library, not available here):
 * the map controller of a MapView. It keeps the overlays added and the centre; it draws nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private LatLng mCenter;

	BaiduMap() {
	}

	/**
	 * Adds an overlay; marker options give a Marker.
	 */
	public synchronized Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			return null;
		}
		Overlay overlay = options.createOverlay();
		mOverlays.add(overlay);
		return overlay;
	}

	/**
	 * This only stores the target as the centre; the SDK animates the shown map to it.
	 */
	public synchronized void animateMapStatus(MapStatusUpdate update) {
		if (update != null && update.mTarget != null) {
			mCenter = update.mTarget;
		}
	}
}

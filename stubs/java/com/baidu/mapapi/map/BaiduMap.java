/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.BaiduMap (outside library, not available here):
 * the map controller of a MapView. It keeps the overlays added and the centre; it draws nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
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
		overlay.mMap = this;
		mOverlays.add(overlay);
		return overlay;
	}

	synchronized void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	/**
	 * The overlays added and not removed, in the order they were added.
	 */
	public synchronized List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(mOverlays));
	}

	public synchronized void clear() {
		mOverlays.clear();
	}

	public synchronized void animateMapStatus(MapStatusUpdate update) {
		if (update != null && update.mTarget != null) {
			mCenter = update.mTarget;
		}
	}

	/**
	 * The centre set by the last animateMapStatus, or null.
	 */
	public synchronized LatLng getCenter() {
		return mCenter;
	}
}

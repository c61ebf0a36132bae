/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.PolylineOptions (outside library, not available
 * here): builder of a Polyline.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

	private List<LatLng> mPoints;

	public PolylineOptions() {
	}

	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Polyline(mPoints != null ? mPoints : new ArrayList<LatLng>());
	}
}

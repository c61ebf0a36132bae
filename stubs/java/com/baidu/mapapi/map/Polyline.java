/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.Polyline (outside library, not available here):
 * a line through a list of points.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {

	private final List<LatLng> mPoints;

	Polyline(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
	}
}

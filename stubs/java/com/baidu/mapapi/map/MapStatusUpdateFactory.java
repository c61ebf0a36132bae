/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.MapStatusUpdateFactory (outside library, not
 * available here).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	/**
	 * Moves the map's centre to the given point.
	 */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng);
	}
}

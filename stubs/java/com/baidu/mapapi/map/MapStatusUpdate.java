/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.MapStatusUpdate (outside library, not available
 * here): a change of the map's view, here only a new centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng mTarget;

	MapStatusUpdate(LatLng target) {
		mTarget = target;
	}
}

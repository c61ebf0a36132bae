/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory (outside library, not
 * available here).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}

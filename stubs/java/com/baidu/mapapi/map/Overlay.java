/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.Overlay (outside library, not available here):
 * something drawn on the map, as returned by BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

public class Overlay {

	Overlay() {
	}
}

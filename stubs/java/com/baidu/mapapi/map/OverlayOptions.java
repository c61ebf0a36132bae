/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.OverlayOptions (outside library, not available
 * here): the description of an overlay, turned into one by BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}

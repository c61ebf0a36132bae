/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.Marker (outside library, not available here):
 * a point overlay with an icon, a position and a rotation.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private float mRotate;

	Marker(LatLng position, BitmapDescriptor icon) {
		mPosition = position;
		mIcon = icon;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	/**
	 * Rotation of the icon in degrees.
	 */
	public void setRotate(float rotate) {
		mRotate = rotate;
	}
}

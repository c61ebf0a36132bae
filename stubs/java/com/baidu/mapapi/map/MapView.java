/*
 * Stand-in for the map SDK's com.baidu.mapapi.map.MapView (outside library, not available here).
 * A map is a renderer: this plain view shows an empty grey area and hands out its BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private BaiduMap mMap = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
	}

	/**
	 * The map of this view; null after onDestroy.
	 */
	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * Both are empty here; the SDK's view pauses and resumes its map rendering.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		mMap = null;
	}
}

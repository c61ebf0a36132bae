/*
 * Fragment base type in which every listener callback and setter has an empty body. A subclass
 * overrides only the calls it handles. A caller holding this type can invoke any of these methods
 * without a cast, and on the base class each call does nothing.
 */
package com.prirotor.videopreview.equipment;

import android.support.v4.app.Fragment;

import com.dvr.avstream.RealPlayInterface;
import com.garritix.video.view.IndicatorViewPager;
import com.garritix.video.view.OnChannelUIRefresh;
import com.garritix.video.view.OnVideoPageChangeListener;
import com.garritix.video.view.VideoView;
import com.garritix.video.view.VideoViewPager;

public class BaseFragmentgGroupViewPager extends Fragment implements VideoView.OnVideoFrameFocusListener,
		VideoView.OnVideoFrameDoubleTapListener, RealPlayInterface, OnChannelUIRefresh,VideoView.OnVideoPreviewRevAlarmListener,VideoViewPager.VideoPagerGestureListener{

	@Override
	public void onVideoFrameFocusListener(int channel) {
		
	}

	@Override
	public void onVideoFrameDoubleTapListener(int channel) {
		
	}

	@Override
	public void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height) {
		
	}

	/**
	 * Overridden in FragmentgGroupViewPager_04_862, which keeps the fragment that receives focus
	 * and double-tap events forwarded from its pages.
	 */
	public void setmParentFragment(Fragment mParentFragment){
		
	}
	
	public void setOnVideoPageChangeListener(OnVideoPageChangeListener onVideoPageChangeListener){
		
	}
	
	public void setIndicatorViewPager(IndicatorViewPager mInvicatorViewPager){
		
	}

	@Override
	public void onChannelUIRefresh(int channel) {
		
	}
	
	public void setCheckedChannelFrameColor(int channel){
		
	}
	
	public void restoreCheckedChannelFrameColor(int channel){
		
	}

	@Override
	public void onVideoPreviewRevAlarmListener(int revMainStatus,
			int revSubStatus, int revMainType, int revSubType) {
		
	}

	/**
	 * FragmentgGroupViewPager_04_862 overrides neither this method nor onGesture, so on that class
	 * both calls stay no-ops and unableScreenX goes unused.
	 */
	public void setVideoPagerGestureListener(VideoViewPager.VideoPagerGestureListener mVideoPagerGestureListener,int unableScreenX) {
		
	}

	@Override
	public void onGesture(int gesture) {
		
	}
}

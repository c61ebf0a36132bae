/*
 * Redeclares the three ViewPager.OnPageChangeListener callbacks with their own parameter names,
 * adding no new methods.
 */
package com.garritix.video.view;

import android.support.v4.view.ViewPager;

public interface MyOnPageChangeListener extends ViewPager.OnPageChangeListener {
	/**
	 * viewpager滑动监听
	 */
	public void onPageScrolled(int page, float percent, int offset);

	/**
	 * viewpager选择页面时执行
	 */
	public void onPageSelected(int i);

	/**
	 * viewpager滑动状态监听
	 */
	public void onPageScrollStateChanged(int state);

}

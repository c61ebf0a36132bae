/*
 * Callbacks a page indicator gets from a ViewPager, covering scroll, selection and scroll state,
 * plus a setter that binds the pager.
 */
package com.garritix.video.view;

import android.support.v4.view.ViewPager;

public interface IndicatorViewPager {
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

	public void setIndicatorViewPager(ViewPager viewPager);
}

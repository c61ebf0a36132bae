/*
 * ViewPager calls transformPage for each page with its offset from the current page, and the
 * branches set alpha, translation and scale for that offset.
 */
package com.garritix.video.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 基于ViewPager翻页过渡效果: the page leaving to the left slides normally; the page leaving to
 * the right stays in place, fades out and shrinks to 75%, so it seems to fall back behind.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1) { // [-Infinity,-1)
			// 完全不可见区域
			view.setAlpha(0);
		} else if (position <= 0) { // [-1,0]
			// Default slide to the left.
			view.setAlpha(1);
			// Resets what an earlier pass through the (0,1] branch may have left on the same view.
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) { // (0,1]
			// Fade out.
			view.setAlpha(1 - position);
			// Cancels the pager's own slide.
			view.setTranslationX(pageWidth * -position);
			// Scale down, between MIN_SCALE and 1.
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			// For position 0.5 the factor is 0.75 + 0.25 * 0.5 = 0.875; at position 1 it reaches
			// MIN_SCALE.
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		} else { // (1,+Infinity]
			view.setAlpha(0);
		}
	}
}

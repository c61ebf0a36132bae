/*
 * ViewPager transformer that swings pages about a pivot below their bottom edge instead of sliding
 * them. Pages in [-1,1] are held in place, rotated in proportion to position and faded, and pages
 * farther out are hidden.
 */
package com.garritix.video.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 基于ViewPager翻页过渡效果
 */
public class RotationPageTransformer implements ViewPager.PageTransformer{
	private int degrees; // 头尾页的角度
    private float distanceToCentreFactor; // 距旋转中心的距离因子
    private float minAlpha; // 最小透明度
    
    public RotationPageTransformer(int rotation) {
        this(rotation, 0.7f);
    }
    
    public RotationPageTransformer(int rotation, float minAlpha) {
        this.degrees = rotation;
        // rotation / 2 is integer division, so 15 gives 7 degrees, tan 0.1228, halved to 0.0614;
        // on a page 1080 px wide, this puts the pivot 66 px below the bottom.
        this.distanceToCentreFactor = (float) Math.tan(Math.toRadians(rotation / 2)) / 2;
        this.minAlpha = minAlpha;
    }
	@Override
	public void transformPage(View view, float position) {
		int width = view.getWidth();
        int height = view.getHeight();
        view.setPivotX(width / 2.0f); // 设置旋转中心坐标
        view.setPivotY(height + width * distanceToCentreFactor);
         
        if (position < -1) { // [-Infinity, -1)
            
            view.setRotation(0); // 完全不可见区域
            view.setAlpha(0);
            
        } else if (position <= 1) { // [-1,1]
            
            view.setTranslationX(-position * width); // 区域内平移
            view.setRotation(degrees * position); // 旋转
            view.setAlpha(Math.max(minAlpha, 1 - Math.abs(position) / 3)); // 透明度
            
        } else { // (1, +Infinity]
            
            view.setRotation(0); // 完全不可见区域
            view.setAlpha(0);
        }
	}
	
}

/*
 * Sizes an overlay to the largest 16:9 box that fits its measure spec and pins its first child to
 * its bottom-right corner. The fit uses LiveVideoView.ratio. An unspecified spec counts as 200
 * pixels, so a fully unconstrained overlay is 200x112.
 */
package com.prirotor.mdvr.direct.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class OverLayerLiveVideoRelativeLayout extends RelativeLayout {

	private static final String TAG = OverLayerLiveVideoRelativeLayout.class.getSimpleName();
	
	private int width;
	
	private int height;
	
	private int videoWidth;
	
	private int videoHeight;

	public OverLayerLiveVideoRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public OverLayerLiveVideoRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverLayerLiveVideoRelativeLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//得到窗体的宽度
		int screenWidth = measure(widthMeasureSpec);
		//得到窗体的高度
		int screenHeight = measure(heightMeasureSpec);
		//计算屏幕的实际宽高
		float aspectRatio = (float) screenWidth / screenHeight;
		// Example: a 1920x1200 spec gives 1.6 < 1.78, so the box is 1920x1080; a 2400x1000 spec
		// gives 1777x1000.
		if( aspectRatio > LiveVideoView.ratio) {
			//按照16比9屏幕来计算合适的宽高
			//按照高度来决定宽度
			videoWidth = (int) (screenHeight * LiveVideoView.ratio);
			videoHeight = screenHeight;
		} else if( aspectRatio < LiveVideoView.ratio ) {
			//按照宽度来决定高度
			videoWidth = screenWidth;
			videoHeight = (int) (screenWidth / LiveVideoView.ratio);
		} else {
			videoWidth = screenWidth;
			videoHeight = screenHeight;
		}
		width = screenWidth;
		height = screenHeight;
		// The measured size is the 16:9 box, not the full spec, and the parent uses it when laying
		// this view out.
		setMeasuredDimension(videoWidth, videoHeight);
	}
	
	/**
	 * 输出宽高
	 * @param measure
	 * @return
	 */
	public int measure(int measure) {
		int mode = MeasureSpec.getMode(measure);
		int val = MeasureSpec.getSize(measure);
		if( mode == MeasureSpec.UNSPECIFIED ) {
			//can use any size using this default value
			val = 200;
		}
		return val;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		//将子View摆放在父层的右下角
		Button button = ((Button)getChildAt(0));
		int width = button.getWidth();
		int height = button.getHeight();
		// Runs after the default layout, so the button keeps its measured size and is moved flush
		// with the right and bottom edges of this layout.
		button.layout(getWidth() - width, getHeight() - height, getWidth(), getHeight());
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

}

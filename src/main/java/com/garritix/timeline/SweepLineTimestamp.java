/*
 * On each draw, computes where the timeline's bottom strip and its slider sit and writes the sweep
 * time over the slider. The strip begins at vertical offset mHeight and is as tall as the slider
 * drawable. The thinner bottom frame is centred vertically inside it, while the slider and text
 * are centred on getmLastX() plus the left padding. Both Rects are reused on every call and
 * exposed through getters.
 */
package com.garritix.timeline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the bottom frame, the sliding frame and the sweep timestamp of a
 * TimelineView.
 */
public class SweepLineTimestamp {

	private static final String TAG = "SweepLineTimestamp";

	private float mStartX;
	private float mStartY;
	private float mEndX;
	private float mEndY;
	private Paint mPaint;
	private TimelineView mTimelineView;
	private float mHeight;

	// slide bottom frame rect
	private Rect mSlideBottomFrameRect = new Rect();
	// bottom frame rect
	private Rect mBottomFrameRect = new Rect();

	// slide bottom frame drawable
	private Drawable mBottomSlideFrameDrawable;
	// bottom frame
	private Drawable mBottomFrameDrawable;

	private int mBottomSlideFrameDrawableHeight;
	private int mBottomSlideFrameDrawableWidth;
	private int mBottomFrameHeight;

	/**
	 * The float sizes are truncated to int. The slide frame height is the strip height that the
	 * frames and text are centred in.
	 */
	public SweepLineTimestamp(float startX, float startY, float endX,
			float endY, float height, Paint paint, TimelineView timelineView,
			Drawable bottomFrameDrawable, float bottomFrameHeight,
			float bottomSlideFrameDrawableWidth,
			float bottomSlideFrameDrawableHeight,
			Drawable bottomSlideFrameDrawable) {
		mStartX = startX;
		mStartY = startY;
		mEndX = endX;
		mEndY = endY;
		mPaint = paint;
		mTimelineView = timelineView;
		mHeight = height;
		this.mBottomFrameDrawable = bottomFrameDrawable;
		this.mBottomFrameHeight = (int) bottomFrameHeight;
		this.mBottomSlideFrameDrawableWidth = (int) bottomSlideFrameDrawableWidth;
		this.mBottomSlideFrameDrawableHeight = (int) bottomSlideFrameDrawableHeight;
		this.mBottomSlideFrameDrawable = bottomSlideFrameDrawable;
	}

	/**
	 * Draws the frames and the timestamp of the current sweep position.
	 * 
	 * @param c
	 */
	public void draw(Canvas c) {
		// The text comes from the view's current sweep second, so it changes as the slider moves.
		String time = mTimelineView.getSecond2Timestamp(mTimelineView
				.getCurrentSecondOfSweep());
		float mTextWidth = mTimelineView.getmSweepTimestampPaint()
				.measureText(time);
		// Text height is the ceiling of descent minus ascent from the view's text paint; ascent is
		// negative, so the difference is the full line height.
		float mTextHeight = (float) Math.ceil(mTimelineView.getmTextPaint()
				.getFontMetrics().descent
				- mTimelineView.getmTextPaint().getFontMetrics().ascent);

		// bottom frame rect init
		this.mBottomFrameRect.left = mTimelineView.getPaddingLeft();
		// Centres the frame in the strip: a slider height of 40 and a frame height of 10 give top
		// mHeight + 15 and bottom mHeight + 25. The halving is integer division, so an odd
		// difference rounds down.
		this.mBottomFrameRect.top = (int) mHeight
				+ (mBottomSlideFrameDrawableHeight - mBottomFrameHeight) / 2;
		// mEndX serves as the frame's width, measured from the left padding.
		this.mBottomFrameRect.right = (int) mEndX + mBottomFrameRect.left;
		this.mBottomFrameRect.bottom = mBottomFrameRect.top
				+ mBottomFrameHeight;

		this.mBottomFrameDrawable.setBounds(this.mBottomFrameRect);
		this.mBottomFrameDrawable.draw(c);// bottom frame draw

		// slide drawable
		this.mSlideBottomFrameRect.left = (int) mTimelineView.getmLastX()
				+ mTimelineView.getPaddingLeft() - mBottomSlideFrameDrawableWidth/2;
		// The slider spans the whole strip height. Its halves use integer division, so a width of
		// 31 gives a drawn rect 30 wide.
		this.mSlideBottomFrameRect.top = (int) mHeight;
		this.mSlideBottomFrameRect.right =(int) (mTimelineView.getmLastX()
				+ mTimelineView.getPaddingLeft()+mBottomSlideFrameDrawableWidth/2);
		this.mSlideBottomFrameRect.bottom = (int) mHeight
				+ mBottomSlideFrameDrawableHeight;

		this.mBottomSlideFrameDrawable.setBounds(this.mSlideBottomFrameRect);
		this.mBottomSlideFrameDrawable.draw(c);// bottom slide frame draw

		float mTextX = mTimelineView.getmLastX()
				+ mTimelineView.getPaddingLeft() - mTextWidth / 2f;
		// The baseline sits half the sum of strip and text height below mHeight, which roughly
		// centres the text: a strip of 40 and text of 20 put it at mHeight + 30.
		float mTextY = mHeight + (mBottomSlideFrameDrawableHeight + mTextHeight)
				/ 2f;
		// Width was measured with the sweep timestamp paint but the text is drawn with the
		// constructor's paint, so horizontal centring holds when the two measure alike.
		c.drawText(time, mTextX, mTextY, mPaint);
	}

	public float getmStartX() {
		return mStartX;
	}

	public void setmStartX(float mStartX) {
		this.mStartX = mStartX;
	}

	public float getmStartY() {
		return mStartY;
	}

	public void setmStartY(float mStartY) {
		this.mStartY = mStartY;
	}

	public float getmEndX() {
		return mEndX;
	}

	public void setmEndX(float mEndX) {
		this.mEndX = mEndX;
	}

	public float getmEndY() {
		return mEndY;
	}

	public void setmEndY(float mEndY) {
		this.mEndY = mEndY;
	}

	/**
	 * Returns the Rect that draw overwrites rather than a copy, so it holds the values from the
	 * last draw.
	 */
	public Rect getmSlideBottomFrameRect() {
		return mSlideBottomFrameRect;
	}

	public Rect getmBottomFrameRect() {
		return mBottomFrameRect;
	}

}

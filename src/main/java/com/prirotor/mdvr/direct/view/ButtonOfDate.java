/*
 * Draws a filled, pill-shaped bar near the bottom of the button whenever the video type is not
 * NO_VIDEO, on top of the normal button drawing. Each setter stores its value and calls
 * postInvalidate, so the bar is redrawn on the next frame, including when the setter is called off
 * the UI thread.
 */
package com.prirotor.mdvr.direct.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonOfDate extends Button {

	/**
	 * Any non-zero type draws the bar, but only types 1 to 3 apply mVideoColor.
	 */
	public static final int NO_VIDEO = 0;
	public static final int NORMAL = 1;
	public static final int ALARM = 2;
	public static final int LOCK = 3;

	private int mVideoType;
	private int mVideoColor;
	private Paint mPaint;

	public ButtonOfDate(Context context) {
		super(context);
		init();
	}

	public ButtonOfDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ButtonOfDate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The RectF objects are allocated on every draw.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mVideoType != NO_VIDEO) {
			int width = getWidth();
			int height = getHeight();

			// With a width of 100 and a height of 50, the bar is 50 wide and 5 high and spans left
			// 25 to right 75, top 40 to bottom 45.
			int segmentWidth = width / 2;
			int segmentHeight = height / 10;
			int segmentLeft = (width - segmentWidth) / 2;
			int segmentTop = height - segmentHeight * 2;
			int segmentRight = segmentLeft + segmentWidth;
			int segmentBottom = segmentTop + segmentHeight;

			// For any other non-zero type, the paint keeps the color it last had, which is Paint's
			// default black until a color is applied.
			if (mVideoType == NORMAL || mVideoType == ALARM
					|| mVideoType == LOCK) {

				mPaint.setColor(mVideoColor);
			}

			// A square of side segmentHeight centered on the left end; the arc swept from 90
			// degrees through 180 degrees with useCenter true fills the left half-disc.
			RectF rectFLeft = new RectF(segmentLeft - segmentHeight / 2,
					segmentTop, segmentLeft + segmentHeight / 2, segmentBottom);
			canvas.drawArc(rectFLeft, 90, 180, true, mPaint);

			RectF rectFCenter = new RectF(segmentLeft, segmentTop,
					segmentRight, segmentBottom);
			canvas.drawRect(rectFCenter, mPaint);

			RectF rectFRight = new RectF(segmentRight - segmentHeight / 2,
					segmentTop, segmentRight + segmentHeight / 2,
					segmentBottom);
			// A negative sweep from 90 degrees fills the right half-disc, rounding off the right
			// end.
			canvas.drawArc(rectFRight, 90, -180, true, mPaint);
		}
	}

	public void setVideoColor(int color) {
		mVideoColor = color;
		postInvalidate();
	}

	public void setVideoType(int type) {
		mVideoType = type;
		postInvalidate();
	}

}

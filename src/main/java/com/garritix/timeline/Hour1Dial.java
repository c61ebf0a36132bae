/*
 * Draws the 1-hour zoom level of the time ruler. init takes the start from Hour3Dial's window when
 * zooming in, and drag and draw go through HourXDial's helpers.
 */
package com.garritix.timeline;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Ruler that spreads 1 hour over the view width, the finest zoom. Hours get labelled ticks, and
 * the hour is split into 12 minute steps of 300 s.
 */
public class Hour1Dial extends HourXDial
{
	/**
	 * Static, so Hour3Dial reads this value in its init when the zoom changes. All instances share
	 * one value.
	 */
	public static float mStartSecond;
	private final int MODEL=1;
	private final float mMinuteDialNums=12.0f;

	public Hour1Dial(TimelineView timelineView, Paint textPaint, Paint dialPaint, int viewWidth, float startX, float startY,float endX, float endY)
	{
		super(timelineView, textPaint, dialPaint, viewWidth, startX, startY, endX, endY);
	}

	@Override
	public void draw(Canvas canvas)
	{
		drawRuler(canvas, mStartSecond, mMinuteDialNums);
	}

	@Override
	public void init()
	{
		// Zooming in from 3h divides mLastSecond's offset from the start by 3, so it keeps its
		// screen fraction: Hour3 start 0 and last 5400 give start 3600. This is the finest dial, so
		// it is never reached by zooming out.
		if (getmTimelineView().isZoomChange())
		{
			//放大
			mStartSecond=Hour3Dial.mStartSecond+(mLastSecond-Hour3Dial.mStartSecond)*2.0f/3.0f;
		}
		// Reached without a zoom-in, the dial keeps its last static start. The clamp keeps any
		// start inside 0..82800 and moves the sweep line when it has to move the start.
		mStartSecond=clampZoomStart(mStartSecond);
	}

	@Override
	public void drag(float move)
	{
		// One pixel of drag is 3600/width seconds at this zoom, the finest step of any dial.
		mStartSecond=dragStart(mStartSecond, move);
	}

	@Override
	public void calcuStartHourAndPostion()
	{
		// drawRuler finds the first whole hour from mStartSecond on each draw.
	}

	@Override
	public int getModel()
	{
		return MODEL;
	}

	@Override
	public float getStartSecond()
	{
		return mStartSecond;
	}
}

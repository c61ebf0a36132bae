/*
 * Draws the 12-hour zoom level of the time ruler. init computes the window's start from the
 * neighbouring dial's start and mLastSecond, and draw and drag go through HourXDial's shared
 * helpers.
 */
package com.garritix.timeline;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Ruler that spreads 12 hours over the view width. Hours get labelled ticks, and each hour is
 * split into 5 minute steps of 720 s.
 */
public class Hour12Dial extends HourXDial
{
	/**
	 * Static, so Hour6Dial and Hour24Dial read this value when the zoom changes. All instances
	 * share one value.
	 */
	public static float mStartSecond;
	private final int MODEL=12;
	private final float mMinuteDialNums=5.0f;

	public Hour12Dial(TimelineView timelineView, Paint textPaint, Paint dialPaint, int viewWidth, float startX, float startY,float endX, float endY)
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
		// Zooming in from 24h halves mLastSecond's offset from the start. Zooming out from 6h
		// doubles it: Hour6 start 21600 and last 28800 give start 14400.
		if (getmTimelineView().isZoomChange())
		{
			//放大
			mStartSecond=Hour24Dial.mStartSecond+(mLastSecond-Hour24Dial.mStartSecond)/2.0f;
		}else{
			//缩小
			mStartSecond=Hour6Dial.mStartSecond-(mLastSecond-Hour6Dial.mStartSecond);
		}
		// Zooming in from 24h with mLastSecond 30000 gives start 15000. Zooming out from 6h with
		// start 0 and last 10000 gives -10000, which clamps to 0 and moves the sweep line to
		// 10000's pixel.
		mStartSecond=clampZoomStart(mStartSecond);
	}

	@Override
	public void drag(float move)
	{
		// The start and the sweep line move together, and the start is kept inside 0..43200.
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

/*
 * Draws the whole-day zoom level of the time ruler. It draws its own ticks and labels instead of
 * drawRuler, because the window always starts at 0 and the labels need thinning. init fixes the
 * start at 0 and places the sweep line at mLastSecond's pixel. drag does nothing at this level.
 */
package com.garritix.timeline;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Ruler that spreads the whole day over the view width, the coarsest zoom. Hours get ticks, and
 * each hour is split into 2 minute steps of 1800 s. Labels are thinned out when the hours are too
 * narrow for them.
 */
public class Hour24Dial extends HourXDial
{
	/**
	 * Pixel width of one minute step, half an hour, set in init.
	 */
	private float mMinuteSpace;
	/**
	 * Pixel width of one hour, width/24, set in init; draw relies on init having run first.
	 */
	private float mHourSpace;
	/**
	 * Always 0, since the window is the whole day. Static like the other dials, so Hour12Dial reads
	 * it when the zoom changes.
	 */
	public static float mStartSecond;
	private final int MODEL=24;
	private final float mMinuteDialNums=2.0f;

	public Hour24Dial(TimelineView timelineView, Paint textPaint, Paint dialPaint, int viewWidth, float startX, float startY,float endX, float endY)
	{
		super(timelineView, textPaint, dialPaint, viewWidth, startX, startY, endX, endY);
	}

	@Override
	public void draw(Canvas canvas)
	{
		//绘制时间刻度
		printTimestamp(canvas, getWidth(), MODEL, mStartSecond);
		//绘制24小时标尺
		canvas.drawLine(getmStartX(), getmStartY(), getmEndX(), getmEndY(), getmDialPaint());
		// The start-time label at the far left, at x 0.
		String hour=getmTimelineView().getSecond2Timestamp(mStartSecond);
		setmTextWidth(getmTextPaint().measureText(hour));
		canvas.drawText(hour, 0, getmStartY()-getmTimelineView().getmLeftStartTimeHeight(),getmTextPaint());
		// Every step-th hour is labelled, so two labels are at least twice the widest label apart.
		int step=1;
		// On a 720 px view the hours are 30 px apart. With a label 20 px wide, step grows to 2 so
		// labels are at least 40 px apart.
		float labelWidth=getmTextPaint().measureText("24");
		while (step<MODEL && mHourSpace*step<labelWidth*2)
		{
			step++;
		}
		// Draws 25 hour ticks, 0 through 24, so the last tick sits at the right end of the view.
		for (int i = 0; i < MODEL+1; i++)
		{
			//绘制小时刻度
			canvas.drawLine(getmStartX()+mHourSpace*i, getmStartY(), getmStartX()+mHourSpace*i, getmEndY()-getmTimelineView().getmHourDialHeight(), getmDialPaint());
			if (i%step==0)
			{
				hour=String.valueOf(i);
				setmTextWidth(getmTextPaint().measureText(hour));
				float y=getmStartY()-getmTimelineView().getmHourDialHeight()-mSpaceOfAboveDial;
				if(i==0){
					canvas.drawText(hour, getmStartX(), y, getmTextPaint());
				}else if(i==MODEL){
					canvas.drawText(hour, getmStartX()+mHourSpace*i-getmTextWidth(), y, getmTextPaint());
				}else if(mHourSpace*i+getmTextWidth()/2<getWidth()-labelWidth*1.5f){
					// A label just before 24 is left out when it would run into the 24 label.
					canvas.drawText(hour, getmStartX()+mHourSpace*i-getmTextWidth()/2, y, getmTextPaint());
				}
			}
			//绘制分钟刻度
			if (i<MODEL)
			{
				// With two steps per hour this draws one tick, at the half hour.
				for (int j = 0; j < mMinuteDialNums-1; j++)
				{
					canvas.drawLine(getmStartX()+mHourSpace*i+mMinuteSpace*(j+1), getmStartY(), getmStartX()+mHourSpace*i+mMinuteSpace*(j+1), getmStartY()-getmTimelineView().getmMinuteDialHeight(), getmDialPaint());
				}
			}
		}
	}

	@Override
	public void init()
	{
		// The spacing is set here, not in the constructor, so each activation recomputes it from
		// the stored width.
		mHourSpace=1.0f*getWidth()/MODEL;
		mMinuteSpace=mHourSpace/mMinuteDialNums;
		// Reached only by zooming out from 12h. The whole day is shown, so the sweep line moves to
		// mLastSecond's pixel: 43200 s on a 1080 px view gives 540 px.
		mStartSecond=0;
		// Sets the sweep line from mLastSecond, so the next printTimestamp in draw reads the same
		// second back.
		getmTimelineView().setmLastX(1.0f*mLastSecond*getWidth()/86400f+getmStartX());
		calcuStartHourAndPostion();
	}

	/**
	 * The whole day is on screen, so there is nothing to scroll.
	 */
	@Override
	public void drag(float move)
	{
	}

	@Override
	public void calcuStartHourAndPostion()
	{
		// The window always starts at hour 0 at x = startX.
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

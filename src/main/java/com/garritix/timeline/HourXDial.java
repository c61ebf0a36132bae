package com.garritix.timeline;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base of the time rulers ("dials"). A dial maps the visible window [startSecond, startSecond +
 * getModel()*3600] of the day onto the view width, starting at x = startX. Each subclass keeps its
 * own static mStartSecond, so the zoom steps 24 - 12 - 6 - 3 - 1 can read their neighbour's window.
 */
public abstract class HourXDial
{
	/**
	 * Absolute second of the day under the sweep line. Static, so it survives dial switches; the
	 * subclasses' init() keep it at the same screen x when the zoom changes.
	 */
	public static float mLastSecond;
	/** Gap between the top of an hour tick and the baseline of its label. */
	protected float mSpaceOfAboveDial;
	private TimelineView mTimelineView;
	private Paint mTextPaint;
	private Paint mDialPaint;
	private int mWidth;
	private float mStartX;
	private float mStartY;
	private float mEndX;
	private float mEndY;
	private float mTextWidth;

	public HourXDial(TimelineView timelineView, Paint textPaint, Paint dialPaint, int viewWidth, float startX, float startY,float endX, float endY)
	{
		mTimelineView = timelineView;
		mTextPaint = textPaint;
		mDialPaint = dialPaint;
		mWidth = viewWidth;
		mStartX = startX;
		mStartY = startY;
		mEndX = endX;
		mEndY = endY;
		mSpaceOfAboveDial = 3 * timelineView.getResources().getDisplayMetrics().density;
	}

	public abstract void draw(Canvas canvas);

	/**
	 * Called whenever this dial becomes the active one.
	 */
	public abstract void init();

	/**
	 * @param move horizontal drag in px; positive (to the right) moves the start earlier
	 */
	public abstract void drag(float move);

	/**
	 * @return the hours shown: 1, 3, 6, 12 or 24
	 */
	public abstract int getModel();

	public abstract float getStartSecond();

	/**
	 * Finds the first whole hour of the window and its x offset from the new mStartSecond.
	 */
	public abstract void calcuStartHourAndPostion();

	/**
	 * Keeps mLastSecond in step with the sweep line for the window being drawn: x = startX +
	 * (second - startSecond) * width / (model*3600).
	 */
	public void printTimestamp(Canvas canvas, int width, int model, float startSecond)
	{
		if (width > 0)
		{
			mLastSecond = startSecond + (mTimelineView.getmLastX() - mStartX) * model * 3600f / width;
		}
	}

	/**
	 * Puts the sweep line back at the start of the day.
	 */
	public static void resotreLastSecond()
	{
		mLastSecond = 0;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public float getmStartX()
	{
		return mStartX;
	}

	public float getmStartY()
	{
		return mStartY;
	}

	public float getmEndX()
	{
		return mEndX;
	}

	public float getmEndY()
	{
		return mEndY;
	}

	public Paint getmDialPaint()
	{
		return mDialPaint;
	}

	public Paint getmTextPaint()
	{
		return mTextPaint;
	}

	public TimelineView getmTimelineView()
	{
		return mTimelineView;
	}

	public float getmTextWidth()
	{
		return mTextWidth;
	}

	public void setmTextWidth(float mTextWidth)
	{
		this.mTextWidth = mTextWidth;
	}
}

/*
 * Holds the drawing, zoom and drag logic the time rulers share. On each switch the timeline calls
 * init on the active dial. Each draw first runs printTimestamp, which turns TimelineView's
 * sweep-line x into mLastSecond, so a later zoom or clamp can put the line back at that second.
 * drag moves a dial's static start and the sweep line together through dragStart, and
 * clampZoomStart keeps a zoomed window inside the day. The subclasses read each other's static
 * starts, so a zoom step relies on the neighbouring dial having set its own start before.
 */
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
	/**
	 * Pixel width the window spans; all seconds-to-pixels scales divide by it.
	 */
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
		// 3 dp, scaled by the display density.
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
			// Start 3600, 540 px right of startX on a 1080 px view at model 1, gives 3600 + 540 x
			// 3600 / 1080 = 5400.
			mLastSecond = startSecond + (mTimelineView.getmLastX() - mStartX) * model * 3600f / width;
		}
	}

	/**
	 * Draws the ruler of the window that starts at startSecond (Hour1Dial, Hour12Dial): the start
	 * time at the left, getModel()+1 labelled hour ticks from the first whole hour of the window on,
	 * and minuteSteps steps per hour.
	 */
	protected void drawRuler(Canvas canvas, float startSecond, float minuteSteps)
	{
		int model = getModel();
		// Pixels per hour: a 1080 px view at model 12 gives 90 px.
		float hourSpace = 1.0f * mWidth / model;
		float minuteSpace = hourSpace / minuteSteps;
		// The first whole hour at or after the start and its x offset: start 5400 gives hour 2,
		// half an hourSpace in.
		float residueSecond = startSecond % 3600 == 0 ? 0 : 3600 - startSecond % 3600;
		int currentHour = (int) ((startSecond + residueSecond) / 3600);
		float currentPosition = residueSecond * hourSpace / 3600;
		// mLastSecond is updated before the ticks are drawn, so it always matches the window of
		// this frame.
		printTimestamp(canvas, mWidth, model, startSecond);
		canvas.drawLine(mStartX, mStartY, mEndX, mEndY, mDialPaint);
		String hour = mTimelineView.getSecond2Timestamp(startSecond);
		canvas.drawText(hour, 0, mStartY - mTimelineView.getmLeftStartTimeHeight(), mTextPaint);
		// Hour labels sit above the hour tick by mSpaceOfAboveDial.
		float labelY = mStartY - mTimelineView.getmHourDialHeight() - mSpaceOfAboveDial;
		// Each pass also draws the minute ticks of the hour before tick i, so i=0 fills the
		// part-hour left of the first tick.
		for (int i = 0; i < model + 1; i++)
		{
			float x = currentPosition + hourSpace * i;
			canvas.drawLine(x, mStartY, x, mEndY - mTimelineView.getmHourDialHeight(), mDialPaint);
			hour = String.valueOf(currentHour + i);
			mTextWidth = mTextPaint.measureText(hour);
			// The first label starts at its tick and the last one ends at it, so both stay on the
			// canvas when currentPosition is 0.
			if (i == 0) {
				canvas.drawText(hour, x, labelY, mTextPaint);
			} else if (i == model) {
				canvas.drawText(hour, x - mTextWidth, labelY, mTextPaint);
			} else {
				canvas.drawText(hour, x - mTextWidth / 2, labelY, mTextPaint);
			}
			for (int j = 0; j < minuteSteps - 1; j++)
			{
				float minuteX = mStartX + hourSpace * i - (hourSpace - currentPosition) + minuteSpace * (j + 1);
				canvas.drawLine(minuteX, mStartY, minuteX, mStartY - mTimelineView.getmMinuteDialHeight(), mDialPaint);
			}
		}
	}

	/**
	 * The window's start after a zoom, kept inside the day; where it is moved, the sweep line goes
	 * to mLastSecond's pixel, (second - start) x width/(model x 3600).
	 */
	protected float clampZoomStart(float startSecond)
	{
		int model = getModel();
		// At the 12h zoom the start stays within 0..43200, so the window never reaches past 24:00.
		if (startSecond <= 0) {
			startSecond = 0;
		} else if (startSecond >= 86400 - model * 3600) {
			startSecond = 86400 - model * 3600;
		} else {
			return startSecond;
		}
		mTimelineView.setmLastX((mLastSecond - startSecond) * 24f / model * mWidth / 86400f + mStartX);
		return startSecond;
	}

	/**
	 * The window's start after a drag of move px (a positive move shifts it earlier by
	 * move x model x 3600/width seconds). The sweep line moves with the content, and only by the
	 * pixels actually scrolled where the window stops at either end of the day.
	 */
	protected float dragStart(float startSecond, float move)
	{
		int model = getModel();
		// A 540 px drag on a 1080 px view at 12h shifts the start by 21600 s.
		float seconds = move / mWidth * model * 3600;
		// Pixels per second, width/(model x 3600): 1080 px at 12h gives 0.025.
		float pxPerSecond = 24f * mWidth / (86400f * model);
		// Near the start of the day the window stops at 0, and the line moves only by the seconds
		// left to scroll: start 400 shifts it 400 x pxPerSecond.
		if (startSecond - seconds <= 0) {
			mTimelineView.setmLastX(mTimelineView.getmLastX() + startSecond * pxPerSecond);
			return 0;
		} else if (startSecond - seconds + model * 3600 >= 86400) {
			// At the end of the day the line moves left only by the seconds remaining between the
			// window's end and 86400.
			mTimelineView.setmLastX(mTimelineView.getmLastX() - (86400 - (startSecond + model * 3600)) * pxPerSecond);
			return 86400 - model * 3600;
		}
		// Inside the day the line moves by the full drag, so it stays on the same second.
		mTimelineView.setmLastX(mTimelineView.getmLastX() + move);
		return startSecond - seconds;
	}

	/**
	 * Puts the sweep line back at the start of the day.
	 */
	public static void resotreLastSecond()
	{
		// Only mLastSecond is reset; the dials' starts and the sweep line's x keep their values
		// until they are set again.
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

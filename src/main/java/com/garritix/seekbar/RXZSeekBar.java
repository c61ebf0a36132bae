/*
 * Draws a seek bar and handles its touches. Recorded ranges, placed by second of the day, are
 * drawn over the track, and the thumb is placed by progress/max. Touch events run through
 * onTouchEvent into trackTouch, which maps x to progress. Both touches and the public setters end
 * in the private setProgress, the one place that clamps the value, redraws and notifies the
 * listener. During a drag the listener sees onStartTrackingTouch first, then progress changes,
 * then onStopTrackingTouch.
 */
package com.garritix.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar over the played day that also shows the recorded ranges, coloured by recording
 * type, on a 00:00..24:00 scale. Like android.widget.SeekBar it reports programmatic progress
 * changes with fromUser=false and touches with fromUser=true; the max is 10000 until setMax, so a
 * progress set first is kept.
 */
public class RXZSeekBar extends View {
	private static final int DAY_SECONDS = 86400;

	/**
	 * Progress runs 0..mMax, separate from the 86400-second scale the ranges use.
	 */
	private int mMax = 10000;
	private int mProgress;
	/**
	 * Always a private copy, never null; see setTimeRange.
	 */
	private List<TimeRange> mTimeRanges = new ArrayList<TimeRange>();
	private OnSeekBarChangeListener mOnSeekBarChangeListener;
	/**
	 * True between ACTION_DOWN and the matching UP or CANCEL; moves outside a drag are ignored.
	 */
	private boolean mTracking;

	private Paint mTrackPaint;
	private Paint mPlayedPaint;
	private Paint mNormalPaint;
	private Paint mAlarmPaint;
	private Paint mLockPaint;
	private Paint mThumbPaint;
	private float mThumbRadius;
	private float mTrackHeight;
	private float mRangeHeight;

	public RXZSeekBar(Context context) {
		this(context, null);
	}

	public RXZSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RXZSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mThumbRadius = 8 * density;
		mTrackHeight = 4 * density;
		mRangeHeight = 8 * density;
		mTrackPaint = newPaint(0xFF9E9E9E);
		mPlayedPaint = newPaint(0xFF0288D1);
		mNormalPaint = newPaint(0xFF43A047);
		mAlarmPaint = newPaint(0xFFE53935);
		mLockPaint = newPaint(0xFFFFB300);
		mThumbPaint = newPaint(0xFF0288D1);
	}

	private Paint newPaint(int color) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		return p;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height asks for the thumb's diameter plus padding; the width takes what the parent
		// offers.
		int desired = (int) (2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(desired, heightMeasureSpec));
	}

	private float trackLeft() {
		return getPaddingLeft() + mThumbRadius;
	}

	private float trackWidth() {
		// At least 1 px, so the divisions in trackTouch and secondToX still work in an unlaid-out
		// view.
		return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius);
	}

	private float secondToX(int second) {
		// The second is clamped to the day first: 43200 on a 1000 px track lands 500 px right of
		// trackLeft.
		return trackLeft() + trackWidth() * Math.max(0, Math.min(DAY_SECONDS, second)) / DAY_SECONDS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float left = trackLeft();
		float right = left + trackWidth();
		// With mMax 0 the thumb sits at the left end and no division by zero happens.
		float thumbX = left + trackWidth() * (mMax > 0 ? (float) mProgress / mMax : 0);
		canvas.drawRect(left, cy - mTrackHeight / 2, right, cy + mTrackHeight / 2, mTrackPaint);
		canvas.drawRect(left, cy - mTrackHeight / 2, thumbX, cy + mTrackHeight / 2, mPlayedPaint);
		// The ranges are drawn after the played part and before the thumb, so they cover the
		// played colour and the thumb stays on top.
		for (TimeRange tr : mTimeRanges) {
			Paint p = tr.getType() == VideoType.ALARM ? mAlarmPaint : tr.getType() == VideoType.LOCK ? mLockPaint
					: mNormalPaint;
			// An end before the start means the range crosses midnight: start 82800 and end 3600
			// draw 82800 to the right end, and the left end to 3600.
			if (tr.getEnd() >= tr.getStart()) {
				canvas.drawRect(secondToX(tr.getStart()), cy - mRangeHeight / 2, secondToX(tr.getEnd()),
						cy + mRangeHeight / 2, p);
			} else {
				// A file across midnight: its part before midnight and its part after.
				canvas.drawRect(secondToX(tr.getStart()), cy - mRangeHeight / 2, right, cy + mRangeHeight / 2, p);
				canvas.drawRect(left, cy - mRangeHeight / 2, secondToX(tr.getEnd()), cy + mRangeHeight / 2, p);
			}
		}
		canvas.drawCircle(thumbX, cy, mThumbRadius, mThumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when disabled lets the touch go to the views below.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTracking = true;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag once it starts.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStartTrackingTouch(this);
			}
			// A tap alone already moves the thumb to the touched point.
			trackTouch(event.getX());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTracking) {
				trackTouch(event.getX());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTracking) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					// Only UP applies a final position; CANCEL ends the drag where the last move
					// left it.
					trackTouch(event.getX());
				}
				mTracking = false;
				if (mOnSeekBarChangeListener != null) {
					mOnSeekBarChangeListener.onStopTrackingTouch(this);
				}
			}
			return true;
		default:
			return true;
		}
	}

	private void trackTouch(float x) {
		float fraction = (x - trackLeft()) / trackWidth();
		// Touches outside the track clamp to its ends: with max 10000, a quarter of the way along
		// gives 2500.
		setProgress(Math.round(Math.max(0, Math.min(1, fraction)) * mMax), true);
	}

	public void setProgress(int progress) {
		setProgress(progress, false);
	}

	private void setProgress(int progress, boolean fromUser) {
		// Every progress change passes here, so the value always stays within 0..mMax.
		progress = Math.max(0, Math.min(mMax, progress));
		// The listener hears only real changes, so a drag that stays on one value reports once.
		if (progress != mProgress) {
			mProgress = progress;
			invalidate();
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onProgressChanged(this, progress, fromUser);
			}
		}
	}

	public int getProgress() {
		return mProgress;
	}

	public void setMax(int max) {
		// A negative max becomes 0. If the progress is now above the max, it drops to the max
		// through setProgress(int) and is reported with fromUser=false.
		mMax = Math.max(0, max);
		if (mProgress > mMax) {
			setProgress(mMax);
		}
		invalidate();
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mOnSeekBarChangeListener = l;
	}

	/**
	 * @param timeRanges recorded ranges in seconds of the day; null clears them
	 */
	public void setTimeRange(List<TimeRange> timeRanges) {
		// The list is copied, so later changes to the caller's list are not seen until the next
		// call.
		mTimeRanges = timeRanges != null ? new ArrayList<TimeRange>(timeRanges) : new ArrayList<TimeRange>();
		invalidate();
	}

	/**
	 * @return the latest recorded second of the ranges, 0 without ranges. A range across midnight
	 *         counts as reaching the end of the day.
	 */
	public int getMaxSeconds() {
		int max = 0;
		for (TimeRange tr : mTimeRanges) {
			// Ranges (100, 500) and (82800, 3600) give 86399, since the second crosses midnight.
			max = Math.max(max, tr.getEnd() >= tr.getStart() ? tr.getEnd() : DAY_SECONDS - 1);
		}
		return max;
	}

	/**
	 * A recorded range, start and end in seconds of the day.
	 */
	public static class TimeRange {
		private int start;
		private int end;
		private VideoType type;

		public TimeRange(int start, int end, VideoType type) {
			this.start = start;
			this.end = end;
			this.type = type;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		public VideoType getType() {
			return type;
		}
	}

	public enum VideoType {
		NORMAL, ALARM, LOCK
	}

	public interface OnSeekBarChangeListener {
		void onProgressChanged(RXZSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(RXZSeekBar seekBar);

		void onStopTrackingTouch(RXZSeekBar seekBar);
	}
}

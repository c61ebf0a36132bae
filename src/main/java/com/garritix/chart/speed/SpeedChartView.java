/*
 * Draws a speed-over-time line chart with a cursor at the playback second. setLineData merges
 * batches into a sorted map guarded by its own lock, and setCurrentSecond moves a volatile cursor.
 * Both request a redraw with postInvalidate. onDraw copies the points under the lock, derives the
 * time and speed ranges from that copy, then draws the grid, the labels, the line and the cursor
 * with its speed.
 */
package com.garritix.chart.speed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Line chart of speed over the time of day, with a cursor at the playback second. Points arrive in
 * batches, possibly from a worker thread, and add up (a second given again takes the new speed)
 * until clearData. The time axis spans the seconds received, the speed axis 0 to a round value
 * above the fastest point.
 */
public class SpeedChartView extends View {
	private static final int H_LINES = 4; // speed grid steps
	private static final int TIME_LABELS = 4; // time axis steps

	/**
	 * Sorted by second, so the first and last entries are the time range and a forward scan meets
	 * the seconds in order. Each access synchronizes on this map, because writers may run off the
	 * UI thread.
	 */
	private final TreeMap<Integer, Float> mPoints = new TreeMap<Integer, Float>();
	/**
	 * -1 draws no cursor: with no data the span starts at 0 or later, and with data -1 lies before
	 * it.
	 */
	private volatile int mCurrentSecond = -1;

	private Paint mAxisPaint;
	private Paint mGridPaint;
	private Paint mTextPaint;
	private Paint mLinePaint;
	private Paint mCursorPaint;
	private float mDensity;

	public SpeedChartView(Context context) {
		this(context, null);
	}

	public SpeedChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpeedChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = getResources().getDisplayMetrics().density;
		mAxisPaint = newPaint(0xFF9E9E9E);
		mAxisPaint.setStrokeWidth(mDensity);
		mGridPaint = newPaint(0x809E9E9E);
		mGridPaint.setStrokeWidth(mDensity / 2);
		mTextPaint = newPaint(0xFF757575);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources()
				.getDisplayMetrics()));
		mLinePaint = newPaint(0xFF0288D1);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(2 * mDensity);
		mCursorPaint = newPaint(0xFFFF9800);
		mCursorPaint.setStrokeWidth(2 * mDensity);
	}

	private Paint newPaint(int color) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		return p;
	}

	/**
	 * Adds points; speeds.get(i) belongs to seconds.get(i), a second of the day. Safe to call from
	 * any thread.
	 */
	public void setLineData(List<Float> speeds, List<Integer> seconds) {
		// Pairs run only up to the shorter list, and a pair with a null side is skipped; the view
		// is redrawn even when either list is null.
		if (speeds != null && seconds != null) {
			synchronized (mPoints) {
				for (int i = 0; i < Math.min(speeds.size(), seconds.size()); i++) {
					if (speeds.get(i) != null && seconds.get(i) != null) {
						mPoints.put(seconds.get(i), speeds.get(i));
					}
				}
			}
		}
		postInvalidate();
	}

	/**
	 * Moves the cursor to a second of the day. Safe to call from any thread.
	 */
	public void setCurrentSecond(int second) {
		mCurrentSecond = second;
		postInvalidate();
	}

	public void clearData() {
		synchronized (mPoints) {
			mPoints.clear();
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<Map.Entry<Integer, Float>> points;
		synchronized (mPoints) {
			// Copying under the lock keeps the drawing pass out of the lock while another thread
			// adds points.
			points = new ArrayList<Map.Entry<Integer, Float>>(mPoints.entrySet());
		}
		float textHeight = mTextPaint.getFontMetrics().descent - mTextPaint.getFontMetrics().ascent;
		float halfTime = mTextPaint.measureText("00:00:00") / 2 + 2 * mDensity;
		// The left margin fits the wider of a four-digit speed label and half a centred time
		// label, so the first time label stays inside the padding.
		float left = getPaddingLeft() + Math.max(mTextPaint.measureText("0000") + 6 * mDensity, halfTime);
		float top = getPaddingTop() + textHeight;
		float right = getWidth() - getPaddingRight() - halfTime;
		// The bottom keeps one text line plus the 3 dp tick for the time labels, and the top keeps
		// one line for the cursor's speed label.
		float bottom = getHeight() - getPaddingBottom() - textHeight - 4 * mDensity;
		// A view too small for the margins draws nothing.
		if (right <= left || bottom <= top) {
			return;
		}

		// Time span: the seconds received, or a minute around the cursor without data.
		int minSecond;
		int maxSecond;
		float maxSpeed = 0;
		if (points.isEmpty()) {
			// Clamped so the -1 "no cursor" value still gives a 0..60 span.
			int c = Math.max(0, mCurrentSecond);
			minSecond = c;
			maxSecond = c + 60;
		} else {
			minSecond = points.get(0).getKey();
			maxSecond = points.get(points.size() - 1).getKey();
			for (Map.Entry<Integer, Float> p : points) {
				maxSpeed = Math.max(maxSpeed, p.getValue());
			}
			// A span of at least 60 s keeps xScale finite; a single point at 36000 is drawn on
			// 36000..36060.
			if (maxSecond - minSecond < 60) {
				maxSecond = minSecond + 60;
			}
		}
		// A round top of the speed axis: multiples of 10 per grid step.
		int step = Math.max(10, (int) Math.ceil(maxSpeed / H_LINES / 10f) * 10);
		// Fastest point 95 gives ceil(95/4/10)=3, step 30 and a top of 120; no points or all zero
		// give step 10 and a top of 40.
		float topSpeed = step * H_LINES;
		float xScale = (right - left) / (maxSecond - minSecond);
		float yScale = (bottom - top) / topSpeed;

		// speed grid and labels
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= H_LINES; i++) {
			float y = bottom - i * step * yScale;
			canvas.drawLine(left, y, right, y, i == 0 ? mAxisPaint : mGridPaint);
			// Adding a third of the text height roughly centres the label on its grid line.
			canvas.drawText(String.valueOf(i * step), left - 4 * mDensity, y + textHeight / 3, mTextPaint);
		}
		canvas.drawLine(left, top, left, bottom, mAxisPaint);
		// time labels
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i <= TIME_LABELS; i++) {
			// Integer division: a span of 36000..36060 puts the label for i=1 at 36015.
			int second = minSecond + (maxSecond - minSecond) * i / TIME_LABELS;
			float x = left + (second - minSecond) * xScale;
			canvas.drawLine(x, bottom, x, bottom + 3 * mDensity, mAxisPaint);
			canvas.drawText(toTimestamp(second), x, bottom + textHeight, mTextPaint);
		}

		// speed line
		if (!points.isEmpty()) {
			Path path = new Path();
			for (int i = 0; i < points.size(); i++) {
				float x = left + (points.get(i).getKey() - minSecond) * xScale;
				float y = bottom - points.get(i).getValue() * yScale;
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, mLinePaint);
		}

		// cursor at the playback second, with the speed of the last point at or before it
		if (mCurrentSecond >= minSecond && mCurrentSecond <= maxSecond) {
			// The cursor is drawn only inside the time span, so a cursor outside it shows neither
			// a line nor a speed.
			float x = left + (mCurrentSecond - minSecond) * xScale;
			canvas.drawLine(x, top, x, bottom, mCursorPaint);
			Float speed = null;
			// The points are in ascending order, so the scan stops at the first later second. A
			// cursor before the first point leaves speed null and shows no label.
			for (Map.Entry<Integer, Float> p : points) {
				if (p.getKey() > mCurrentSecond) {
					break;
				}
				speed = p.getValue();
			}
			if (speed != null) {
				// The label sits on the side of the cursor toward the chart centre, so it does not
				// run past either edge.
				mTextPaint.setTextAlign(x > (left + right) / 2 ? Paint.Align.RIGHT : Paint.Align.LEFT);
				canvas.drawText(String.valueOf(Math.round(speed)), x + (x > (left + right) / 2 ? -4 : 4) * mDensity,
						top - mTextPaint.getFontMetrics().descent, mTextPaint);
			}
		}
	}

	private static String toTimestamp(int second) {
		// Clamped to one day, so 3725 gives 01:02:05 and anything past 86399 shows 23:59:59.
		int t = Math.max(0, Math.min(86399, second));
		return String.format(Locale.US, "%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
	}
}

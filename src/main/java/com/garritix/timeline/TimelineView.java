/*
 * Pixel geometry is derived from the view size and padding; the time shown comes from the active
 * HourXDial and the sweep-line x. ensureGeometry rebuilds the dials, sweep frame and bar positions
 * whenever size or padding change, restoring the shown window and sweep second after the rebuild.
 * onTouchEvent sorts a gesture into sweep, drag or scroll. It then moves mLastX, drags the dial,
 * or shifts mMovePosition, which layoutBars clamps and pushes into every bar. The second under the
 * line is the dial's start second plus mLastX scaled by the dial's hours over the content width.
 * That second is mirrored into the static HourXDial.mLastSecond, which the dials share. Dials
 * exist only once the view has a size, so zooming earlier only records the index; the cut
 * selection keeps start and end seconds clamped to the day.
 */
package com.garritix.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The playback timeline of one day: the hour dial on top, one ChannelBar per channel below it and
 * the sweep line with its timestamp frame at the bottom. Dragging the ruler or the bars sideways
 * scrolls the dial, dragging them up or down scrolls the bars, dragging the bottom frame moves the
 * sweep line, and zoomIn/zoomOut step through the dials 24 - 12 - 6 - 3 - 1 hours.
 * <p>
 * The dial, the bars and the sweep line are drawn from the left padding on (the left padding is the
 * column of channel labels that TimelineLayout puts beside the bars), so every x here, mLastX
 * included, is measured from the left padding.
 */
public class TimelineView extends View {
	/** The dials from coarsest to finest; zoomIn moves right in this order. */
	private static final int[] MODELS = { 24, 12, 6, 3, 1 };
	/**
	 * The mode is set on ACTION_DOWN when it lands on the slide frame, otherwise on the first move
	 * past the touch slop.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_SWEEP = 1; // dragging the slide frame
	private static final int MODE_DRAG = 2; // scrolling the dial sideways
	private static final int MODE_SCROLL = 3; // scrolling the bars up or down

	/**
	 * One dial per MODELS entry in the same order, so mDialIndex indexes both; null until
	 * ensureGeometry first sees a size.
	 */
	private HourXDial[] mDials;
	/**
	 * Starts at 0, the 24-hour dial.
	 */
	private int mDialIndex = 0;
	/**
	 * Direction of the last zoom, exposed by isZoomChange.
	 */
	private boolean mZoomChange;
	private ChannelBar[] mChannelBars;
	private SweepLineTimestamp mSweepLineTimestamp;
	private OnLongPressListener mLongPressListener;

	private float mLastX; // sweep line x, from the left padding
	/** 1: start fixed, end follows the sweep; 2: both fixed; anything else: no selection. */
	private int mCutState;
	/**
	 * Both are seconds of the day; the setters clamp them to 0..86399.
	 */
	private float mStartCutSecond;
	private float mEndCutSecond;

	private Paint mTextPaint;
	private Paint mDialPaint;
	private Paint mChannelBarPaint;
	private Paint mNormalChannelBarPaint;
	private Paint mAlarmCharnnelBarPaint;
	private Paint mLockCharnnelBarPaint;
	private Paint mOverChannelBarPaint;
	private Paint mSweepTimestampPaint;
	private Paint mSweepLinePaint;
	private Drawable mBottomFrameDrawable;
	private Drawable mSlideFrameDrawable;

	/**
	 * Sizes in pixels, converted from dp or derived from the text metrics in the constructor.
	 */
	private float mHourDialHeight;
	private float mMinuteDialHeight;
	private float mLeftStartTimeHeight;
	private float mChannelBarHeight;
	private float mChannelBarPadding;
	private float mBottomFrameHeight;
	private float mSlideFrameWidth;
	private float mSlideFrameHeight;

	// geometry, computed from the size and padding by ensureGeometry
	private int[] mGeometryKey = new int[6];
	/**
	 * Width between the left and right padding, at least 1, so the divisions by it never divide by
	 * zero.
	 */
	private int mContentWidth;
	private float mDialY; // ruler baseline
	private float mMinY; // top of the bars' viewport
	private float mMaxY; // bottom of the bars' viewport
	private float mSweepTop; // top of the bottom frame strip
	/**
	 * layoutBars keeps this between the overflow of the bar stack (negative) and 0.
	 */
	private float mMovePosition; // vertical scroll of the bars, 0 or negative

	private GestureDetector mGestureDetector;
	private int mTouchSlop;
	private int mTouchMode = MODE_NONE;
	/**
	 * The down point is used for the slop test; the last-touch point gives the per-move deltas.
	 */
	private float mDownX;
	private float mDownY;
	private float mLastTouchX;
	private float mLastTouchY;

	public TimelineView(Context context) {
		this(context, null);
	}

	public TimelineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimelineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A single 12sp size serves both the dial text and the sweep timestamp.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		mTextPaint = newPaint(0xFF424242);
		mTextPaint.setTextSize(textSize);
		mDialPaint = newPaint(0xFF757575);
		mDialPaint.setStrokeWidth(dp(1));
		mChannelBarPaint = newPaint(0xFFE0E0E0);
		mNormalChannelBarPaint = newPaint(0xFF43A047);
		mAlarmCharnnelBarPaint = newPaint(0xFFE53935);
		mLockCharnnelBarPaint = newPaint(0xFFFFB300);
		mOverChannelBarPaint = newPaint(0x80FF9800);
		mSweepTimestampPaint = newPaint(Color.WHITE);
		mSweepTimestampPaint.setTextSize(textSize);
		mSweepLinePaint = newPaint(0xFF0288D1);
		mSweepLinePaint.setStrokeWidth(dp(2));

		mBottomFrameDrawable = new ColorDrawable(0xFFBDBDBD);
		GradientDrawable slide = new GradientDrawable();
		slide.setColor(0xFF0288D1);
		slide.setCornerRadius(dp(4));
		mSlideFrameDrawable = slide;

		// ascent is negative, so this is the full height of one text line.
		float textHeight = mTextPaint.getFontMetrics().descent - mTextPaint.getFontMetrics().ascent;
		mHourDialHeight = dp(10);
		mMinuteDialHeight = dp(5);
		// The start time label sits one text row above the hour labels.
		mLeftStartTimeHeight = mHourDialHeight + dp(3) + textHeight + dp(2);
		mChannelBarHeight = dp(24);
		mChannelBarPadding = dp(12);
		mBottomFrameHeight = dp(6);
		// The slide frame is one text row tall plus 10dp, and wide enough for the "00:00:00" text
		// plus 12dp.
		mSlideFrameHeight = textHeight + dp(10);
		mSlideFrameWidth = mSweepTimestampPaint.measureText("00:00:00") + dp(12);

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				// A long press counts only while no sweep, drag or scroll mode is active.
				if (mTouchMode == MODE_NONE) {
					longPress();
				}
			}
		});
	}

	private Paint newPaint(int color) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		return p;
	}

	/**
	 * Example: at density 2, dp(12) is 24 pixels.
	 */
	private float dp(float v) {
		return v * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content gives room for the dial, four bars and the bottom frame.
		int desired = (int) (getPaddingTop() + mLeftStartTimeHeight - mTextPaint.getFontMetrics().ascent + dp(8) + 4
				* (mChannelBarHeight + mChannelBarPadding) + dp(4) + mChannelBarPadding + mSlideFrameHeight + getPaddingBottom());
		// Width takes whatever the parent offers; height uses the desired value unless the spec
		// limits it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(desired, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Running here means the geometry is ready before the first draw or touch.
		ensureGeometry();
	}

	/**
	 * (Re)builds the dials, the sweep frame and the bar positions when the size or padding changed.
	 * The shown window and the sweep second are kept.
	 * 
	 * @return false while the view has no size yet
	 */
	private boolean ensureGeometry() {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return false;
		}
		int[] key = { w, h, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() };
		// Skips the rebuild unless width, height or a padding changed; TimelineLayout widening the
		// left padding is one such change.
		if (mDials != null && Arrays.equals(key, mGeometryKey)) {
			return true;
		}
		boolean first = mDials == null;
		float keepStart = 0;
		// The dials are about to be replaced, so the current sweep second and window start are
		// saved first.
		if (!first) {
			syncLastSecond();
			keepStart = mDials[mDialIndex].getStartSecond();
		}
		mGeometryKey = key;
		// Example: width 720 with padding 120 left and 0 right gives 600.
		mContentWidth = Math.max(1, w - getPaddingLeft() - getPaddingRight());
		// Puts the ruler baseline below the start-time row and one line of hour labels.
		mDialY = getPaddingTop() + mLeftStartTimeHeight - mTextPaint.getFontMetrics().ascent + dp(2);
		mSweepTop = h - getPaddingBottom() - mSlideFrameHeight;
		// The bar viewport lies between the ruler and the bottom frame, inset by a third of the
		// bar padding. mMaxY is never above mMinY, so a very short view gives an empty viewport.
		mMinY = mDialY + dp(6) + mChannelBarPadding / 3;
		mMaxY = Math.max(mMinY, mSweepTop - dp(4) - mChannelBarPadding / 3);

		// All five dials span the same content width, with the ruler from x 0 to the content width
		// at mDialY.
		mDials = new HourXDial[] {
				new Hour24Dial(this, mTextPaint, mDialPaint, mContentWidth, 0, mDialY, mContentWidth, mDialY),
				new Hour12Dial(this, mTextPaint, mDialPaint, mContentWidth, 0, mDialY, mContentWidth, mDialY),
				new Hour6Dial(this, mTextPaint, mDialPaint, mContentWidth, 0, mDialY, mContentWidth, mDialY),
				new Hour3Dial(this, mTextPaint, mDialPaint, mContentWidth, 0, mDialY, mContentWidth, mDialY),
				new Hour1Dial(this, mTextPaint, mDialPaint, mContentWidth, 0, mDialY, mContentWidth, mDialY) };
		HourXDial dial = mDials[mDialIndex];
		// Only the active dial is initialised; zoom initialises the others when they are picked.
		dial.init();
		if (!first) {
			// init() derives the window from the neighbouring dial; put the old window back and
			// place the sweep line at its second on the new width.
			setStartSecondOfModel(dial.getModel(), keepStart);
			dial.calcuStartHourAndPostion();
			// Example: saved second 7200, window start 3600, a 6-hour dial and width 600 put the
			// line at 3600 * 600 / 21600 = 100 pixels.
			mLastX = (HourXDial.mLastSecond - keepStart) * mContentWidth / (dial.getModel() * 3600f);
		}
		// On the first build mLastX is still its current value, so mLastSecond becomes the second
		// at that x on the new dial.
		clampLastX();
		syncLastSecond();
		mSweepLineTimestamp = new SweepLineTimestamp(0, mDialY, mContentWidth, mSweepTop, mSweepTop,
				mSweepTimestampPaint, this, mBottomFrameDrawable, mBottomFrameHeight, mSlideFrameWidth,
				mSlideFrameHeight, mSlideFrameDrawable);
		// Bars take the new width and viewport limits.
		layoutBars();
		return true;
	}

	/**
	 * Each mStartSecond is a static field of its dial class, so every instance of that class
	 * shares it; an unknown model changes nothing.
	 */
	private void setStartSecondOfModel(int model, float startSecond) {
		switch (model) {
		case 1:
			Hour1Dial.mStartSecond = startSecond;
			break;
		case 3:
			Hour3Dial.mStartSecond = startSecond;
			break;
		case 6:
			Hour6Dial.mStartSecond = startSecond;
			break;
		case 12:
			Hour12Dial.mStartSecond = startSecond;
			break;
		case 24:
			Hour24Dial.mStartSecond = startSecond;
			break;
		default:
			break;
		}
	}

	/**
	 * Stacks the bars below the dial and applies the vertical scroll, kept within the content.
	 */
	private void layoutBars() {
		if (mChannelBars == null || mDials == null) {
			return;
		}
		// Example: bar height 24 and padding 12 give a 36-pixel row.
		float row = mChannelBarHeight + mChannelBarPadding;
		// Example: a 200-pixel viewport with 8 rows of 36 gives minMove -88, so the scroll runs
		// from -88 to 0. If all bars fit, minMove is 0 and nothing scrolls.
		float minMove = Math.min(0, (mMaxY - mMinY) - mChannelBars.length * row);
		mMovePosition = Math.max(minMove, Math.min(0, mMovePosition));
		for (int i = 0; i < mChannelBars.length; i++) {
			ChannelBar bar = mChannelBars[i];
			bar.setmStartX(0);
			// Bar i's unscrolled top: half a padding below the viewport top, then i rows down.
			bar.setmStartY(mMinY + mChannelBarPadding / 2 + i * row);
			bar.setmWidth(mContentWidth);
			bar.setmHeight(mChannelBarHeight);
			bar.setmMinY(mMinY);
			bar.setmMaxY(mMaxY);
			bar.setmMovePosition(mMovePosition);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until the view has a size.
		if (!ensureGeometry()) {
			return;
		}
		canvas.save();
		// Shifts the origin to the left padding, so the dial, bars and line use x measured from
		// it.
		canvas.translate(getPaddingLeft(), 0);
		mDials[mDialIndex].draw(canvas);
		if (mChannelBars != null) {
			// The bars may be scrolled past the viewport; the selection reaches a third of the
			// padding beyond a bar.
			canvas.save();
			canvas.clipRect(0, mMinY - mChannelBarPadding / 3, mContentWidth, mMaxY + mChannelBarPadding / 3);
			for (ChannelBar bar : mChannelBars) {
				bar.draw(canvas);
			}
			canvas.restore();
		}
		// The line runs from the top of the hour ticks down to the bottom frame strip.
		canvas.drawLine(mLastX, mDialY - mHourDialHeight, mLastX, mSweepTop, mSweepLinePaint);
		canvas.restore();
		// SweepLineTimestamp adds the left padding itself.
		mSweepLineTimestamp.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before the view has a size, touches get View's default handling.
		if (!ensureGeometry()) {
			return super.onTouchEvent(event);
		}
		// Every event reaches the detector, even during a drag; the listener checks the mode
		// itself.
		mGestureDetector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mLastTouchX = x;
			mLastTouchY = y;
			// Only a press inside the slide frame starts a sweep; the coordinates are truncated to
			// int for the hit test.
			mTouchMode = mSweepLineTimestamp.getmSlideBottomFrameRect().contains((int) x, (int) y) ? MODE_SWEEP
					: MODE_NONE;
			// Returning true on down keeps the following events of the gesture coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// The deltas are taken from the last handled point. That point stays at the down point
			// while within the slop, so the first move past the slop applies the whole offset at
			// once.
			float dx = x - mLastTouchX;
			float dy = y - mLastTouchY;
			// Example with slop 16: a move of tx 20, ty 5 becomes a drag, and tx 10, ty 30 becomes
			// a scroll. Equal distances count as a drag.
			if (mTouchMode == MODE_NONE) {
				float tx = x - mDownX;
				float ty = y - mDownY;
				if (Math.abs(tx) <= mTouchSlop && Math.abs(ty) <= mTouchSlop) {
					return true;
				}
				mTouchMode = Math.abs(tx) >= Math.abs(ty) ? MODE_DRAG : MODE_SCROLL;
			}
			if (mTouchMode == MODE_SWEEP) {
				// setmLastX does not clamp; onSweepMoved does.
				setmLastX(mLastX + dx);
				onSweepMoved();
			} else if (mTouchMode == MODE_DRAG) {
				// Moving the window changes the second under the line even though mLastX stays, so
				// that second is recomputed.
				mDials[mDialIndex].drag(dx);
				onSweepMoved();
			} else if (mTouchMode == MODE_SCROLL) {
				// Dragging down gives a positive dy and moves the bars down; layoutBars clamps the
				// result to the allowed range.
				mMovePosition += dy;
				layoutBars();
				// TimelineLayout moves the channel labels along with the bars when it lays out.
				requestLayout();
				invalidate();
			}
			mLastTouchX = x;
			mLastTouchY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The mode is reset so the next gesture is classified from scratch.
			mTouchMode = MODE_NONE;
			return true;
		default:
			return true;
		}
	}

	/**
	 * Keeps the sweep line on screen, updates mLastSecond and, while the start is cut, lets the end
	 * follow the sweep line.
	 */
	private void onSweepMoved() {
		clampLastX();
		syncLastSecond();
		if (mCutState == 1) {
			// The end tracks the line in either direction, and nothing here keeps it after the
			// start.
			mEndCutSecond = clampSecond(HourXDial.mLastSecond);
		}
		invalidate();
	}

	private void longPress() {
		if ((mCutState == 1 || mCutState == 2) && mLongPressListener != null) {
			// In state 1 the start marker is edited, in state 2 the end marker.
			int t = Math.round(clampSecond(mCutState == 1 ? mStartCutSecond : mEndCutSecond));
			// Example: t 3725 is reported as 1 hour, 2 minutes, 5 seconds.
			mLongPressListener.onLongPressListener(t / 3600, t / 60 % 60, t % 60, mCutState);
		}
	}

	private void clampLastX() {
		// mLastX stays within 0..mContentWidth, so the line never leaves the bar area.
		mLastX = Math.max(0, Math.min(mContentWidth, mLastX));
	}

	private void syncLastSecond() {
		if (mDials != null) {
			// Writes the shared static, which the dials read.
			HourXDial.mLastSecond = getCurrentSecondOfSweep();
		}
	}

	private static float clampSecond(float second) {
		// 86399 is the last second of the day, 23:59:59.
		return Math.max(0, Math.min(86399, second));
	}

	public void setmLongPressLisenter(OnLongPressListener l) {
		mLongPressListener = l;
	}

	/**
	 * Builds one ChannelBar per channel, in the list's order.
	 * 
	 * @param checkedList channels whose checkbox starts checked; may be null
	 * @param timestampMap the day's files per channel
	 */
	public void setmChannelNums(ArrayList<Integer> channelList, ArrayList<Integer> checkedList,
			Map<Integer, List<Timestamp>> timestampMap, ChannelBar.OnChannelBarCheckBoxChangedLisenter l) {
		// A null channel list leaves an empty array, never null.
		List<ChannelBar> bars = new ArrayList<ChannelBar>();
		if (channelList != null) {
			for (Integer ch : channelList) {
				ChannelBar bar = new ChannelBar(this);
				bar.setId(ch);
				bar.setChecked(checkedList != null && checkedList.contains(ch));
				List<Timestamp> list = timestampMap != null ? timestampMap.get(ch) : null;
				// A channel missing from the map gets null timestamps.
				bar.setTimestamp(list != null ? list.toArray(new Timestamp[list.size()]) : null);
				// Set after setChecked, so building the bars reports no checkbox change.
				bar.setOnTimelineCheckBoxChangedLisenter(l);
				bars.add(bar);
			}
		}
		mChannelBars = bars.toArray(new ChannelBar[bars.size()]);
		// New bars start unscrolled.
		mMovePosition = 0;
		layoutBars();
		invalidate();
	}

	public ChannelBar[] getmChannelBars() {
		return mChannelBars;
	}

	/**
	 * Makes each channel row at least this tall, so the channel labels beside the bars fit.
	 */
	void setmMinRowHeight(float rowHeight) {
		// Example: padding 12 and bar height 24 make a 36-pixel row; a 48-pixel label raises the
		// bar height to 36.
		if (rowHeight > mChannelBarHeight + mChannelBarPadding) {
			mChannelBarHeight = rowHeight - mChannelBarPadding;
			layoutBars();
			requestLayout();
			invalidate();
		}
	}

	/**
	 * @return the dial in use, or null before the view has a size
	 */
	public HourXDial getHourXDial() {
		return mDials != null ? mDials[mDialIndex] : null;
	}

	public void zoomIn() {
		zoom(mDialIndex + 1, true);
	}

	public void zoomOut() {
		zoom(mDialIndex - 1, false);
	}

	private void zoom(int index, boolean in) {
		// Steps past either end are ignored, for example zoomIn on the 1-hour dial.
		if (index < 0 || index >= MODELS.length) {
			return;
		}
		if (!ensureGeometry()) {
			// The dial is set up once the view has a size.
			mZoomChange = in;
			// ensureGeometry will initialise this dial once the view has a size.
			mDialIndex = index;
			return;
		}
		// The old dial's sweep second is stored before switching. After init, mLastX is clamped
		// and the second is read again from the new dial.
		syncLastSecond();
		mZoomChange = in;
		mDialIndex = index;
		mDials[index].init();
		clampLastX();
		syncLastSecond();
		invalidate();
	}

	/**
	 * @return true after a zoom in, false after a zoom out
	 */
	public boolean isZoomChange() {
		return mZoomChange;
	}

	public int getCutState() {
		return mCutState;
	}

	/**
	 * @param state 1: start fixed, end follows the sweep line; 2: both fixed; 3: cleared
	 * @param newSelection true starts a new selection at the sweep second; false keeps the range
	 */
	public void setCutState(int state, boolean newSelection) {
		mCutState = state;
		// Only a new state-1 selection resets both ends to the sweep second; other calls keep the
		// stored seconds.
		if (state == 1 && newSelection) {
			syncLastSecond();
			mStartCutSecond = clampSecond(HourXDial.mLastSecond);
			mEndCutSecond = mStartCutSecond;
		}
		invalidate();
	}

	public float getmStartCutSecond() {
		return mStartCutSecond;
	}

	public void setmStartCutSecond(float mStartCutSecond) {
		this.mStartCutSecond = clampSecond(mStartCutSecond);
	}

	public float getmEndCutSecond() {
		return mEndCutSecond;
	}

	public void setmEndCutSecond(float mEndCutSecond) {
		this.mEndCutSecond = clampSecond(mEndCutSecond);
	}

	public String getmStartCutTimestamp() {
		return getSecond2Timestamp(mStartCutSecond);
	}

	public String getmEndCutTimestamp() {
		return getSecond2Timestamp(mEndCutSecond);
	}

	/**
	 * @return the time under the sweep line, HH:mm:ss
	 */
	public String getmCurrentTimestamp() {
		return getSecond2Timestamp(getCurrentSecondOfSweep());
	}

	/**
	 * Seconds of the day as HH:mm:ss, rounded and kept within 00:00:00..23:59:59.
	 */
	public String getSecond2Timestamp(float second) {
		// Example: 3725.4 rounds to 3725 and prints 01:02:05. A negative value prints 00:00:00,
		// and 90000 prints 23:59:59.
		int t = Math.round(clampSecond(second));
		return String.format(Locale.US, "%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
	}

	/**
	 * @return the second of the day under the sweep line
	 */
	public float getCurrentSecondOfSweep() {
		if (mDials == null) {
			// Before a size there are no dials, so the last stored second is returned.
			return HourXDial.mLastSecond;
		}
		HourXDial dial = mDials[mDialIndex];
		// Example: start 3600, mLastX 150, a 6-hour dial and width 600 give 3600 + 150 * 21600 /
		// 600 = 9000, that is 02:30:00.
		return dial.getStartSecond() + mLastX * dial.getModel() * 3600f / mContentWidth;
	}

	public float getmLastX() {
		return mLastX;
	}

	public void setmLastX(float mLastX) {
		// Not clamped here; a caller outside a touch must clamp or trigger a rebuild itself.
		this.mLastX = mLastX;
	}

	public float getmLeftStartTimeHeight() {
		return mLeftStartTimeHeight;
	}

	public float getmHourDialHeight() {
		return mHourDialHeight;
	}

	public float getmMinuteDialHeight() {
		return mMinuteDialHeight;
	}

	public float getmChannelBarPadding() {
		return mChannelBarPadding;
	}

	public Paint getmChannelBarPaint() {
		return mChannelBarPaint;
	}

	public Paint getmNormalChannelBarPaint() {
		return mNormalChannelBarPaint;
	}

	public Paint getmAlarmCharnnelBarPaint() {
		return mAlarmCharnnelBarPaint;
	}

	public Paint getmLockCharnnelBarPaint() {
		return mLockCharnnelBarPaint;
	}

	public Paint getmOverChannelBarPaint() {
		return mOverChannelBarPaint;
	}

	public Paint getmSweepTimestampPaint() {
		return mSweepTimestampPaint;
	}

	public Paint getmTextPaint() {
		return mTextPaint;
	}

	public interface OnLongPressListener {
		/**
		 * @param cutState 1: the start marker is being set, 2: the end marker
		 */
		void onLongPressListener(int hour, int minute, int second, int cutState);
	}

	public interface OnDoubleTapOfChannelBar {
		void onDoubleTapOfChannelBar(int channel, boolean checked);
	}
}

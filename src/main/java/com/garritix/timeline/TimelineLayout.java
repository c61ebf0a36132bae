/*
 * Channel labels are taken from the TimelineView's bars and kept in step with them. addChannelView
 * finds the first TimelineView below this layout, detaches each bar's label view, and measures it
 * at its natural size. It widens the timeline's left padding and row height to fit, then adds the
 * labels as children of this layout. Each onLayout pass then places label i beside bar i, using
 * the bar's current start, scroll and viewport, and hides labels whose bar is clipped.
 * addChannelView must run again after the timeline gets a new set of bars, because labels are
 * matched to bars only by index. Touches pass through untouched; a double tap is turned into
 * timeline coordinates and hit-tested against the bars.
 */
package com.garritix.timeline;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the TimelineView and puts each channel's label (checkbox and name) in the timeline's left
 * padding, beside its bar, moving the labels along when the bars scroll. A double tap on a bar is
 * reported with the bar's channel and checked state.
 */
public class TimelineLayout extends FrameLayout {
	/**
	 * When null, doubleTap returns false, so double taps are not reported.
	 */
	private TimelineView.OnDoubleTapOfChannelBar mDoubleTapOfChannelBar;
	/**
	 * Label views added as children; index i belongs to mBars[i], and onLayout pairs them only by
	 * that index.
	 */
	private final List<View> mLeftViews = new ArrayList<View>();
	private ChannelBar[] mBars; // the bars the labels in mLeftViews belong to
	/**
	 * Fed every intercepted event, so it sees touches that go on to the timeline.
	 */
	private GestureDetector mGestureDetector;

	public TimelineLayout(Context context) {
		this(context, null);
	}

	public TimelineLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimelineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return doubleTap(e.getX(), e.getY());
			}
		});
	}

	/**
	 * Passing null turns double-tap reporting off.
	 */
	public void setmDoubleTapOfChannelBar(TimelineView.OnDoubleTapOfChannelBar l) {
		mDoubleTapOfChannelBar = l;
	}

	/**
	 * Adds the labels of the timeline's current bars, replacing those added before. The timeline's
	 * left padding is widened to the widest label and its rows to the tallest.
	 */
	public void addChannelView() {
		// Removing the old labels first keeps a second call from adding them twice.
		for (View v : mLeftViews) {
			removeView(v);
		}
		mLeftViews.clear();
		TimelineView tv = findTimelineView(this);
		// With no timeline, or a timeline without bars yet, the method ends leaving no labels.
		mBars = tv != null ? tv.getmChannelBars() : null;
		if (mBars == null) {
			return;
		}
		int width = 0;
		int height = 0;
		// An UNSPECIFIED spec lets each label report its natural size, with no limit from this
		// layout.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (ChannelBar bar : mBars) {
			View v = bar.getmLeftView();
			// A view can have only one parent; addView throws IllegalStateException for a view
			// still attached elsewhere.
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			v.measure(unspecified, unspecified);
			width = Math.max(width, v.getMeasuredWidth());
			height = Math.max(height, v.getMeasuredHeight());
		}
		// Padding only grows: with padding 120 and a widest label of 90, it stays 120.
		if (tv.getPaddingLeft() < width) {
			tv.setPadding(width, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
		}
		// setmMinRowHeight only enlarges rows, so a short label never shrinks them.
		tv.setmMinRowHeight(height);
		for (ChannelBar bar : mBars) {
			View v = bar.getmLeftView();
			// Each label is as wide as the whole left-padding column.
			addView(v, new LayoutParams(tv.getPaddingLeft(), LayoutParams.WRAP_CONTENT));
			mLeftViews.add(v);
		}
		// The labels get their positions only in the next onLayout.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Laying out the timeline places its bars, so the labels follow.
		super.onLayout(changed, left, top, right, bottom);
		TimelineView tv = findTimelineView(this);
		// offset is null when the timeline cannot be traced up to this layout; then every label is
		// hidden.
		int[] offset = tv != null ? offsetOf(tv) : null;
		for (int i = 0; i < mLeftViews.size(); i++) {
			View v = mLeftViews.get(i);
			// Labels left without a matching bar are hidden.
			if (offset == null || mBars == null || i >= mBars.length) {
				v.setVisibility(View.INVISIBLE);
				continue;
			}
			ChannelBar bar = mBars[i];
			// mMovePosition is 0 or negative, so scrolling moves bars up.
			float barTop = bar.getmStartY() + bar.getmMovePosition();
			float barBottom = barTop + bar.getmHeight();
			// A label shows only while its whole bar is inside the bars' viewport.
			boolean visible = bar.getmHeight() > 0 && barTop >= bar.getmMinY() && barBottom <= bar.getmMaxY();
			int h = v.getMeasuredHeight();
			int x = offset[0];
			// Centres the label on the bar: barTop 100 and bar height 24 give centre 112, so a
			// 30-pixel label is laid out at offset[1] + 97.
			int y = offset[1] + Math.round((barTop + barBottom) / 2 - h / 2f);
			// offset[0] is the timeline's left edge, so the label sits inside its left padding.
			v.layout(x, y, x + v.getMeasuredWidth(), y + h);
			int visibility = visible ? View.VISIBLE : View.INVISIBLE;
			if (v.getVisibility() != visibility) {
				v.setVisibility(visibility);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only watches for double taps; the timeline keeps handling the touches.
		mGestureDetector.onTouchEvent(ev);
		// Returning false never steals the gesture from the children.
		return false;
	}

	private boolean doubleTap(float x, float y) {
		TimelineView tv = findTimelineView(this);
		if (mDoubleTapOfChannelBar == null || tv == null || tv.getmChannelBars() == null) {
			return false;
		}
		int[] offset = offsetOf(tv);
		if (offset == null) {
			return false;
		}
		// Bar rects are in the timeline's coordinates with x measured from its left padding.
		float tx = x - offset[0] - tv.getPaddingLeft();
		float ty = y - offset[1];
		// Taps on the label column or the right padding never hit a bar.
		if (tx < 0 || tx > tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight()) {
			return false;
		}
		for (ChannelBar bar : tv.getmChannelBars()) {
			RectF r = bar.getmContectRectF();
			// Clipping each bar to the viewport means only its visible part counts; a bar scrolled
			// fully out has bottom <= top and is skipped.
			float top = Math.max(r.top, bar.getmMinY());
			float bottom = Math.min(r.bottom, bar.getmMaxY());
			if (bottom > top && ty >= top && ty <= bottom) {
				// The first bar hit in array order is reported, and true consumes the double tap.
				mDoubleTapOfChannelBar.onDoubleTapOfChannelBar(bar.getId(), bar.ismIsChecked());
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the position of a descendant in this layout's coordinates, or null if it is not one
	 */
	private int[] offsetOf(View child) {
		int x = 0;
		int y = 0;
		View v = child;
		while (v != this) {
			x += v.getLeft();
			y += v.getTop();
			ViewParent parent = v.getParent();
			// Reaching a parent that is not a View, such as the view root, before this layout
			// means child is not a descendant.
			if (!(parent instanceof View)) {
				return null;
			}
			v = (View) parent;
		}
		return new int[] { x, y };
	}

	/**
	 * Depth-first search in child order; returns the first TimelineView found, or null.
	 */
	private static TimelineView findTimelineView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TimelineView) {
				return (TimelineView) child;
			}
			if (child instanceof ViewGroup) {
				TimelineView tv = findTimelineView((ViewGroup) child);
				if (tv != null) {
					return tv;
				}
			}
		}
		return null;
	}
}

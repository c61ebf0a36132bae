/*
 * Wraps ViewPager to spot mostly vertical one-finger swipes while passing every touch on
 * unchanged. ACTION_DOWN records the start point and arms tracking. A second finger, a cancel or a
 * child's disallow request disarms it. ACTION_UP fires the listener if tracking is still armed and
 * the movement is long and steep enough. The state resets on every up, so each gesture is judged
 * alone.
 */
package com.garritix.video.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The live-view pager. Besides paging it reports vertical swipes to a VideoPagerGestureListener:
 * GESTURE_DOWN (2) for a swipe down, GESTURE_UP (1) for a swipe up. Swipes made while a child
 * asked not to be intercepted (a zoomed VideoView panning), with two or more fingers, or starting
 * at or right of unableScreenX (a screen x; 0 = no limit) are not reported.
 */
public class VideoViewPager extends ViewPager {
	public static final int GESTURE_UP = 1;
	public static final int GESTURE_DOWN = 2;

	/**
	 * Receives the vertical swipe gestures of a VideoViewPager.
	 */
	public interface VideoPagerGestureListener {
		public void onGesture(int onGestureType);
	}

	private VideoPagerGestureListener mVideoPagerGestureListener;
	private int mUnableScreenX;
	private float mDownX;
	private float mDownY;
	private boolean mTracking;
	/**
	 * Minimum vertical travel in pixels, four times the touch slop.
	 */
	private int mMinDistance;

	public VideoViewPager(Context context) {
		super(context);
		init();
	}

	public VideoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A swipe must travel several touch slops to count.
		mMinDistance = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
	}

	public void setVideoPagerGestureListener(VideoPagerGestureListener listener) {
		this.mVideoPagerGestureListener = listener;
	}

	public void setUnableScreenX(int unableScreenX) {
		this.mUnableScreenX = unableScreenX;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Watches every event, whoever consumes it, and changes nothing in its delivery.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			// Raw screen coordinates keep the limit and distances independent of where the pager
			// sits; with unableScreenX 900, a touch starting at x 950 is not tracked.
			mTracking = mUnableScreenX <= 0 || mDownX < mUnableScreenX;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		case MotionEvent.ACTION_UP:
			if (mTracking && mVideoPagerGestureListener != null) {
				float dx = ev.getRawX() - mDownX;
				float dy = ev.getRawY() - mDownY;
				// Mostly vertical: at least twice as far up or down as sideways.
				if (Math.abs(dy) >= mMinDistance && Math.abs(dy) > 2 * Math.abs(dx)) {
					mVideoPagerGestureListener.onGesture(dy > 0 ? GESTURE_DOWN : GESTURE_UP);
				}
			}
			mTracking = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// A child that keeps the gesture for itself also keeps it from the swipe detection.
		if (disallowIntercept) {
			// Only a true request disarms; a later release does not rearm the current gesture.
			mTracking = false;
		}
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}
}

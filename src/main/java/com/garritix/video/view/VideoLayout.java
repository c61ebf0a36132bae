/*
 * Lays out four video slots in a 2x2 grid on a 16:9 page and routes frames and alarm updates to
 * them. The page number and the visible count are the shared state, and every setter reruns
 * bindSlots, which renumbers the slots' channels and hides unused slots. Frames arrive by global
 * channel and go to the slot given by the remainder of division by four. A frame for another
 * page's channel therefore lands on the slot in the same position. Measuring shrinks the page to
 * 16:9, then gives each slot exactly a quarter.
 */
package com.garritix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;

/**
 * One page of the group view: a 2x2 grid of VideoView slots, kept at 16:9 like each VideoView.
 * Slot i shows global channel mPage * 4 + i. Only the first visible-count slots are bound to a
 * channel and shown; the others stay hidden (a short last page).
 */
public class VideoLayout extends ViewGroup implements RealPlayInterface, VideoView.OnVideoPreviewRevAlarmListener {
	/** Slots per page */
	private static final int SLOTS = 4;
	/** Slots per row and column */
	private static final int SIDE = 2;
	/**
	 * Width over height, about 1.78.
	 */
	private final float ratio = 16.0f / 9.0f;

	private int mPage;
	/**
	 * Slots at an index at or above this stay hidden and get no alarm updates.
	 */
	private int mVisibleCount = SLOTS;

	public VideoLayout(Context context) {
		super(context);
		// A layout built in code has no inflated children, so its slots are added now; inflated
		// layouts wait for onFinishInflate.
		addSlots();
	}

	public VideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Slots declared in the layout are kept; missing ones are created here.
		addSlots();
	}

	private void addSlots() {
		// Only adds, never removes: children beyond four are still bound and measured, but
		// onLayout skips them.
		while (getChildCount() < SLOTS) {
			addView(new VideoView(getContext()));
		}
		bindSlots();
	}

	/**
	 * Sets each slot's channel and shows only the visible slots, which take touch gestures.
	 */
	private void bindSlots() {
		for (int i = 0; i < getChildCount(); i++) {
			VideoView videoView = (VideoView) getChildAt(i);
			// Page 2 gives slots 0..3 channels 8..11.
			videoView.setmChannel(mPage * SLOTS + i);
			boolean visible = i < mVisibleCount;
			videoView.setGesture(visible);
			videoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setmPage(int page) {
		this.mPage = page;
		bindSlots();
	}

	/**
	 * @param count valid channels on this page; -1 (or anything outside 0..4) means a full page
	 */
	public void setVisibleChannelCountOfCurrentPage(int count) {
		// Example: a last page with 2 channels keeps slots 0 and 1; 7 and -1 both become 4.
		this.mVisibleCount = (count < 0 || count > SLOTS) ? SLOTS : count;
		bindSlots();
	}

	public void setVideoFrameFocusListener(VideoView.OnVideoFrameFocusListener listener) {
		for (int i = 0; i < getChildCount(); i++) {
			((VideoView) getChildAt(i)).setVideoFrameFocusListener(listener);
		}
	}

	public void setVideoFrameDoubleTapListener(VideoView.OnVideoFrameDoubleTapListener listener) {
		for (int i = 0; i < getChildCount(); i++) {
			((VideoView) getChildAt(i)).setVideoFrameDoubleTapListener(listener);
		}
	}

	@Override
	public void onVideoPreviewRevAlarmListener(int revMainStatus, int revSubStatus,
			int revMainType, int revSubType) {
		// Every visible slot gets the same four values; hidden slots are not updated.
		for (int i = 0; i < getChildCount() && i < mVisibleCount; i++) {
			((VideoView) getChildAt(i)).setRevAlarmStatus(revMainStatus, revSubStatus,
					revMainType, revSubType, VideoFrameType.GROUP);
		}
	}

	/**
	 * nChannel is a global channel; its slot is nChannel % 4.
	 */
	@Override
	public void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height) {
		// Negative channels are dropped here. Other channels map to slot 0..3, and getChildAt
		// gives null if that slot does not exist.
		if (nChannel < 0) {
			return;
		}
		VideoView videoView = (VideoView) getChildAt(nChannel % SLOTS);
		if (videoView != null) {
			videoView.setBitmap(data, width, height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		boolean widthKnown = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		boolean heightKnown = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
		// Cuts the longer side to keep 16:9, as IPCVideoLayout and VideoView do.
		if (widthKnown && heightKnown && height > 0) {
			// Example: a 1920x1200 spec gives 1.6 < 1.78, so height becomes 1080; a 2000x1000 spec
			// gives 2.0, so width becomes 1777.
			float aspectRatio = width * 1.0f / height;
			if (aspectRatio > ratio) {
				width = (int) (height * ratio);
			} else if (aspectRatio < ratio) {
				height = (int) (width / ratio);
			}
		} else if (widthKnown) {
			// With only one side bounded, the other follows from 16:9; with neither bounded, both
			// sizes are taken from the specs unchanged.
			height = (int) (width / ratio);
		} else if (heightKnown) {
			width = (int) (height * ratio);
		}
		setMeasuredDimension(width, height);

		// Padding comes off before halving; Math.max stops a negative size when padding exceeds
		// the page.
		int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / SIDE;
		int cellHeight = (height - getPaddingTop() - getPaddingBottom()) / SIDE;
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(cellWidth, 0), MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(cellHeight, 0), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / SIDE;
		int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / SIDE;
		// Row by row: slot 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. Each slot is
		// centred in its cell (a VideoView may measure itself smaller to keep 16:9).
		for (int i = 0; i < getChildCount() && i < SLOTS; i++) {
			View child = getChildAt(i);
			int left = getPaddingLeft() + (i % SIDE) * cellWidth;
			int top = getPaddingTop() + (i / SIDE) * cellHeight;
			// Integer division can leave a 1 px gap; dx is 0 when the child fills its cell.
			int dx = (cellWidth - child.getMeasuredWidth()) / 2;
			int dy = (cellHeight - child.getMeasuredHeight()) / 2;
			child.layout(left + dx, top + dy, left + dx + child.getMeasuredWidth(),
					top + dy + child.getMeasuredHeight());
		}
	}
}

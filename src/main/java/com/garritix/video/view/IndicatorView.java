/*
 * Draws a row of grey dots, one per pager page, and one white dot placed at the current page plus
 * the scroll offset, so the white dot glides between dots during a swipe. setViewPager takes the
 * count and position once. After that, the three listener callbacks keep mCurrentPage and mOffset
 * in step, and each ends in invalidate. Dot size and gap are fixed in dp and turned into pixels at
 * construction.
 */
package com.garritix.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under the live view: one dot per page of the bound pager, centred in a row. The
 * current page's dot is highlighted and slides towards the next dot while the pager scrolls.
 * The host forwards the pager's page callbacks to it.
 */
public class IndicatorView extends View implements ViewPager.OnPageChangeListener {
	private static final int NORMAL_COLOR = Color.argb(255, 150, 150, 150);
	private static final int SELECTED_COLOR = Color.argb(255, 255, 255, 255);

	private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius and centre-to-centre gap in pixels; on a density 2 screen they are 8 and 24.
	 */
	private float mRadius;
	private float mSpacing;

	private int mCount;
	private int mCurrentPage;
	/**
	 * Fraction 0..1 of the way from mCurrentPage to the next dot.
	 */
	private float mOffset;

	public IndicatorView(Context context) {
		super(context);
		init();
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mSpacing = 12 * density;
		mNormalPaint.setStyle(Paint.Style.FILL);
		mNormalPaint.setColor(NORMAL_COLOR);
		mSelectedPaint.setStyle(Paint.Style.FILL);
		mSelectedPaint.setColor(SELECTED_COLOR);
	}

	/**
	 * Takes the page count and current page of the pager; called again for every new pager.
	 */
	public void setViewPager(ViewPager viewPager) {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		mCount = adapter == null ? 0 : adapter.getCount();
		mCurrentPage = viewPager == null ? 0 : viewPager.getCurrentItem();
		// A new pager starts with no partial scroll; requestLayout is needed because the wanted
		// width depends on mCount.
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// On a swipe back from page 2, the pager reports position 1 with an offset falling from
		// near 1, so the dot moves smoothly leftwards.
		mCurrentPage = position;
		mOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Settling ends with offset 0, so the dot rests exactly on a page even if the last scroll
		// callback left a fraction.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			mOffset = 0;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: 3 dots at density 2 with no padding ask for 3*24 + 2*8 = 88 px wide and 4*8 =
		// 32 px high; resolveSize lets the parent's spec override either.
		int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + mCount * mSpacing + 2 * mRadius);
		int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 4 * mRadius);
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
				resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCount <= 0) {
			return;
		}
		// The centres span (mCount - 1) gaps, so with 3 dots 24 px apart in a 200 px view the
		// first centre is at (200 - 48) / 2 = 76.
		float rowWidth = (mCount - 1) * mSpacing;
		float firstX = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
		for (int i = 0; i < mCount; i++) {
			canvas.drawCircle(firstX + i * mSpacing, y, mRadius, mNormalPaint);
		}
		// Drawn last so it covers the grey dot beneath; page 1 at offset 0.5 puts it at 76 + 1.5 *
		// 24 = 112.
		float selectedX = firstX + (mCurrentPage + mOffset) * mSpacing;
		canvas.drawCircle(selectedX, y, mRadius, mSelectedPaint);
	}
}

/*
 * Draws a Wi-Fi search animation: a default drawable fixed at the center and a selected drawable
 * that circles it, moving one 30-degree step per draw. The drawable size and both drawables come
 * from styled attributes, with 32 pixels as the default size. startAnimation starts a timer that,
 * after 100 ms and then every 200 ms, posts a redraw once onDraw has run at least once.
 * stopAnimation cancels that timer.
 */
package com.prirotor.mdvr.direct.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.herocms.mdvr.direct.R;

import java.util.Timer;
import java.util.TimerTask;

public class WifiSearchView extends View {

    private static final String TAG = "WifiSearchView";
    private static final boolean DEBUG = true;

    private Drawable mSearchDefaultDrawable;
    private Drawable mSearchSelectedDrawable;
    /**
     * Default size in pixels when the attribute is absent; onDraw also uses the width as the orbit
     * radius.
     */
    private float mSearchDrawableWidth = 32;
    private float mSearchDrawableHeight = 32;

    private Rect mSearchDefaultRect;
    private Rect mSearchSelectedRet;

    /**
     * Holds the Timer from the latest startAnimation call; stopAnimation cancels only that one.
     */
    private Timer mTimer;
    /**
     * Orbit angle in degrees, stepping 0, 30, …, 330 and then back to 0.
     */
    private int degress;

    private int mLeft, mTop, mRight, mBottom;

    /**
     * Set by the first onDraw and never cleared here, so timer ticks repaint only after the view
     * has drawn once.
     */
    private boolean isRepaint;


    public WifiSearchView(Context context) {
        super(context);
        mSearchDefaultRect = new Rect();
        mSearchSelectedRet = new Rect();
        init(null, 0);
    }

    public WifiSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSearchDefaultRect = new Rect();
        mSearchSelectedRet = new Rect();
        init(attrs, 0);
    }

    public WifiSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSearchDefaultRect = new Rect();
        mSearchSelectedRet = new Rect();
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Also called with null attrs from the context-only constructor, in which case the
        // defaults above stay; the array is recycled once read.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.WifiSearchView, defStyle, 0);

        // Indices within R.styleable.WifiSearchView
        mSearchDrawableWidth = a.getDimension(R.styleable.WifiSearchView_searchDrawable3Width, mSearchDrawableWidth);
        mSearchDrawableHeight = a.getDimension(R.styleable.WifiSearchView_searchDrawable4Height, mSearchDrawableHeight);

        // Both drawables are optional, and onDraw skips a missing one; setCallback lets the
        // drawable ask this view to redraw.
        if (a.hasValue(R.styleable.WifiSearchView_searchDrawable1Default)) {
            mSearchDefaultDrawable = a.getDrawable(R.styleable.WifiSearchView_searchDrawable1Default);
            mSearchDefaultDrawable.setCallback(this);
        }

        if (a.hasValue(R.styleable.WifiSearchView_searchDrawable2Selected)) {
            mSearchSelectedDrawable = a.getDrawable(R.styleable.WifiSearchView_searchDrawable2Selected);
            mSearchSelectedDrawable.setCallback(this);
        }
        a.recycle();
    }


    public void startAnimation() {
        Log.d(TAG, "startAnimation()");
        mTimer = new Timer();
        // The task runs on the Timer's own thread, so it posts the invalidate instead of calling
        // invalidate directly.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "startAnimation() isRepaint=" + isRepaint);
                if (isRepaint) {
                    WifiSearchView.this.postInvalidate();
                }
            }
        }, 100, 200);
    }

    public void stopAnimation() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centers the default drawable: a 100x100 view with size 32 gives bounds (34,34)-(66,66).
        mLeft = (int) ((getWidth() - mSearchDrawableWidth) / 2);
        mTop = (int) ((getHeight() - mSearchDrawableHeight) / 2);
        mRight = (int) (mLeft + mSearchDrawableWidth);
        mBottom = (int) (mTop + mSearchDrawableHeight);
        mSearchDefaultRect.set(mLeft, mTop, mRight, mBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG, "onDraw()");
        super.onDraw(canvas);
        if (mSearchDefaultDrawable != null) {
            mSearchDefaultDrawable.setBounds(mSearchDefaultRect);
            mSearchDefaultDrawable.draw(canvas);
        }


        float x = getWidth() / 2;
        float y = getHeight() / 2;
        float radius = mSearchDrawableWidth;
        // Centers the selected drawable on a point at radius mSearchDrawableWidth from the view
        // center, at angle degress. At 0 degrees in a 100x100 view with size 32 the point is
        // (18,50), so the bounds are (2,34)-(34,66). Since y grows downward, a rising angle moves
        // it from the left side up toward the top.
        mLeft = (int) (x - radius * Math.cos(Math.PI * 2 * degress / 360) - mSearchDrawableWidth / 2);
        mTop = (int) (y - radius * Math.sin(Math.PI * 2 * degress / 360) - mSearchDrawableHeight / 2);
        mRight = (int) (mLeft + mSearchDrawableWidth);
        mBottom = (int) (mTop + mSearchDrawableHeight);
        mSearchSelectedRet.set(mLeft, mTop, mRight, mBottom);
        if (mSearchSelectedDrawable != null) {
            mSearchSelectedDrawable.setBounds(mSearchSelectedRet);
            mSearchSelectedDrawable.draw(canvas);
        }
        // Each draw advances the angle, from any source of redraw: twelve draws make a full
        // circle, 2.4 s at the 200 ms timer rate alone.
        degress += 30;
        if (degress >= 360) {
            degress = 0;
        }
        isRepaint = true;
        Log.d(TAG, "onDraw(void)");

    }


}

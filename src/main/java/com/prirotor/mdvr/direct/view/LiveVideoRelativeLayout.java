/*
 * Arranges a set of live video windows as a square grid of 1, 4, 9 or 16 cells, kept at the
 * LiveVideoView.ratio aspect, and lets touch gestures change what the grid shows. addLiveVideoView
 * builds the window list, and changeVideoViewParams lays out one contiguous run of that list,
 * starting at startScreenIndex and mChangeScreenCount long, hiding the rest. onTouch feeds a
 * GestureDetector and a small mode machine: a two-finger pinch ends in zoomIn or zoomOut, which
 * move mCurLevel and startScreenIndex, while a long press enters drag mode, where the selected
 * window follows the finger and a drop can swap it with the window under the finger. Zoom and drag
 * act on mDrawedVideoView and the press gestures on mClickVideoView, both supplied through
 * setters. Each gesture ends by posting changeVideoViewParams, so the grid is rebuilt from these
 * shared fields on a later message-loop turn.
 */
package com.prirotor.mdvr.direct.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.prirotor.mdvr.direct.common.EventMode;
import com.prirotor.mdvr.direct.util.TipUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveVideoRelativeLayout extends RelativeLayout implements View.OnTouchListener {
    private static final String TAG = LiveVideoRelativeLayout.class.getSimpleName();
    private Context mContext;
    /**
     * Multiplied by the window count in addLiveVideoView to give each window its channel, so page
     * 2 of a 4-window grid gets channels 8 to 11.
     */
    private int mCurrentPageIndex;//当前DRVR索引，0代表第一个，1代表第二个
    /**
     * Size chosen in onMeasure after the aspect correction; changeVideoViewParams divides it into
     * cells.
     */
    private int width;
    private int height;
    /**
     * Scratch value for zoomIn and zoomOut: the cache index half a grid past startScreenIndex,
     * compared with the selected window's index to pick the new start.
     */
    private int mark;
    private int startScreenIndex;//当前显示的第一个窗口在缓存中的索引
    /**
     * In the code it is an index into level with level[mMaxLevel] equal to the full window count:
     * 0 for 1 window, 1 for 4, 2 for 9, 3 for 16.
     */
    private int mMaxLevel;//最大放大级别：最大窗口数及最大窗口索引值，比如2*2的即窗口数为4，索引为0~3，所以最大级别为1
    /**
     * Runs from 0, one window, up to mMaxLevel; zoomIn lowers it, zoomOut raises it, and
     * level[mCurLevel] is the count shown.
     */
    private int mCurLevel;//当前放大级别：当前的窗口数及当前窗口的数组索引，比如2*2的即窗口数为4，索引为0~3
    /**
     * Holds the windows in grid order; a window's place in this list, not its view id, decides its
     * cell, which is why a drag swap reorders the list.
     */
    private List<LiveVideoView> videoViewCache = new ArrayList<LiveVideoView>(4);
    /**
     * Holds an EventMode mode() value, NOTHING, ZOOM or DRAG, which decides how ACTION_MOVE and
     * ACTION_UP are handled.
     */
    private int mode;
    /**
     * With the levels set by addLiveVideoView only indexes 0 to 3 are reached.
     */
    private int[] level = {1, 4, 9, 16, 32};//窗口层级放大
    /**
     * Kept across rebuilds, so windows made by a later addLiveVideoView never reuse an earlier id.
     */
    private final AtomicInteger id = new AtomicInteger(1);//保证relativelayout的唯一id
    private int mChangeScreenCount;//当前显示的窗口数
    /**
     * Read only when windows are created, so it must be set before addLiveVideoView to reach them.
     */
    private LiveVideoView.OnClickMaxListener mOnClicLMaxLisenter;//放大窗口之后的监听
    /**
     * The window zoom and drag act on; it comes from setmDrawedVideoView and is cleared when the
     * windows are rebuilt.
     */
    private LiveVideoView mDrawedVideoView;//前端显示的窗口
    private GestureDetector mGestureDetector;//检测双击等事件
    /**
     * Taken when the second finger goes down and compared with mCurDistance on release to choose
     * zoom in or out.
     */
    private int mPreviDistance;//双指放大缩小的前一个距离
    private int mCurDistance;//双指放大缩小的当前距离
    /**
     * Set through setmClickVideoView; long press, single tap and double tap act on it.
     */
    private LiveVideoView mClickVideoView;//当前点击的窗口
    /**
     * Drop target of a drag; a swap happens only when it is non-null at the drop.
     */
    private LiveVideoView mDragVideoView;//当前碰撞到的窗口
    private final int DEFAULT_SCREEN_COUNT = 4;//默认窗口数
    private int mCurScreenCount = DEFAULT_SCREEN_COUNT;//当前分屏个数，比如默认的2*2客户分屏是4个窗口

    //zoomIn与zoomOut的事件翻转X的范围
    private int startAngle;
    private int endAngle;
    /**
     * Where the first finger went down; drag offsets are measured from here, not from the
     * long-press point.
     */
    private float srcX;
    private float srcY;
    /**
     * 长按拖动窗口前的窗口位置，position[0]=left，position[1]=top，position[2]= right，position[3]=bottom
     */
    private int[] srcPointer = new int[4];
    private int front;//翻转动画到中间时的窗口索引值
    private int frontScreenIndex;//双击时记录的起始窗口索引
    private boolean mIsTouched = true;//屏幕是否支持触摸

    /**
     * Reused by checkVideoViewCross for the bounds of the window being tested.
     */
    private Rect r;

    public LiveVideoRelativeLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Stores the requested window count; it takes effect when addLiveVideoView rounds it and
     * builds the windows.
     */
    public LiveVideoRelativeLayout(Context context, int screenCount) {
        super(context);
        this.mContext = context;
        this.mCurScreenCount = screenCount;
    }

    public LiveVideoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public LiveVideoRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the children are measured; the size set below then
        // replaces this view's own.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //自定义布局的测量
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);

        Log.d(TAG, "onMeasure() screenWidth = " + width + ",screenHeight = " + height);
        //按照16:9的比例来显示，超出的一边被缩小
        float aspectRatio = (float) width / (float) height;
        // The side too long for the ratio is cut: a box wider than the ratio gets width equal to
        // height times ratio, a taller one gets height equal to width over ratio, so the result
        // never exceeds the space offered.
        if (aspectRatio > LiveVideoView.ratio) {
            width = (int) (height * LiveVideoView.ratio);
        } else if (aspectRatio < LiveVideoView.ratio) {
            height = (int) (width / LiveVideoView.ratio);
        }
        // Stored for changeVideoViewParams, which sizes cells from these values rather than from
        // getWidth and getHeight.
        this.width = width;
        this.height = height;


        setMeasuredDimension(width, height);

    }

    public int measure(int measure) {
        int result = 0;
        //获得测量的方式和大小
        int specMode = MeasureSpec.getMode(measure);
        int specSize = MeasureSpec.getSize(measure);

        // With no constraint 200 is used; both EXACTLY and AT_MOST take the full size given.
        if (specMode == MeasureSpec.UNSPECIFIED) {
            result = 200;
        } else {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs only when this layout's bounds changed, and is posted so the children's
        // LayoutParams are replaced after this layout pass instead of during it.
        if (changed) {
            post(new Runnable() {
                @Override
                public void run() {
                    changeVideoViewParams();
                }
            });
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 按当前窗口数以网格方式排列可见的窗口
     */
    public void changeVideoViewParams() {
        // Every window is hidden first, so only the run picked below stays visible.
        for (int i = 0; i < videoViewCache.size(); i++) {
            videoViewCache.get(i).setVisibility(GONE);
            videoViewCache.get(i).removeAllRules();//在后面添加要去掉所有之前用来定位的规则，比如RIGHT_OF之类
        }
        // The visible count is expected to be a perfect square; for 9 windows in 960 by 540, each
        // cell is 320 by 180 and rows and cols are 3.
        double sqrt = Math.sqrt(mChangeScreenCount);
        int videoWidth = (int) Math.round(width / sqrt);
        int videoHeight = (int) Math.round(height / sqrt);
        int rows = (int) sqrt;
        int cols = rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                LayoutParams lp = new LayoutParams(videoWidth, videoHeight);
                lp.leftMargin = videoWidth * col;
                lp.topMargin = videoHeight * row;
                Log.d(TAG, "startScreenIndex=" + startScreenIndex);
                // Cells are filled row by row from one contiguous stretch of the list: start 5
                // with 4 windows puts 5 and 6 on top and 7 and 8 below. startScreenIndex plus the
                // count must not pass the list size, or get throws.
                LiveVideoView liveVideoView = videoViewCache.get(startScreenIndex + row * rows + col);
                liveVideoView.setVisibility(VISIBLE);
                liveVideoView.setLayoutParams(lp);
            }
        }
    }

    /**
     * 添加LiveVideoView视图
     */
    public void addLiveVideoView() {
        // Touch handling is set up here, so touches are only handled once this has run.
        setPersistentDrawingCache(PERSISTENT_ANIMATION_CACHE);
        mGestureDetector = new GestureDetector(getContext(), new MySimpleOnGestureListener());
        setOnTouchListener(this);
        // The windows of an earlier build are taken off the layout with the cache, and none stays
        // selected.
        for (int i = 0; i < videoViewCache.size(); i++) {
            removeView(videoViewCache.get(i));
        }
        videoViewCache.clear();
        mDrawedVideoView = null;
        //按照mCurScreenCount来判断是分几个屏 默认2*2
        if (mCurScreenCount == 1) {
            // Requests are rounded up to a square: 1 stays 1, 2 to 4 and anything 0 or less become
            // 4, 5 to 9 become 9, and more than 9 becomes 16.
            mCurScreenCount = 1;
        } else if (mCurScreenCount <= 4) {
            mCurScreenCount = 4;
        } else if (mCurScreenCount > 4 && mCurScreenCount <= 9) {
            mCurScreenCount = 9;
        } else if (mCurScreenCount > 9) {
            mCurScreenCount = 16;
        }
        // A rebuild starts fully zoomed out, with every window visible from index 0.
        startScreenIndex = 0;
        mChangeScreenCount = mCurScreenCount;
        // For 16 windows both levels start at 3, since level[3] is 16.
        mMaxLevel = (int) Math.sqrt(mCurScreenCount) - 1;
        mCurLevel = (int) Math.sqrt(mCurScreenCount) - 1;

        for (int i = 0; i < mCurScreenCount; i++) {
            LiveVideoView liveVideoView = new LiveVideoView(mContext, this);
            // A single window starts with setMax(true), matching level 0.
            if (mCurScreenCount == 1) {
                liveVideoView.setMax(true);
            }
            liveVideoView.setId(id.getAndIncrement());
            liveVideoView.setBackgroundColor(0xff000000);
            liveVideoView.setOnClickMaxClick(mOnClicLMaxLisenter);
            liveVideoView.setChannel(mCurrentPageIndex * mCurScreenCount + i);//得到正确的channel
            liveVideoView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
            // Windows are added without being arranged; their cells are set when
            // changeVideoViewParams runs.
            addView(liveVideoView);
            videoViewCache.add(liveVideoView);
        }
    }

    /**
     * Returns the list itself, so callers see reorders made by a drag.
     */
    public List<LiveVideoView> getVideoViewCache() {
        return videoViewCache;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With touch disabled the event is not consumed and the gesture detector never sees it, so
        // a gesture in progress keeps its mode.
        if (!mIsTouched) {
            return false;
        }
        // The detector sees every event first, so a long press can switch mode to DRAG before the
        // switch below handles the same stream.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "ACTION_DOWN;mode(" + mode + ")");
                down(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d(TAG, "ACTION_POINTER_DOWN;mode(" + mode + ")");
                pointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.d(TAG, "ACTION_POINTER_UP;mode(" + mode + ")");
                pointerUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                move(event);
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP;mode(" + mode + ")");
                up(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag ends like a drop on no window; a cancelled pinch changes nothing.
                if (mode == EventMode.DRAG.mode()) {
                    mDragVideoView = null;
                    dragEndHandle();
                }
                mCurDistance = 0;
                mPreviDistance = 0;
                mode = EventMode.NOTHING.mode();
                break;
        }
        // All events are consumed so the rest of the gesture keeps arriving here.
        return true;
    }

    private void down(MotionEvent event) {
        srcX = event.getX();
        srcY = event.getY();
    }

    private void pointerUp(MotionEvent event) {

    }

    private void pointerDown(MotionEvent event) {
        // A second finger during a drag is ignored; otherwise the gesture becomes a pinch, and the
        // distance between the first two pointers is its starting value.
        if (mode != EventMode.DRAG.mode()) {
            mode = EventMode.ZOOM.mode();
            float x0 = event.getX(0);
            float y0 = event.getY(0);
            float x1 = event.getX(1);
            float y1 = event.getY(1);
            mPreviDistance = calculateTwoPointerDistance(x0, y0, x1, y1);
        }
    }

    public int getmCurScreenCount() {
        return mCurScreenCount;
    }

    public void setmCurScreenCount(int mCurScreenCount) {
        this.mCurScreenCount = mCurScreenCount;
        addLiveVideoView();
    }

    private void move(MotionEvent event) {
        if (mode == EventMode.ZOOM.mode()) {
            // Only moves with at least two pointers update the distance; the last one seen before
            // release decides the zoom.
            if (event.getPointerCount() >= 2) {
                float x0 = event.getX(0);
                float y0 = event.getY(0);
                float x1 = event.getX(1);
                float y1 = event.getY(1);
                mCurDistance = calculateTwoPointerDistance(x0, y0, x1, y1);
            }
        } else if (mode == EventMode.DRAG.mode()) {
            float dstX = event.getX();
            float dstY = event.getY();
            // The offset from the first touch is applied to the bounds saved at long press: a
            // finger 30 right and 10 down of its start moves a window at 0,0,320,180 to
            // 30,10,350,190.
            int distX = (int) (dstX - srcX);
            int distY = (int) (dstY - srcY);
            if (mDrawedVideoView != null) {
                // bringToFront draws the dragged window above the others while it overlaps them.
                mDrawedVideoView.bringToFront();
                // layout is called directly, so the move lasts only until the next layout pass or
                // until dragEndHandle restores or rearranges the windows.
                mDrawedVideoView.layout(srcPointer[0] + distX, srcPointer[1] + distY,
                        srcPointer[2] + distX, srcPointer[3] + distY);
                // The hit test uses the finger position, not the dragged window's bounds.
                checkVideoViewCross(videoViewCache.indexOf(mDrawedVideoView), (int) dstX, (int) dstY);
            }
        }
    }

    private void up(MotionEvent event) {
        Log.d(TAG, "up(),mode = " + mode);
        if (mode == EventMode.ZOOM.mode()) {
            // A spread pinch gives a positive difference and zooms in, a squeeze a negative one
            // and zooms out, and no change leaves the level alone.
            int differ = mCurDistance - mPreviDistance;

            if (differ > 0) {
                //放大
                zoomIn();
            } else if (differ < 0) {
                //缩小
                zoomOut();
            }
            // The grid is rebuilt after the zoom whether or not the level changed.
            post(new Runnable() {
                @Override
                public void run() {
                    changeVideoViewParams();
                }
            });
            mCurDistance = 0;
            mPreviDistance = 0;
            mode = EventMode.NOTHING.mode();
        } else if (mode == EventMode.DRAG.mode()) {
            // The drag ends with a swap or a return to the saved bounds.
            dragEndHandle();
            mode = EventMode.NOTHING.mode();
        }
    }

    /**
     * 放大
     */
    public void zoomIn() {
        // Zoom in centres on the selected window; without one, a pinch changes nothing.
        if (mDrawedVideoView != null) {
            int index = videoViewCache.indexOf(mDrawedVideoView);
            Log.d(TAG, "zoomin();videoViewCache = " + videoViewCache + ",mVideoView=" + mDrawedVideoView + ",index=" + index);
            Log.d(TAG, "zoomin();mCurLevel = " + mCurLevel);
            // At level 0 one window already fills the view.
            if (mCurLevel > 0) {
                //先取当前level的窗口数
                int mPreCount = level[mCurLevel];
                //在当前level基础上-1,得到放大后的窗口数
                mCurLevel--;
                int mCurCount = level[mCurLevel];
                Log.d(TAG, "zoomin();mCurLevel = " + mCurLevel + ",mPreCount=" + mPreCount + ",mPreCount=" + mPreCount);
                //当前索引为0，则当前窗口放大成1个窗口
                if (mCurLevel == 0) {
                    startScreenIndex = index;
                    mDrawedVideoView.setMax(true);
                } else {
                    // From 16 windows at start 0, mark is 8: window 8 or later gives start 7,
                    // windows 7 to 15, and an earlier one keeps start 0. From 9 windows at start
                    // 0, mark is 4: window 4 gives start 4, window 6 gives start 5, and window 2
                    // keeps start 0.
                    int averageCount = mPreCount / 2;
                    mark = startScreenIndex + averageCount;
                    Log.d(TAG, "zoomin();averageCount = " + averageCount + ",mark = " + mark + ",mCurCount = " + mCurCount + ",index = " + index);
                    if (index == mark) {
                        //变为9个窗口
                        if (mCurCount == 9) {
                            startScreenIndex = mark - 1;
                        }
                        //变为4个窗口
                        else {
                            startScreenIndex = mark;
                        }
                    } else if (index > mark) {
                        if (mCurCount == 9) {
                            startScreenIndex = mark - 1;
                        } else if (mCurCount == 4) {
                            startScreenIndex = mark + 1;
                        }
                    }
                }

                // Only the count changes here; the caller posts changeVideoViewParams to apply it.
                mChangeScreenCount = mCurCount;
                Log.d(TAG, "zoomIn()," + startScreenIndex + "," + getmChangeScreenCount());
            }
        }
    }

    /**
     * 缩小
     */
    public void zoomOut() {
        if (mDrawedVideoView != null) {
            //放大窗口取消最大化
            mDrawedVideoView.setMax(false);
            int index = videoViewCache.indexOf(mDrawedVideoView);
            // At mMaxLevel every window is showing, so nothing more happens.
            if (mCurLevel < mMaxLevel) {
                //先取当前level的窗口数
                int mPreCount = level[mCurLevel];
                //在当前level基础上+1,得到缩小后的窗口数
                mCurLevel++;
                int mCurCount = level[mCurLevel];

                //变为最大屏
                if (mCurCount == level[mMaxLevel]) {
                    startScreenIndex = 0;
                } else {
                    // From a single window the average is 0, so mark is the start that zoomIn set
                    // to that window's index. In a 16 grid, from window 10 the mark is over 8 and
                    // index 10 gives start 7, showing 7 to 10; from window 3 the start becomes 0,
                    // showing 0 to 3.
                    int averageCount = mPreCount / 2;
                    mark = startScreenIndex + averageCount;
                    Log.d(TAG, "zoomout();averageCount = " + averageCount + ",mark = " + mark + ",mCurCount = " + mCurCount + ",index = " + index);
                    if (mCurCount == 4) {
                        if (mark > 8) {
                            if (index > 11) {
                                startScreenIndex = 12;
                            } else if (index == 11) {
                                startScreenIndex = 8;
                            } else {
                                startScreenIndex = 7;
                            }
                        } else {
                            if (index > 4) {
                                startScreenIndex = 5;
                            } else if (index == 4) {
                                startScreenIndex = 1;
                            } else {
                                startScreenIndex = 0;
                            }
                        }
                    } else if (mCurCount == 9) {
                        if (mark > 8) {
                            startScreenIndex = 7;
                        } else {
                            startScreenIndex = 0;
                        }
                    }
                }
                mChangeScreenCount = mCurCount;
                Log.d(TAG, "zoomOut()," + startScreenIndex + "," + getmChangeScreenCount());
            }
        }
    }

    /**
     * Returns the distance truncated to whole pixels; points 30 apart in x and 40 in y give 50.
     */
    private int calculateTwoPointerDistance(float x0, float y0, float x1, float y1) {
        float xx = x0 - x1;
        float yy = y0 - y1;
        double distance = Math.sqrt(xx * xx + yy * yy);
        return (int) distance;
    }

    public int getStartScreenIndex() {
        return startScreenIndex;
    }

    /**
     * This and the count and level setters only store values; nothing is rearranged until
     * changeVideoViewParams runs.
     */
    public void setStartScreenIndex(int startScreenIndex) {
        this.startScreenIndex = startScreenIndex;
    }

    public int getmChangeScreenCount() {
        return mChangeScreenCount;
    }

    public void setmChangeScreenCount(int mChangeScreenCount) {
        this.mChangeScreenCount = mChangeScreenCount;
    }

    public int getmMaxLevel() {
        return mMaxLevel;
    }

    public void setmMaxLevel(int mMaxLevel) {
        this.mMaxLevel = mMaxLevel;
    }

    public int getmCurLevel() {
        return mCurLevel;
    }

    public void setmCurLevel(int mCurLevel) {
        this.mCurLevel = mCurLevel;
    }

    /**
     * 检测窗口是否与其他碰撞
     *
     * @param index
     * @param x
     * @param y
     */
    public void checkVideoViewCross(int index, int x, int y) {
        // The target is only the window under the finger now, not one it passed earlier.
        mDragVideoView = null;
        // Each visible window other than the dragged one is marked crossed if the finger is inside
        // its current bounds and unmarked otherwise, so the mark follows the finger.
        for (int i = 0; i < videoViewCache.size(); i++) {
            if (i != index) {
                LiveVideoView distVideoView = videoViewCache.get(i);
                // Hidden windows are not drop candidates.
                if (distVideoView.getVisibility() == GONE) continue;
                r = new Rect(distVideoView.getLeft(), distVideoView.getTop(),
                        distVideoView.getRight(), distVideoView.getBottom());
                boolean isCross = r.contains(x, y);
                if (isCross) {
                    distVideoView.crossHandle();
                } else {
                    distVideoView.uncrossHandle();
                }
            }
        }
    }

    public void dragEndHandle() {
        // With a target, the two windows trade places in the list and the posted relayout moves
        // each into the other's cell; each keeps the channel it was given at creation.
        if (mDragVideoView != null) {
            int src = videoViewCache.indexOf(mDrawedVideoView);
            int dst = videoViewCache.indexOf(mDragVideoView);
            Collections.swap(videoViewCache, src, dst);
            post(new Runnable() {
                @Override
                public void run() {
                    changeVideoViewParams();
                }
            });
        } else {
            // Without a target, the dragged window goes back to the bounds saved at long press.
            mDrawedVideoView.layout(srcPointer[0], srcPointer[1], srcPointer[2], srcPointer[3]);
        }
        // Every window's cross mark and the target are cleared when the drag ends, whatever the
        // outcome.
        for (int i = 0; i < videoViewCache.size(); i++) {
            LiveVideoView distVideoView = videoViewCache.get(i);
            distVideoView.uncrossHandle();
        }
        mDragVideoView = null;
    }

    /**
     * Setup a new 3D rotation on the container view.
     * 上一段动画执行完毕后接下一段动画
     *
     * @param position decides the direction of the second half, -1 rotates the other way
     * @param start    the start angle at which the rotation must begin
     * @param end      the end angle of the rotation
     */
    private void applyRotation(int position, float start, float end) {
        // Find the center of the container
        final float centerX = width / 2.0f;
        final float centerY = height / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position));
        startAnimation(rotation);
    }

    /**
     * This class listens for the end of the first half of the animation.
     * It then posts the action that relays out the views and starts the second half.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        private final int mPosition;

        private DisplayNextView(int position) {
            mPosition = position;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            post(new SwapViews(mPosition));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * This class is responsible for relaying out the views and starting the second
     * half of the animation.
     */
    private final class SwapViews implements Runnable {
        private final int mPosition;

        public SwapViews(int position) {
            mPosition = position;
        }

        public void run() {
            final float centerX = width / 2.0f;
            final float centerY = height / 2.0f;
            Rotate3dAnimation rotation;

            if (mPosition > -1) {
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            } else {
                rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
            }
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            post(new Runnable() {
                @Override
                public void run() {
                    changeVideoViewParams();
                }
            });
            videoViewCache.get(frontScreenIndex).doubleTapHandle();
            startAnimation(rotation);
        }
    }

    public void setOnClickMaxLisenter(LiveVideoView.OnClickMaxListener lisenter) {
        this.mOnClicLMaxLisenter = lisenter;
    }

    public int getmCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    public void setmCurrentPageIndex(int mCurrentPageIndex) {
        this.mCurrentPageIndex = mCurrentPageIndex;
    }

    public LiveVideoView getmDrawedVideoView() {
        return mDrawedVideoView;
    }

    public void setmDrawedVideoView(LiveVideoView mDrawedVideoView) {
        this.mDrawedVideoView = mDrawedVideoView;
    }

    public LiveVideoView getmClickVideoView() {
        return mClickVideoView;
    }

    public void setmClickVideoView(LiveVideoView mClickVideoView) {
        this.mClickVideoView = mClickVideoView;
    }

    public LiveVideoView getmDragVideoView() {
        return mDragVideoView;
    }

    public void setmDragVideoView(LiveVideoView mDragVideoView) {
        this.mDragVideoView = mDragVideoView;
    }

    class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(final MotionEvent e) {
            super.onLongPress(e);
            Log.d(TAG, "onLongPress()");
            // The touched window's press handling runs first; drag mode starts only when a
            // selected window is also set.
            if (mClickVideoView != null) {
                mClickVideoView.pressDownHandle();
                if (mDrawedVideoView != null) {
                    //震动提示并记录窗口原位置，进入拖动模式
                    TipUtil.vibrate(getContext(), 20);
                    srcPointer[0] = mDrawedVideoView.getLeft();
                    srcPointer[1] = mDrawedVideoView.getTop();
                    srcPointer[2] = mDrawedVideoView.getRight();
                    srcPointer[3] = mDrawedVideoView.getBottom();
                    mode = EventMode.DRAG.mode();
                }
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap runs the same press handling as a long press, without starting a drag.
            if (mClickVideoView != null) {
                mClickVideoView.pressDownHandle();
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d(TAG, "onDoubleTap()");
            // When the tapped window is not marked max, the layout's current level is handed to
            // LiveVideoView before the double-tap handling.
            if (!mClickVideoView.isMax()) {
                LiveVideoView.setmCurLevel(getmCurLevel());
            }
            mClickVideoView.doubleTapHandle();
            frontScreenIndex = startScreenIndex;
            //在手势监听器结束之后再post
            post(new Runnable() {
                @Override
                public void run() {
                    changeVideoViewParams();
                }
            });
            return super.onDoubleTap(e);
        }
    }

    /**
     * Lets callers stop onTouch from handling gestures; touch is on by default.
     */
    public void enableTouched(boolean isTouched) {
        this.mIsTouched = isTouched;
    }
}

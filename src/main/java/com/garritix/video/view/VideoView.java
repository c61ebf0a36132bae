/*
 * Shows one video channel as a custom Android view that keeps a 16:9 shape, with a pinch zoom and
 * a pan applied to the picture. Frames come in through setBitmap as RGB565 bytes and are copied
 * under a lock into a frame bitmap. onDraw stretches that bitmap into an offscreen view-sized
 * buffer through a canvas whose matrix holds the zoom and pan, copies the buffer to the screen,
 * then draws the stream-status icons, the highlight drawable, the border and the labels on top
 * without zoom. Taps report the channel to listeners, a pinch changes the offscreen canvas matrix
 * around the view centre, and a scroll pans it within the zoomed picture. setRevAlarmStatus takes
 * one bit per channel from each of four masks to choose which icons appear.
 */
package com.garritix.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Frame data crosses threads: the frame bitmap is touched only under the lock, and setBitmap,
 * checkMoveBounds and checkScaleBounds synchronize on the view itself.
 */
public class VideoView extends View {

    /**
     * When true, onSizeChanged logs the channel and the content size.
     */
    private static final boolean DEBUG = true;

    private static final String TAG = "VideoViewView";

    /**
     * Width over height that onMeasure enforces; a width of 1600 gives a height of 900.
     */
    private final float ratio = 16f / 9;

    private final float _4ratio3 = 4f / 3;

    // 内容绘制区域
    private RectF mContentRectF = new RectF();

    // 实际绘制视频的区域
    private RectF mRealRectF = new RectF();

    /**
     * One paint serves the channel label, the speed label and the loading text; initPaint builds
     * it from the size and colour resolved in init.
     */
    private TextPaint mLabelTextPaint;

    /**
     * Default in pixels; an attribute can override it, and initPaint reads it once during
     * construction.
     */
    private float mLabelTextSize = 36;

    private int mLabelTextColor = Color.argb(255, 255, 255, 255);

    private Paint mFramePaint;

    /**
     * Alpha 63 of 255, so the default border is a faint white.
     */
    private int mFrameColor = Color.argb(63, 255, 255, 255);

    /**
     * 被选中边框的颜色
     */
    private int mFrameCheckedColor = Color.GREEN;

    /**
     * 边框有多粗(以像素为单位)
     */
    private float mFrameThickness = 1;

    /**
     * 加载的提示文字
     */
    private String loading = "加载中...";

    /**
     * 手势对象
     */
    private GestureDetector mGestureDetector;
    /**
     * Receives every touch event before the tap detector; its listener changes the offscreen
     * canvas matrix.
     */
    private ScaleGestureDetector mScaleGestureDetector;

    // 单击获得焦点
    private OnVideoFrameFocusListener mVideoFrameFocusListener;
    /**
     * onSingleTapUp calls this with the zero-based channel index.
     */
    public interface OnVideoFrameFocusListener {
        public void onVideoFrameFocusListener(int channel);
    }

    // 双击回调
    private OnVideoFrameDoubleTapListener mFrameDoubleTapListener;
    /**
     * Called on a double tap, and also from onScaleEnd when a pinch ends at or below full size
     * while isZoom is set.
     */
    public interface OnVideoFrameDoubleTapListener {
        public void onVideoFrameDoubleTapListener(int channel);
    }

    // 视频监控接收的报警信息
    public interface OnVideoPreviewRevAlarmListener {
        /**
         * Takes the same four per-channel bit masks that setRevAlarmStatus reads.
         */
        public void onVideoPreviewRevAlarmListener(int revMainStatus,int revSubStatus,int revMainType,int revSubType);
    }

    /**
     * Holds a raw frame and its size; the constructor keeps the given array reference, so
     * getLittleBitmap shares the array passed to setBitmap.
     */
    public static class LittleBitmap {
        public LittleBitmap(byte[] data, int width, int height) {
            super();
            this.data = data;
            this.width = width;
            this.height = height;
        }

        private byte[] data;

        private int width;

        private int height;

        public byte[] getData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            // A Java array's toString gives its type and identity hash, not its bytes.
            return "LittleBitmap [data=" + data + ", width=" + width
                    + ", height=" + height + "]";
        }
    }

    /**
     * Frame decoded from the last accepted bytes, sized to that frame; setBitmap writes it, onDraw
     * reads it and recycle frees it, each under the lock.
     */
    private Bitmap mBitmap;

    /**
     * View-sized RGB_565 buffer that onDraw clears, paints the frame into and copies to the screen
     * each time.
     */
    private volatile Bitmap mTempBitmap;

    /**
     * Draws into the buffer; its matrix holds the current pinch scale and pan, and its clip bounds
     * give the part of the picture now visible.
     */
    private Canvas mTempCanvas;

    /**
     * Zero-based: it picks the bit in each alarm mask, and the label shows it plus one.
     */
    private int mChannel;

    /**
     * Width of "0000" at label size, used as the assumed text width when centring the loading
     * text.
     */
    private float mLabelMaxTextWidth;

    /**
     * Distance from the baseline up to the font's top, used as a baseline offset so text hangs
     * just below a given top edge.
     */
    private float mLabelTextHeight;

    private Paint mDefautBackgroundPaint;

    /**
     * Drawn over the content rect after the video and icons and before the border.
     */
    private Drawable mHeightLightBackground;

    /**
     * Bytes of the last accepted frame, kept for getLittleBitmap.
     */
    private byte[] mData;

    private int originalVideoWidth;

    private int originalVideoHeight;

    /**
     * onTouchEvent returns this; under Android's touch rules a false result on the down event
     * stops the later events of that gesture, so pan and pinch need it set.
     */
    private boolean isGesture;

    private RectF mContentInLayoutRectF;

    private int mPlaySpeed = 1;

    private boolean isShowPlaySpeed = false;

    /**
     * With no frame, onDraw shows the loading text only in this state; NO_DATA and STOP leave the
     * window black.
     */
    public static final int LOADING = 0;

    public static final int NO_DATA = 1;

    public static final int STOP = 2;

    private int mCurrentState = LOADING;

    /**
     * Bitmap filtering smooths the frame when it is stretched into the video rect and when the
     * buffer is copied.
     */
    private Paint mVideoPaint;

    /**
     * View width times every pinch factor since the last reset; it equals the view width while
     * unzoomed. At 800 wide, pinches of 1.5 and then 1.2 give 1440.
     */
    private float mScaleWidth;

    private float mScaleHeight;

    /**
     * Pivot of pinch scaling, the view's centre in pixels.
     */
    private int mCenterX;

    private int mCenterY;

    /**
     * Gates the double-tap callback that onScaleEnd fires when a pinch ends at or below full size.
     */
    private boolean isZoom = true;

    private String mChannelLabelText = "";

    // 播放的倍速
    private String mSpeedLabelText = mPlaySpeed + "X";

    /**
     * Guards the frame bitmap across setBitmap's pixel copy, onDraw's draw and recycle's free.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Set from this channel's bit in the masks given to setRevAlarmStatus; an alarm flag hides the
     * normal icon of the same stream.
     */
    private boolean isRevMainNormal = false;
    private boolean isRevSubNormal = false;
    private boolean isRevMainAlarm = false;
    private boolean isRevSubAlarm = false;

    // 视频窗口主码流正常图标
    private Bitmap mMainNormalBitmap;
    // 视频窗口子码流正常图标
    private Bitmap mSubNormalBitmap;
    // 视频窗口主码流报警图标
    private Bitmap mMainAlarmBitmap;
    // 视频窗口子码流报警图标
    private Bitmap mSubAlarmBitmap;

    /**
     * Icon offsets in pixels from the content rect's left and bottom edges; setRevAlarmStatus
     * doubles them once for a SINGLE frame.
     */
    private float mVideoIconLeft = 50;
    private float mVideoIconTop = 50;
    private float mVideoIconInterval = 20;
    /**
     * Square side in pixels that each icon is cropped and scaled to.
     */
    private float mVideoIconSideLength = 50;

    private VideoFrameType mVideoFrameType = VideoFrameType.GROUP;

    // 图标是否还需要缩放
    private boolean isIconZoom = true;

    /**
     * All constructors go through init, so attributes and paints are set up the same way.
     */
    public VideoView(Context context) {
        super(context);
        init(null, 0);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads attributes with the current field values as defaults, then builds paints; it must
     * finish before initPaint, which uses the values read here.
     */
    private void init(AttributeSet attrs, int defStyle) {

        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.VideoView, defStyle, 0);

        mLabelTextSize = a.getDimension(R.styleable.VideoView_videoLabelTextSize,
                mLabelTextSize);
        mLabelTextColor = a
                .getColor(R.styleable.VideoView_videoLabelTextColor,
                        mLabelTextColor);
        mFrameColor = a.getColor(R.styleable.VideoView_videoFrameColor,
                mFrameColor);
        mFrameCheckedColor = a.getColor(R.styleable.VideoView_videoFrameCheckedColor, mFrameCheckedColor);
        mFrameThickness = a.getDimension(
                R.styleable.VideoView_videoFrameThickness, mFrameThickness);

        // Only a present attribute replaces the text, so the built-in default stays otherwise.
        if (a.hasValue(R.styleable.VideoView_videoLoadingText)) {
            loading = a.getString(R.styleable.VideoView_videoLoadingText);
        }

        if (a.hasValue(R.styleable.VideoView_videoHeightLightBackground)) {
            mHeightLightBackground = a
                    .getDrawable(R.styleable.VideoView_videoHeightLightBackground);
            // Makes this view the drawable's callback so the drawable can ask for redraws.
            mHeightLightBackground.setCallback(this);
        }

        mVideoIconLeft = a.getDimension(R.styleable.VideoView_videoIconLeft,mVideoIconLeft);
        mVideoIconTop = a.getDimension(R.styleable.VideoView_videoIconTop, mVideoIconTop);
        mVideoIconInterval = a.getDimension(R.styleable.VideoView_videoIconInterval,mVideoIconInterval);
        mVideoIconSideLength = a.getDimension(R.styleable.VideoView_videoIconSideLength, mVideoIconSideLength);

        // A TypedArray must be recycled after its last read; nothing reads it after this.
        a.recycle();

        initPaint();

    }

    /**
     * Builds paints from the resolved attributes, measures the label metrics once, and creates
     * both gesture detectors.
     */
    @SuppressLint("NewApi")
    private void initPaint() {

        mLabelTextPaint = new TextPaint();
        mLabelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mLabelTextPaint.setTextAlign(Paint.Align.LEFT);
        mLabelTextPaint.setTextSize(mLabelTextSize);
        mLabelTextPaint.setColor(mLabelTextColor);
        // Measured once here; later changes to the label paint or size do not update it.
        mLabelMaxTextWidth = mLabelTextPaint.measureText("0000");

        Paint.FontMetrics fontMetrics = mLabelTextPaint.getFontMetrics();
        // Font top is negative above the baseline, so a top of -34 gives a height of 34.
        mLabelTextHeight = Math.abs(fontMetrics.top);

        mFramePaint = new Paint();
        mFramePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(mFrameColor);
        mFramePaint.setStrokeWidth(mFrameThickness);

        mDefautBackgroundPaint = new Paint();
        mDefautBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDefautBackgroundPaint.setStyle(Paint.Style.FILL);
        mDefautBackgroundPaint.setColor(Color.argb(255, 0, 0, 0));
        mDefautBackgroundPaint.setStrokeWidth(mFrameThickness);

        mVideoPaint = new Paint();
        mVideoPaint.setAntiAlias(true);
        mVideoPaint.setFilterBitmap(true);

        // Both listeners are inner classes that read and change this view's zoom, pan and listener
        // fields.
        mGestureDetector = new GestureDetector(getContext(),
                new MySimpleOnGestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(getContext(),
                new MyOnScaleGestureListener());
    }

    /**
     * Every event goes to the base view, then the scale detector, then the tap detector; the
     * result is the isGesture flag, not whether a detector used the event.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An IllegalArgumentException from the base handling is printed and ignored so that the
        // detectors still see the event.
        try {
            super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        boolean retVal = mScaleGestureDetector.onTouchEvent(event);
        if(!mGestureDetector.onTouchEvent(event)
                && !retVal) {
            // bubble up the touch event to other viewer handler.
        }
        return isGesture;
    }

    /*
     * 设置给予的新的size后会回调这个方法
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (DEBUG) {
            Log.d(TAG, "channel:" + mChannel + " onSizeChanged()");
        }

        super.onSizeChanged(w, h, oldw, oldh);

        // Content rect is the view bounds minus padding; the border, labels, icons and, through
        // setBitmap, the video rect are all placed from it.
        mContentRectF.set(getPaddingLeft(), getPaddingTop(), getWidth()
                - getPaddingRight(), getHeight() - getPaddingBottom());

        // Pinch pivot; for an 800 by 450 view it is 400, 225.
        mCenterX = getWidth() / 2;
        mCenterY = getHeight() / 2;

        // Matches the reset scale of the fresh canvas made below.
        mScaleWidth = getWidth();
        mScaleHeight = getHeight();

        // 当布局参数发生变化的时候，重新生成mTempBitmap
        if (mContentRectF.width() > 0 && mContentRectF.height() > 0) {
            // The old buffer is freed before a new one of the new size takes its place.
            if (mTempBitmap != null) {
                mTempBitmap.recycle();
            }

            if (DEBUG) {
                Log.d(TAG, "mContentRectF.width()=" + mContentRectF.width()
                        + " mContentRectF.height()=" + mContentRectF.height());
            }

            // The fresh canvas starts with an identity matrix, so any zoom or pan is dropped
            // whenever the size changes. It spans the whole view, as the video rect, the zoom and
            // the blit at 0,0 are all in view coordinates.
            mTempBitmap = Bitmap.createBitmap(getWidth(),
                    getHeight(), Bitmap.Config.RGB_565);
            mTempCanvas = new Canvas(mTempBitmap);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Makes the largest 16:9 box that fits the given sizes; AT_MOST and EXACTLY are treated
        // alike, both as a size limit.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        // An UNSPECIFIED dimension is marked -1 as open, and the other side then sets it.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
            widthSpecSize = -1;
        }

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            heightSpecSize = -1;
        }

        // Both sides known: the one too long for 16:9 is cut. 1000 by 500 has a ratio of 2.0, so
        // the width becomes 888; 600 by 600 has 1.0, so the height becomes 337.
        if (widthSpecSize != -1 && heightSpecSize != -1) {

            float wh = (widthSpecSize * 1.0f / heightSpecSize);
            if (wh > ratio) {
                widthSpecSize = (int) (heightSpecSize * ratio);
            } else if (wh < ratio) {
                heightSpecSize = (int) (widthSpecSize / ratio);
            }
        } else if (widthSpecSize != -1) {
            // An open height (e.g. in a vertical scroller) follows the width at 16:9, and an open
            // width follows the height.
            heightSpecSize = (int) (widthSpecSize / ratio);
        } else if (heightSpecSize != -1) {
            // Only the height is known: 450 gives a width of 800.
            widthSpecSize = (int) (heightSpecSize * ratio);
        }
        // 按16:9的比例调整测量尺寸
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Draws in layers: the frame or loading text into the buffer under the zoom matrix, the
        // buffer to the screen, then unzoomed icons, highlight, border and labels.
        super.onDraw(canvas);

        // With an empty content area nothing is drawn, not even the border.
        if (mContentRectF.width() == 0 || mContentRectF.height() == 0) {
            return;
        }

        // Makes the buffer again after recycle() or when no size change has made one yet.
        if (mTempBitmap == null || mTempBitmap.isRecycled()) {
            mTempBitmap = Bitmap.createBitmap(getWidth(),
                    getHeight(), Bitmap.Config.RGB_565);
        }

        // recycle() clears the canvas as well, so after it both are made again here.
        if (mTempCanvas == null) {
            mTempCanvas = new Canvas(mTempBitmap);
        }

        if (mTempBitmap != null) {
            // Colour 0 clears the buffer to black, as RGB_565 has no alpha channel.
            mTempBitmap.eraseColor(0);
        }

        // A null source rect draws the whole frame stretched into the video rect, through the
        // canvas matrix that holds the zoom and pan.
        if (mBitmap != null && mTempCanvas != null) {
            this.lock.lock();
            try {
                // Read again under the lock: setBitmap(null) or recycle() may have dropped the
                // frame since the check above.
                Bitmap bitmap = mBitmap;
                if (bitmap != null) {
                    mTempCanvas.drawBitmap(bitmap, null, mRealRectF, null);
                }
            } finally {
                this.lock.unlock();
            }
        } else if(mCurrentState == VideoView.LOADING){
            if (mTempCanvas != null) {
                // The baseline sits half the text height below centre to centre the text
                // vertically: a height of 360 and a text height of 34 give a baseline of 197.
                mTempCanvas.drawText(loading, (getWidth() - mLabelMaxTextWidth)/ 2,
                        (getHeight() + (mLabelTextHeight)) / 2, mLabelTextPaint);
            }
        }

        if (mTempBitmap != null) {
            // Copied at 0,0 without a matrix; every layer drawn after this is unaffected by the
            // zoom.
            canvas.drawBitmap(mTempBitmap, 0, 0, mVideoPaint);
        }

        // 屏幕窗口报警图标显示
        if(isRevMainAlarm) {
            if(mMainAlarmBitmap != null) {
                canvas.drawBitmap(mMainAlarmBitmap, mContentRectF.left + mVideoIconLeft,
                        mContentRectF.bottom-mMainAlarmBitmap.getHeight() - mVideoIconTop, mVideoPaint);
            }
        }else{
            if(isRevMainNormal && mMainNormalBitmap != null) {
                canvas.drawBitmap(mMainNormalBitmap, mContentRectF.left + mVideoIconLeft,
                        mContentRectF.bottom-mMainNormalBitmap.getHeight() - mVideoIconTop, mVideoPaint);
            }
        }

        // The sub stream icon sits one icon width plus the interval to the right: 0 + 50 + 50 + 20
        // puts it at x 120.
        if(isRevSubAlarm) {
            if(mSubAlarmBitmap != null) {
                canvas.drawBitmap(mSubAlarmBitmap, mContentRectF.left + mSubAlarmBitmap.getWidth() + mVideoIconLeft + mVideoIconInterval,
                        mContentRectF.bottom - mSubAlarmBitmap.getHeight() - mVideoIconTop, mVideoPaint);
            }
        }else{
            if(isRevSubNormal && mSubNormalBitmap != null) {
                canvas.drawBitmap(mSubNormalBitmap, mContentRectF.left + mSubNormalBitmap.getWidth() + mVideoIconLeft + mVideoIconInterval,
                        mContentRectF.bottom - mSubNormalBitmap.getHeight() - mVideoIconTop, mVideoPaint);
            }
        }

        // Bounds are set again on each draw, so the drawable follows size changes.
        if (mHeightLightBackground != null) {
            mHeightLightBackground.setBounds((int) mContentRectF.left,
                    (int) mContentRectF.top, (int) mContentRectF.right,
                    (int) mContentRectF.bottom);
            mHeightLightBackground.draw(canvas);
        }

        // Uses whichever colour the selected or default frame setters last put on the paint.
        canvas.drawRect(mContentRectF, mFramePaint);

        // The baseline at the top plus the text height puts the glyph tops on the content rect's
        // top edge.
        canvas.drawText(mChannelLabelText, mContentRectF.left, mContentRectF.top
                + mLabelTextHeight, mLabelTextPaint);

        // The speed label sits one text height below the channel label.
        if (isShowPlaySpeed) {
            canvas.drawText(mSpeedLabelText, mContentRectF.left,
                    mContentRectF.top + mLabelTextHeight * 2, mLabelTextPaint);
        }

    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * Returns the live rect, so changing it moves what onDraw draws.
     */
    public RectF getmContentRectF() {
        return mContentRectF;
    }

    public void setmContentRectF(RectF mContentRectF) {
        this.mContentRectF = mContentRectF;
    }

    public int getmChannel() {
        return mChannel;
    }

    /**
     * The label is one-based: channel 0 shows "CH1". No redraw is requested here.
     */
    public void setmChannel(int mChannel) {
        this.mChannel = mChannel;
        this.mChannelLabelText = "CH" + (mChannel + 1);
    }

    public TextPaint getmLabelTextPaint() {
        return mLabelTextPaint;
    }

    /**
     * The metrics measured in initPaint are kept, so text placement still uses the old paint's
     * sizes.
     */
    public void setmLabelTextPaint(TextPaint mLabelTextPaint) {
        this.mLabelTextPaint = mLabelTextPaint;
    }

    public float getmLabelTextSize() {
        return mLabelTextSize;
    }

    /**
     * Only stores the value; the label paint was sized in initPaint.
     */
    public void setmLabelTextSize(float mLabelTextSize) {
        this.mLabelTextSize = mLabelTextSize;
    }

    public int getmLabelTextColor() {
        return mLabelTextColor;
    }

    public void setmLabelTextColor(int mLabelTextColor) {
        this.mLabelTextColor = mLabelTextColor;
    }

    public Paint getmFramePaint() {
        return mFramePaint;
    }

    public void setmFramePaint(Paint mFramePaint) {
        this.mFramePaint = mFramePaint;
    }

    public int getmFrameColor() {
        return mFrameColor;
    }

    /**
     * Takes effect when restoreDefaultFrameColor next copies it to the border paint.
     */
    public void setmFrameColor(int mFrameColor) {
        this.mFrameColor = mFrameColor;
    }

    public int getmFrameCheckedColor() {
        return mFrameCheckedColor;
    }

    /**
     * Takes effect when setSelectedFrameColor next copies it to the border paint.
     */
    public void setmFrameCheckedColor(int mFrameCheckedColor) {
        this.mFrameCheckedColor = mFrameCheckedColor;
    }

    public float getmFrameThickness() {
        return mFrameThickness;
    }

    /**
     * Only stores the value; the paints took their stroke width in initPaint.
     */
    public void setmFrameThickness(float mFrameThickness) {
        this.mFrameThickness = mFrameThickness;
    }

    public void setVideoFrameFocusListener(OnVideoFrameFocusListener listener) {
        this.mVideoFrameFocusListener = listener;
    }

    public void setVideoFrameDoubleTapListener(OnVideoFrameDoubleTapListener listener) {
        this.mFrameDoubleTapListener = listener;
    }

    /**
     * 设置显示的报警图标
     * 
     * @param revMainStatus 各通道主码流正常状态位
     * @param revSubStatus 各通道子码流正常状态位
     * @param revMainType 各通道主码流报警状态位
     * @param revSubType 各通道子码流报警状态位
     * @param frameType 窗口种类信息
     */
    public void setRevAlarmStatus(int revMainStatus,int revSubStatus,int revMainType,int revSubType,VideoFrameType frameType){
        Log.d("receiveParameter", "channel="+mChannel+",revMainStatus="+revMainStatus+",revSubStatus="+revSubStatus);
        // With mChannel 2 and revMainStatus 5 (binary 101), 5 >> 2 is 1 and 1 & 1 is 1, so the
        // main stream is normal.
        if(((revMainStatus >> mChannel)&0x01) == 1) {
            isRevMainNormal = true;
        }else{
            isRevMainNormal = false;
        }
        if(((revSubStatus >> mChannel)&0x01) == 1) {
            isRevSubNormal = true;
        }else{
            isRevSubNormal = false;
        }

        if(((revMainType >> mChannel)&0x01) == 1) {
            isRevMainAlarm = true;
        }else{
            isRevMainAlarm = false;
        }
        if(((revSubType >> mChannel)&0x01) == 1) {
            isRevSubAlarm = true;
        }else{
            isRevSubAlarm = false;
        }
        Log.d("receiveParameter", "channel="+mChannel+" isRevMainNormal="+isRevMainNormal+" isRevSubNormal="+isRevSubNormal+" isRevMainAlarm="+isRevMainAlarm+" isRevSubAlarm="+isRevSubAlarm);

        // The frame type matters only in the one-time icon setup below; later calls with another
        // type do not resize the icons.
        mVideoFrameType = frameType;
        // True only until the first call finishes, so the doubling and decoding happen once per
        // view.
        if(isIconZoom) {
            if (mVideoFrameType == VideoFrameType.SINGLE) {
                // A SINGLE frame doubles each size once: the defaults become 100, 100, 40 and 100.
                mVideoIconLeft = mVideoIconLeft * 2;
                mVideoIconTop = mVideoIconTop * 2;
                mVideoIconInterval = mVideoIconInterval * 2;
                mVideoIconSideLength = mVideoIconSideLength * 2;
            }
            // extractThumbnail scales and centre-crops each decoded icon to a square of the side
            // length.
            mMainNormalBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(this.getResources(), R.drawable.video_main_stream_normal),
                    (int) mVideoIconSideLength, (int) mVideoIconSideLength);
            mMainAlarmBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(this.getResources(), R.drawable.video_main_stream_alarm),
                    (int) mVideoIconSideLength, (int) mVideoIconSideLength);
            mSubNormalBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(this.getResources(), R.drawable.video_sub_stream_normal),
                    (int) mVideoIconSideLength, (int) mVideoIconSideLength);
            mSubAlarmBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(this.getResources(), R.drawable.video_sub_stream_alarm),
                    (int) mVideoIconSideLength, (int) mVideoIconSideLength);
            // recycle() frees these icons without setting this flag back, so after it no icons are
            // drawn.
            isIconZoom = false;
        }
    }

    /**
     * 设置图片显示
     * 
     * @param data RGB565图片数据
     * @param width 图片宽度
     * @param height 图片高度
     */
    public synchronized void setBitmap(final byte[] data, final int width,
            final int height) {

        if (data == null) {
            mBitmap = null;
            postInvalidate();
        } else {
            // A 640 by 360 frame must be 460800 bytes; any other length drops the frame and keeps
            // the previous one.
            int totalPixsBytes = width * height * 2;

            if(totalPixsBytes != data.length) {
                return;
            }

            // The caller's array is kept by reference for getLittleBitmap.
            mData = data;
            originalVideoWidth = width;
            originalVideoHeight = height;
            // The video rect becomes the content rect object itself, so the frame fills the padded
            // area and follows later size changes made to that rect.
            mRealRectF = mContentRectF;

            // The bitmap is reused while the frame size stays the same; a new one is made only for
            // the first frame, after recycle, or on a size change.
            if (mBitmap == null || mBitmap.isRecycled()) {
                mBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.RGB_565);
            } else if (mBitmap.getWidth() != width || mBitmap.getHeight() != height || mBitmap.isRecycled()) {
                mBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.RGB_565);
            }

            // copyPixelsFromBuffer reads from the buffer's current position, here 0, and needs
            // enough bytes for the whole bitmap, which the length check ensures.
            Buffer buff = ByteBuffer.wrap(data);
            // Holding the lock keeps onDraw from drawing, and recycle from freeing, a half-copied
            // frame.
            this.lock.lock();
            try {
                mBitmap.copyPixelsFromBuffer(buff);
            }finally {
                this.lock.unlock();
            }

            // postInvalidate schedules a redraw from any thread.
            postInvalidate();
        }
    }

    /**
     * Before any frame is accepted, this holds a null array and a size of 0 by 0.
     */
    public LittleBitmap getLittleBitmap() {
        return new LittleBitmap(mData, originalVideoWidth, originalVideoHeight);
    }

    public boolean isGesture() {
        return isGesture;
    }

    /**
     * Set true to keep getting the move events that pan and pinch need.
     */
    public void setGesture(boolean isGesture) {
        this.isGesture = isGesture;
    }

    public RectF getmContentInLayoutRectF() {
        return mContentInLayoutRectF;
    }

    public void setmContentInLayoutRectF(RectF mContentInLayoutRectF) {
        this.mContentInLayoutRectF = mContentInLayoutRectF;
    }

    /**
     * A speed of 4 gives the label "4X", shown only while isShowPlaySpeed is set.
     */
    public void setPlaySpeed(int speed) {
        this.mPlaySpeed = speed;
        mSpeedLabelText = speed + "X";
        postInvalidate();
    }

    /**
     * No redraw is requested; the label appears or goes on the next draw.
     */
    public void setShowPlaySpeed(boolean isShowPlaySpeed) {
        this.isShowPlaySpeed = isShowPlaySpeed;
    }

    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * GestureDetector calls this on the first tap of a double tap too, so focus is reported
         * before the double-tap callback.
         */
        @Override
        public boolean onSingleTapUp(android.view.MotionEvent e) {

            if(mVideoFrameFocusListener != null){
                mVideoFrameFocusListener.onVideoFrameFocusListener(mChannel);
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(mFrameDoubleTapListener != null) {
                mFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
            }
            return super.onDoubleTap(e);
        }

        /**
         * Distances are the previous minus the current position, positive when the finger moves
         * left or up, and checkMoveBounds takes them in that sign.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            checkMoveBounds(distanceX, distanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

    }

    /**
     * Stops the parent and grandparent from taking the touch stream, so an enclosing scroller
     * cannot steal a pan or pinch; levels above those two are not reached.
     */
    public void disallowInterceptTouchEventByViewParent() {
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
            viewParent = viewParent.getParent();
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /**
     * Reverses disallowInterceptTouchEventByViewParent for the same two levels.
     */
    public void allowInterceptTouchEventByViewParent() {
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(false);
            viewParent = viewParent.getParent();
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    private class MyOnScaleGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The factor is relative to the previous scale event, so the factors multiply: 1.1 and
            // then 1.1 give 1.21, taking an 800 px width to 968.
            float scaleFactor = detector.getScaleFactor();

            // 以视图中心为基点缩放
            if (mTempCanvas != null) {
                mTempCanvas.scale(detector.getScaleFactor(),
                        detector.getScaleFactor(), mCenterX, mCenterY);
            }

            mScaleWidth = mScaleWidth * scaleFactor;
            mScaleHeight = mScaleHeight * scaleFactor;
            return true;

        }

        /**
         * Returning true accepts the gesture so onScale events follow; the parents are told not to
         * intercept first.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            disallowInterceptTouchEventByViewParent();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // At or below full width the zoom is reset; above it the view only checks that the
            // picture still covers the view.
            if (mScaleWidth <= getWidth()) {

                if(isZoom && mFrameDoubleTapListener != null) {
                    mFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
                }

                if (mTempCanvas != null) {
                    // Scaling by the view size over the tracked size undoes the total pinch: after
                    // a 0.75 pinch, 800 / 600 gives 1.333.
                    mTempCanvas.scale(getWidth() / mScaleWidth, getHeight()
                            / mScaleHeight, mCenterX, mCenterY);

                    Rect r = new Rect();
                    mTempCanvas.getClipBounds(r);
                    // Shifting by the clip's top-left brings the visible window back to start at
                    // 0,0.
                    mTempCanvas.translate(r.left, r.top);

                }
                mScaleWidth = getWidth();
                mScaleHeight = getHeight();
            } else {
                checkScaleBounds();
            }
        }

    }

    /**
     * Each sign pair of the distances covers one direction. If the edges it moves toward are both
     * reached, nothing moves; if one is reached, only the other axis moves; otherwise both move.
     * Each step is capped at the picture left beyond that edge. At full size or smaller it returns
     * at once.
     */
    public synchronized void checkMoveBounds(float distanceX, float distanceY) {

        if (mScaleWidth <= getWidth() && mScaleHeight <= getHeight()) {
            return;
        }

        Rect bounds = new Rect();

        if (mTempCanvas != null) {
            if (mTempCanvas.getClipBounds(bounds)) {

                boolean isLeft = false;
                boolean isTop = false;
                boolean isRight = false;
                boolean isBottom = false;
                // 右下角移出部分
                if (distanceX >= 0 && distanceY >= 0) {

                    if (bounds.right >= getWidth()) {
                        isRight = true;
                    }

                    if (bounds.bottom >= getHeight()) {
                        isBottom = true;
                    }

                    // Both edges this direction moves toward are already at the view's edges, so
                    // no pan is done.
                    if (isRight && isBottom) {
                        return;
                    }

                    // 移动到右边框
                    if (isRight) {
                        // Parents are told not to intercept only when a pan is actually done.
                        disallowInterceptTouchEventByViewParent();
                        // 距离下边框移出距离
                        int outsizeBottomLength = getHeight() - bounds.bottom;
                        // The step is capped at what remains: a height of 450 with bounds.bottom
                        // at 430 leaves 20, so a distanceY of 35 becomes 20 and moves the bottom
                        // exactly to 450.
                        if (Math.abs(Math.round(distanceY)) >= Math.abs(outsizeBottomLength)) {
                            distanceY = outsizeBottomLength;
                        }
                        if (mTempCanvas != null) {
                            mTempCanvas.translate(0, -distanceY);
                        }
                    }
                    // 移动到下边框
                    else if (isBottom) {
                        disallowInterceptTouchEventByViewParent();
                        // 距离右边框移出距离
                        int outsizeRightLength = getWidth() - bounds.right;
                        if (Math.abs(Math.round(distanceX)) >= Math.abs(outsizeRightLength)) {
                            distanceX = outsizeRightLength;
                        }
                        if (mTempCanvas != null) {
                            mTempCanvas.translate(-distanceX, 0);
                        }

                    } else {
                        disallowInterceptTouchEventByViewParent();
                        // 距离下边框移出距离
                        int outsizeBottomLength = getHeight() - bounds.bottom;
                        if (Math.abs(Math.round(distanceY)) >= Math.abs(outsizeBottomLength)) {
                            distanceY = outsizeBottomLength;
                        }
                        // 距离右边框移出距离
                        int outsizeRightLength = getWidth() - bounds.right;
                        // A width of 800 with bounds.right at 760 leaves 40, so a distanceX of 60
                        // becomes 40 and translating by -40 puts the right edge at 800.
                        if (Math.abs(Math.round(distanceX)) >= Math.abs(outsizeRightLength)) {
                            distanceX = outsizeRightLength;
                        }
                        if (mTempCanvas != null) {
                            mTempCanvas
                                    .translate(-distanceX, -distanceY);
                        }
                    }
                }
                // 右上角移出部分
                else if (distanceX >= 0 && distanceY <= 0) {

                    if (bounds.right >= getWidth()) {
                        isRight = true;
                    }

                    if (bounds.top <= 0) {
                        isTop = true;
                    }

                    if (isRight && isTop) {
                        return;
                    }

                    // 移动到右边框
                    if (isRight) {
                        disallowInterceptTouchEventByViewParent();
                        // 距离上边框移出距离
                        int outsizeTopLength = bounds.top;
                        if (Math.abs(Math.round(distanceY)) >= Math.abs(outsizeTopLength)) {
                            distanceY = -outsizeTopLength;
                        }
                        if (mTempCanvas != null) {
                            mTempCanvas.translate(0, -distanceY);
                        }
                    }
                    // 移动到上边框
                    else if (isTop) {
                        disallowInterceptTouchEventByViewParent();
                        // 距离右边框移出距离
                        int outsizeRightLength = getWidth() - bounds.right;
                        if (Math.abs(Math.round(distanceX)) >= Math.abs(outsizeRightLength)) {
                            distanceX = outsizeRightLength;
                        }
                        if (mTempCanvas != null) {
                            mTempCanvas.translate(-distanceX, 0);
                        }

                    } else {
                        disallowInterceptTouchEventByViewParent();
                        // 距离右边框移出距离
                        int outsizeRightLength = getWidth() - bounds.right;
                        if (Math.abs(Math.round(distanceX)) >= Math.abs(outsizeRightLength)) {
                            distanceX = outsizeRightLength;
                        }
                        // 距离上边框移出距离
                        int outsizeTopLength = bounds.top;
                        if (Math.abs(Math.round(distanceY)) >= Math.abs(outsizeTopLength)) {
                            distanceY = -outsizeTopLength;
                        }
                        if (mTempCanvas != null) {
                            mTempCanvas
                                    .translate(-distanceX, -distanceY);
                        }
                    }

                }
                // 左下角移出部分
                else if (distanceX <= 0 && distanceY >= 0) {

                    if (bounds.left <= 0) {
                        isLeft = true;
                    }

                    if (bounds.bottom >= getHeight()) {
                        isBottom = true;
                    }

                    if (isLeft && isBottom) {
                        return;
                    }

                    // 移动到左边框
                    if (isLeft) {
                        disallowInterceptTouchEventByViewParent();
                        // 距离下边框移出距离
                        int outsizeBottomLength = getHeight() - bounds.bottom;
                        if (Math.abs(Math.round(distanceY)) >= Math.abs(outsizeBottomLength)) {
                            distanceY = outsizeBottomLength;
                        }
                        if (mTempCanvas != null) {
                            mTempCanvas.translate(0, -distanceY);
                        }
                    }
                    // 移动到下边框
                    else if (isBottom) {
                        disallowInterceptTouchEventByViewParent();
                        // 距离左边框移出距离
                        int outsizeLeftLength = bounds.left;
                        // With bounds.left 30 and a distanceX of -50, the cap gives -30,
                        // translating by 30 to a left of 0.
                        if (Math.abs(Math.round(distanceX)) >= Math.abs(outsizeLeftLength)) {
                            distanceX = -outsizeLeftLength;
                        }
                        if (mTempCanvas != null) {
                            mTempCanvas.translate(-distanceX, 0);
                        }

                    } else {
                        disallowInterceptTouchEventByViewParent();
                        // 距离左边框移出距离
                        int outsizeLeftLength = bounds.left;
                        if (Math.abs(Math.round(distanceX)) >= Math.abs(outsizeLeftLength)) {
                            distanceX = -outsizeLeftLength;
                        }
                        // 距离下边框移出距离
                        int outsizeBottomLength = getHeight() - bounds.bottom;
                        if (Math.abs(Math.round(distanceY)) >= Math.abs(outsizeBottomLength)) {
                            distanceY = outsizeBottomLength;
                        }
                        if (mTempCanvas != null) {
                            mTempCanvas
                                    .translate(-distanceX, -distanceY);
                        }
                    }

                }
                // 左上角移出部分
                else if (distanceX <= 0 && distanceY <= 0) {

                    if (bounds.left <= 0) {
                        isLeft = true;
                    }

                    if (bounds.top <= 0) {
                        isTop = true;
                    }

                    if (isLeft && isTop) {
                        return;
                    }

                    // 移动到左边框
                    if (isLeft) {
                        disallowInterceptTouchEventByViewParent();
                        // 距离上边框移出距离
                        int outsizeTopLength = bounds.top;
                        if (Math.abs(Math.round(distanceY)) >= Math.abs(outsizeTopLength)) {
                            distanceY = -outsizeTopLength;
                        }
                        if (mTempCanvas != null) {
                            mTempCanvas.translate(0, -distanceY);
                        }
                    }
                    // 移动到上边框
                    else if (isTop) {
                        disallowInterceptTouchEventByViewParent();
                        // 距离左边框移出距离
                        int outsizeLeftLength = bounds.left;
                        if (Math.abs(Math.round(distanceX)) >= Math.abs(outsizeLeftLength)) {
                            distanceX = -outsizeLeftLength;
                        }
                        if (mTempCanvas != null) {
                            mTempCanvas.translate(-distanceX, 0);
                        }

                    } else {
                        disallowInterceptTouchEventByViewParent();
                        // 距离左边框移出距离
                        int outsizeLeftLength = bounds.left;
                        if (Math.abs(Math.round(distanceX)) >= Math.abs(outsizeLeftLength)) {
                            distanceX = -outsizeLeftLength;
                        }
                        // 距离上边框移出距离
                        int outsizeTopLength = bounds.top;
                        if (Math.abs(Math.round(distanceY)) >= Math.abs(outsizeTopLength)) {
                            distanceY = -outsizeTopLength;
                        }
                        if (mTempCanvas != null) {
                            mTempCanvas.translate(-distanceX, -distanceY);
                        }

                    }

                }

            }
        }
    }

    /**
     * 检测缩小是否超出移动边框
     */
    public synchronized void checkScaleBounds() {
        // Moves the visible window back inside the picture after a pinch that stays zoomed in. A
        // clip left of -30 gives translate(-30, 0), making the left 0; a right of 830 on an 800
        // view gives translate(30, 0), making the right 800.
        Rect bounds = new Rect();

        if (mTempCanvas != null) {
            if (mTempCanvas.getClipBounds(bounds)) {
                if (bounds.left < 0 && mTempCanvas != null) {
                    mTempCanvas.translate(bounds.left, 0);
                }

                if (bounds.top < 0 && mTempCanvas != null) {
                    mTempCanvas.translate(0, bounds.top);
                }

                if (bounds.right > getWidth() && mTempCanvas != null) {
                    mTempCanvas.translate(bounds.right - getWidth(), 0);
                }

                if (bounds.bottom > getHeight() && mTempCanvas != null) {
                    mTempCanvas.translate(0, bounds.bottom - getHeight());
                }
            }
        }
    }

    public int getmCurrentState() {
        return mCurrentState;
    }

    /**
     * Also clears the frame through setBitmap(null), which requests a redraw, so the new state
     * shows at once.
     */
    public void setmCurrentState(int mCurrentState) {
        this.mCurrentState = mCurrentState;
        setBitmap(null, 0, 0);
    }

    /**
     * Controls only whether onScaleEnd fires the double-tap callback; pinch scaling itself still
     * happens.
     */
    public void setZoom(boolean isZoom) {
        this.isZoom = isZoom;
    }

    /**
     * Frees the icons, the buffer and the frame; a later setBitmap makes the frame again, and
     * onDraw makes the buffer and canvas again.
     */
    public void recycle() {

        if(mMainNormalBitmap != null) {
            mMainNormalBitmap.recycle();
            mMainNormalBitmap = null;
        }

        if(mMainAlarmBitmap != null) {
            mMainAlarmBitmap.recycle();
            mMainAlarmBitmap = null;
        }

        if(mSubNormalBitmap != null) {
            mSubNormalBitmap.recycle();
            mSubNormalBitmap = null;
        }

        if(mSubAlarmBitmap != null) {
            mSubAlarmBitmap.recycle();
            mSubAlarmBitmap = null;
        }

        if (mTempBitmap != null) {
            mTempBitmap.recycle();
            mTempBitmap = null;
        }

        // The frame is freed under the lock so a copy or draw running at the same time never
        // touches a recycled bitmap.
        this.lock.lock();
        try {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }finally {
            this.lock.unlock();
        }

        mTempCanvas = null;

    }

    /**
     * 设置被选择窗口的边框颜色
     */
    public void setSelectedFrameColor() {
        // Puts the checked colour on the border paint and asks for a redraw from any thread.
        if(mFramePaint != null) {
            mFramePaint.setColor(mFrameCheckedColor);
        }
        postInvalidate();
    }
    /**
     * 恢复默认的边框颜色
     */
    public void restoreDefaultFrameColor() {
        // Puts back the default colour, reading its current value, and asks for a redraw.
        if(mFramePaint != null) {
            mFramePaint.setColor(VideoView.this.mFrameColor);
        }
        postInvalidate();
    }

}

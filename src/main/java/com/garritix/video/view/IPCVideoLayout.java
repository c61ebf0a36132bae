/*
 * A grid of IPCVideoView cells that shows live camera frames and lets the user long-press a cell
 * and drag its picture onto another cell to swap the two. onMeasure fits the layout to 16:9, and
 * onLayout tiles the first mChannel children into a square grid. RealPlayRGBFrame sends each frame
 * to the cell that IPCManager assigns its channel to, and also to the floating overlay during a
 * drag. onTouchEvent tracks the focus point and schedules a long press on the handler; that press
 * runs onDown, moves run onDrag, and the up runs onUp, which swaps tags and channel assignments.
 */
package com.garritix.video.view;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.dvr.avstream.RealPlayInterface;

public class IPCVideoLayout extends RelativeLayout implements RealPlayInterface{
	private static final boolean DEBUG = true;
	private static final String TAG = "IPCVideoLayout";
	private Handler mHadler;
	private static final int LONG_PRESS = 1;
	private static final int DRAG_DROP = 2;
	private static final int LONGPRESS_TIMEOUT = ViewConfiguration
			.getLongPressTimeout();
	/** Square of the touch slop */
	private int mTouchSlopSquare;
	/** Focus point at the last down event */
	private float mDownFocusX;
	private float mDownFocusY;
	/** Last handled focus point */
	private float mLastFocusX;
	private float mLastFocusY;
	/**
	 * Floating copy of the pressed cell that follows the finger; set in onDown and set back to
	 * null in onUp.
	 */
	private IPCVideoView mOverlayVideoView;
	/** Video view currently marked as drop target */
	private IPCVideoView mCheckedVideoView;
	/**
	 * Own copy of the last ACTION_DOWN, recycled on the next down; onDown places the overlay from
	 * it when the long press fires.
	 */
	private MotionEvent mCurrentDownEvent;
	private boolean mIsDrag;
	private int mVideoWidth;
	private int mVideoHeight;
	public IPCVideoLayout(Context context) {
		super(context);
		init();
	}

	public IPCVideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IPCVideoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
		mHadler = new GestureHadler();
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		final int touchSlop = configuration.getScaledTouchSlop();// 最大识别距离
		mTouchSlopSquare = touchSlop * touchSlop;
	}
	private int mChannel;

	/**
	 * Tiles children 0..mChannel-1 row by row into a side x side grid, where side is
	 * ceil(sqrt(mChannel)): 4 gives 2x2, and 5 gives 3x3 with four slots empty. Each cell is
	 * getWidth()/side by getHeight()/side, shifted by the left and top padding.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (DEBUG) {
			Log.d(TAG, "onLayout()");
		}
		int sideLength = 0;
		sideLength = (int) Math.ceil(Math.sqrt(mChannel));
		mVideoWidth = getWidth() / sideLength;
		mVideoHeight = getHeight() / sideLength;
		for (int i = 0; i < sideLength; i++) {
			for (int j = 0; j < sideLength; j++) {
				int channel = i * sideLength + j;
				// Ends the whole layout at the first empty slot, so children at index mChannel or
				// above are not positioned here and keep bounds set by hand.
				if (channel >= mChannel) {
					return;
				}
				IPCVideoView ipcVideoView = (IPCVideoView) getChildAt(channel);
				if (ipcVideoView != null) {
					int contentLeft = j * mVideoWidth + getPaddingLeft();
					int contentTop = i * mVideoHeight + getPaddingTop();
					int contentRight = contentLeft + mVideoWidth;
					int contentBottom = contentTop + mVideoHeight;
					ipcVideoView.setLeft(contentLeft);
					ipcVideoView.setTop(contentTop);
					ipcVideoView.setRight(contentRight);
					ipcVideoView.setBottom(contentBottom);
					ipcVideoView.setmContentInLayoutRectF(new RectF(contentLeft, contentTop, contentLeft+mVideoWidth, contentTop+mVideoHeight));
				}
			}
		}

	}

	private final float ratio = 16.0f / 9.0f;

	/**
	 * Shrinks one side so the measured size is 16:9 inside the offered size. An offer of 1000x400
	 * has a ratio of 2.5, which is above 1.78, so the width becomes (int)(400*16/9)=711. An offer
	 * of 1920x1200 has a ratio of 1.6, so the height becomes 1080. An UNSPECIFIED side leaves the
	 * ratio unapplied.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (DEBUG) {
			Log.d(TAG, "onMeasure()");
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int expectedWidth = 0;
		if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
			expectedWidth = -1;
		} else {
			expectedWidth = widthSpecSize;
		}

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int expectedHeight = 0;
		if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
			expectedHeight = -1;
		} else {
			expectedHeight = heightSpecSize;
		}

		if (expectedWidth != -1 && expectedHeight != -1) {
			float aspectRatio = expectedWidth * 1.0f / expectedHeight;
			if (aspectRatio > ratio) {
				// 按照高设置宽
				expectedWidth = (int) (expectedHeight * ratio);
			} else if (aspectRatio < ratio) {
				// 按照宽设置高
				expectedHeight = (int) (expectedWidth / ratio);
			}
		}
		setMeasuredDimension(expectedWidth, expectedHeight);
	}

	/**
	 * Frame callback for camera channel nChannel. The frame goes to the child at the entity's
	 * current channel, so after a swap in onUp the frames follow the camera to its new cell. A
	 * stopped entity is skipped, which freezes the source cell during a drag, while the overlay
	 * draws frames whose channel matches its tag.
	 */
	@Override
	public void RealPlayRGBFrame(int nChannel, byte[] pRGBFrame, int nWidth,
			int nHeight) {
		
		IPCEntity ipcEntity = IPCManager.queryIPCByChannel(nChannel);
		IPCVideoView videoView = null;
		if (ipcEntity != null) {
			videoView = (IPCVideoView) getChildAt(ipcEntity.getCurrentChannel());
			if (videoView == null) {
				return;
			}
			if (!ipcEntity.isStop()) {
				videoView.setBitmap(pRGBFrame, nWidth, nHeight);
			}
		}
		if (mOverlayVideoView != null) {
			Object tagObj = mOverlayVideoView.getTag();
			if (tagObj != null) {
				int channel = (Integer) tagObj;
				if (channel == nChannel) {
					mOverlayVideoView.setBitmap(pRGBFrame, nWidth, nHeight);
				}
			}
		}

	}
	/**
	 * Averages all pointers into one focus point, leaving out the pointer being lifted: pointers
	 * at x=100 and x=300 give 200, and lifting the second gives 100. Down, pointer down and
	 * pointer up reset both the down and last focus, so a change in finger count does not read as
	 * a jump. Returning true keeps the rest of the gesture coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (DEBUG) {
			Log.d(TAG, "onTouchEvent(" + ev + ") ");
		}
		final int action = ev.getActionMasked();
		final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
		final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

		float sumX = 0, sumY = 0;
		final int count = ev.getPointerCount();
		for (int i = 0; i < count; i++) {
			if (skipIndex == i)
				continue;
			sumX += ev.getX(i);
			sumY += ev.getY(i);
		}
		final int div = pointerUp ? count - 1 : count;
		final float focusX = sumX / div;
		final float focusY = sumY / div;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mIsDrag = false;
			if (mCurrentDownEvent != null) {
				mCurrentDownEvent.recycle();
			}
			mCurrentDownEvent = MotionEvent.obtain(ev);
			mHadler.removeMessages(LONG_PRESS);
			// Schedules the long press from the event's own down time rather than from now.
			mHadler.sendEmptyMessageAtTime(LONG_PRESS,
					mCurrentDownEvent.getDownTime() + LONGPRESS_TIMEOUT);

			mLastFocusX = focusX;
			mDownFocusX = focusX;
			mLastFocusY = focusY;
			mDownFocusY = focusY;

			break;

		case MotionEvent.ACTION_POINTER_UP:
			mLastFocusX = focusX;
			mDownFocusX = focusX;
			mLastFocusY = focusY;
			mDownFocusY = focusY;

			break;

		case MotionEvent.ACTION_POINTER_DOWN:

			mLastFocusX = focusX;
			mDownFocusX = focusX;
			mLastFocusY = focusY;
			mDownFocusY = focusY;
			break;

		case MotionEvent.ACTION_MOVE:{
			final float scrollX = mLastFocusX - focusX;
			final float scrollY = mLastFocusY - focusY;

			// Moves the overlay once the focus has moved at least 1 px on either axis. Only the
			// whole-pixel part is taken off mLastFocus, so fractions carry over: a scroll of 2.6
			// moves the overlay 2 and leaves 0.6 for the next move.
			if (mIsDrag) {
				if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
					onDrag(mCurrentDownEvent, ev, scrollX, scrollY);
					mLastFocusX -= (int) scrollX;
					mLastFocusY -= (int) scrollY;
				}

			} else {
				// moved beyond the touch slop before the long press: cancel it
				final int deltaX = (int) (focusX - mDownFocusX);
				final int deltaY = (int) (focusY - mDownFocusY);
				int distance = (deltaX * deltaX) + (deltaY * deltaY);
				// With a slop of 8 the square is 64, so an offset of (6,6) gives 72 and cancels
				// the pending long press, and this gesture cannot become a drag.
				if (distance > mTouchSlopSquare) {
					mLastFocusX = focusX;
					mLastFocusY = focusY;
					cancel();
				}
			}}

			break;

		// A parent that takes the gesture over ends the drag where it began: with no target, onUp
		// below (falling through) only puts the source cell back.
		case MotionEvent.ACTION_CANCEL:
			mCheckedVideoView = null;
		case MotionEvent.ACTION_UP:

			/**
			 * 停止drag操作
			 */
			onUp(ev);
			cancel();

			break;
		default:
			break;
		}
		return true;
	}
	private class GestureHadler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LONG_PRESS:
				mIsDrag = true;
				onDown(mCurrentDownEvent);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * 坐标查询当前IPCVideoView
	 */
	public IPCVideoView queryIPCViewByCoordinate(float xf, float yf) {
		// Returns the first child flagged isIPC whose layout rectangle holds the point, or null;
		// cells without the flag are never hit. Every child is cast to IPCVideoView.
		IPCVideoView result = null;
		for (int i = 0; i < getChildCount(); i++) {
			IPCVideoView ipcVideoView = (IPCVideoView) getChildAt(i);
			if(ipcVideoView.isIPC()) {
				RectF rectF = ipcVideoView.getmContentInLayoutRectF();
				if (rectF.contains(xf, yf)) {
					result = ipcVideoView;
					break;
				}
			}else {
				continue;
			}
		}
		return result;
	}
	/**
	 * Starts a drag at the long-pressed cell with an overlay one cell in size, centred on the
	 * touch point and carrying the cell's slot and tag. Marking the entity stopped moves its
	 * frames to the overlay only. A 320x180 cell touched at (400,300) gives overlay bounds
	 * (240,210)-(560,390).
	 */
	public void onDown(MotionEvent e) {
		if (DEBUG) {
			Log.d(TAG, "onDown()");
		}
		final IPCVideoView ipcVideoView = queryIPCViewByCoordinate(e.getX(), e.getY());
		if (ipcVideoView != null) {
			int left = (int)e.getX();
			int top = (int)e.getY();
			int dx = mVideoWidth/2;
			int dy = mVideoHeight/2;
			mOverlayVideoView = new IPCVideoView(getContext());
			addView(mOverlayVideoView);
			mOverlayVideoView.bringToFront();
			mOverlayVideoView.setLeft(left-dx);
			mOverlayVideoView.setTop(top-dy);
			mOverlayVideoView.setRight(left+dx);
			mOverlayVideoView.setBottom(top+dy);
			mOverlayVideoView.setmCurrentState(VideoView.STOP);
			mOverlayVideoView.setmChannel(ipcVideoView.getmChannel());
			mOverlayVideoView.setShowChannel(false);
			mOverlayVideoView.setTag(ipcVideoView.getTag());
			mOverlayVideoView.setIPC(true);
			IPCEntity ipcEntity = IPCManager.queryIPCByChannel((Integer)ipcVideoView.getTag());
			if (ipcEntity != null) {
				ipcEntity.setStop(true);
				ipcVideoView.setmCurrentState(VideoView.STOP);
			}
			
			if(DEBUG)Log.d(TAG, "onDown() channel="+ipcVideoView.getmChannel()+",tag="+ipcVideoView.getTag());
		}	
	}

	/**
	 * Shifts the overlay by the whole-pixel part of last minus current focus. The scan stops one
	 * short of the child count, which leaves out the overlay added last. Reaching the source slot
	 * clears any mark, and the first other cell under the finger becomes the highlighted target.
	 */
	public void onDrag(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (DEBUG) {
			Log.d(TAG, "drag()");
		}
		if (mOverlayVideoView != null) {
			mOverlayVideoView.setLeft(mOverlayVideoView.getLeft() - (int)distanceX);
			mOverlayVideoView.setTop(mOverlayVideoView.getTop() - (int)distanceY);
			mOverlayVideoView.setRight(mOverlayVideoView.getRight() - (int)distanceX);
			mOverlayVideoView.setBottom(mOverlayVideoView.getBottom() - (int)distanceY);
			
			for (int i = 0; i < getChildCount()-1; i++) {
				IPCVideoView ipcVideoView = (IPCVideoView) getChildAt(i);
				if (ipcVideoView.getmChannel() == mOverlayVideoView.getmChannel()) {
					if (mCheckedVideoView != null) {
						mCheckedVideoView.restoreDefaultFrameColor();
						mCheckedVideoView = null;
					}
					continue;
				}
				RectF rectF = ipcVideoView.getmContentInLayoutRectF();
				if(rectF.contains(e2.getX(), e2.getY())) {
					if (mCheckedVideoView != null) {
						mCheckedVideoView.restoreDefaultFrameColor();
					}
					mCheckedVideoView = ipcVideoView;
					mCheckedVideoView.setSelectedFrameColor();
					break;
				}
			}
			

		}
	}

	/**
	 * Completes the drop. If the target is an IPC cell, each entity's current channel becomes the
	 * other's slot and the cells trade tags, so dropping slot 0 onto slot 3 routes frames
	 * crosswise. A non-IPC target leaves the source stopped and non-IPC. With no target, the
	 * source just reloads. The overlay is then removed and the highlights are reset.
	 */
	public void onUp(MotionEvent e2) {
		if (DEBUG) {
			Log.d(TAG, "up()");
		}
		if (mOverlayVideoView != null) {
			IPCEntity ipcEntityOverlay = IPCManager.queryIPCByChannel((Integer)mOverlayVideoView.getTag());
			IPCVideoView ipcVideoView = (IPCVideoView) getChildAt(mOverlayVideoView.getmChannel());	
			if (mCheckedVideoView != null) {
				if (mCheckedVideoView.isIPC()) {
					IPCEntity ipcEntitySelected = IPCManager.queryIPCByChannel((Integer)mCheckedVideoView.getTag());
					ipcEntitySelected.setCurrentChannel(mOverlayVideoView.getmChannel());
					ipcVideoView.setTag(mCheckedVideoView.getTag());
					ipcVideoView.setIPC(mCheckedVideoView.isIPC());
					ipcVideoView.setmCurrentState(VideoView.LOADING);
				}else {
					ipcVideoView.setIPC(mCheckedVideoView.isIPC());
					ipcVideoView.setmCurrentState(VideoView.STOP);
				}
				ipcEntityOverlay.setCurrentChannel(mCheckedVideoView.getmChannel());
				mCheckedVideoView.setTag(mOverlayVideoView.getTag());
				mCheckedVideoView.setIPC(mOverlayVideoView.isIPC());
				mCheckedVideoView.setmCurrentState(VideoView.LOADING);
			}else {
				ipcVideoView.setmCurrentState(VideoView.LOADING);
			}
			ipcEntityOverlay.setStop(false);
			removeView(mOverlayVideoView);
			mOverlayVideoView = null;
			mCheckedVideoView = null;		
			for (int i = 0; i < mChannel; i++) {
				IPCVideoView ipcVideoViewTemp = (IPCVideoView) getChildAt(i);
				ipcVideoViewTemp.restoreDefaultFrameColor();
			}
		}
	}

	public void cancel() {
		if (DEBUG) {
			Log.d(TAG, "cancel()");
		}
		mHadler.removeMessages(LONG_PRESS);
		if (mIsDrag) {
			mIsDrag = false;
		}
	}
	public void setChannel(int channel) {
		if (DEBUG) {
			Log.d(TAG, "setChannel(" + channel + ")");
		}
		this.mChannel = channel;
	}
}

/*
 * Draws one channel row of a timeline: a background bar, coloured recorded-time segments and an
 * optional selected range, plus a left-side view with a checkbox and label. The owning
 * TimelineView sets the geometry through the setters, then calls draw with its canvas. draw clips
 * the bar vertically between mMinY and mMaxY, adjusted by the scroll offset, and stores the result
 * in validStartY, validEndY and isVisisble for the getters. Segment times are turned into offsets
 * inside the time window of the view's current dial and scaled to pixels. Checking the box updates
 * mIsChecked, redraws the view and notifies the registered listener with this bar's id.
 */
package com.garritix.timeline;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class ChannelBar {
	private static final String TAG = ChannelBar.class.getSimpleName();
	/**
	 * Not final and set to true, so every draw logs once for the bar and once per non-null
	 * segment.
	 */
	private static boolean DEBUG = true;
	private float mStartX;// 滑块起始点x坐标
	private float mStartY;// 滑块起始点y坐标
	private float mWidth;// 滑块的宽度
	private float mHeight;// 滑块的高度
	private float mMovePosition;// 滑块移动的距离，即滑块当前位置
	private float mMinY;// 控件的最小值
	private float mMaxY;// 控件的最大值
	private float validStartY;// 实际绘制的起始y坐标
	private float validEndY;// 实际绘制的结束y坐标
	private RectF mContectRectF = new RectF();
	private TimelineView mTimelineView;
	/**
	 * Reused as scratch space: first the room above the bar, then the room above the selection.
	 */
	private float preDistance;
	private Timestamp[] times;
	private boolean isVisisble;
	private View mLeftView;
	private LayoutInflater mLayoutInflater;
	private boolean mIsChecked;
	private OnChannelBarCheckBoxChangedLisenter mOnChannelBarCheckBoxChangedLisenter;
	private int mId;
	private CheckBox mCheckBox;
	private TextView mTextView;
	private float mStartCutSecond;// 画笔横向切割开始时间（秒）
	private float mEndCutSecond;// 画笔横向切割结束时间（秒）
	
	/**
	 * The view is inflated with a null root, so the owner must attach mLeftView itself.
	 */
	public ChannelBar(TimelineView tl){
		mTimelineView = tl;
		mLayoutInflater = LayoutInflater.from(tl.getContext());
		mLeftView = mLayoutInflater.inflate(R.layout.left_content_of_ch, null);
		
		mCheckBox = (CheckBox) mLeftView.findViewById(R.id.ch_checkbox);
		mTextView = (TextView) mLeftView.findViewById(R.id.ch_textview);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// mIsChecked changes only here, so programmatic changes must go through the
				// checkbox, as setChecked does.
				mIsChecked = isChecked;
				
				//重新画该条
				mTimelineView.postInvalidate();
				if(mOnChannelBarCheckBoxChangedLisenter != null){
					mOnChannelBarCheckBoxChangedLisenter.onChannelBarCheckBoxChangedLisenter(mId,isChecked);
				}
			}
		}); 
		
		mLeftView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// performClick toggles the checkbox and fires the listener above, so a tap
				// anywhere on the row acts like a tap on the box.
				mCheckBox.performClick();
			}
		});
		 
	}

	public void draw(Canvas mCanvas) {
		// Example: mStartY 200, mMinY 50 gives preDistance 150. A move of -100 puts the top at
		// 100. A move of -180 (magnitude 180 is not below 150) pins the top to 50, while the
		// bottom becomes 20 + mHeight.
		preDistance = mStartY - mMinY;
		validStartY = 0;
		validEndY = 0;

		// 滑块滑动部分的实际坐标
		if(preDistance > Math.abs(mMovePosition) ) {
			validStartY = mStartY + mMovePosition;
			validEndY = mStartY + mHeight + mMovePosition;
		} else {
			validStartY = mMinY;
			validEndY = mStartY + mHeight + mMovePosition;
		}
		// The bar is visible only when its bottom lies within [mMinY, mMaxY]. A bottom above mMinY
		// is pinned there, but a bottom below mMaxY is not clamped.
		if(validEndY < mMinY) {
			validEndY = mMinY;
			isVisisble = false;
		} else if(validEndY > mMaxY) {
			isVisisble = false;
		} else {
			isVisisble = true;
		}

		if (DEBUG) {
			Log.d(TAG, mId + ":isVisisble=" + isVisisble + ",validEndY="
					+ validEndY + ",mMinY=" + mMinY + ",mMaxY=" + mMaxY);
		}

		mContectRectF.set(mStartX, validStartY, mStartX + mWidth,
				validEndY);
		// 画矩形区域
		mCanvas.drawRect(mContectRectF, mTimelineView.getmChannelBarPaint());
		
		
		// startSecond stays 0 when there is no dial or the model is not 1, 3, 6, 12 or 24. The
		// model is the window length in hours.
		float startSecond = 0;
		int model = 0;
		HourXDial hourXdial = mTimelineView.getHourXDial();
		
		if(hourXdial!=null){
			
			
		model=	hourXdial.getModel();
		
		switch (model) {
		case 1:
			startSecond = Hour1Dial.mStartSecond; 
			break;
		case 3:
			startSecond = Hour3Dial.mStartSecond;
			break;
			
		case 6:
			startSecond = Hour6Dial.mStartSecond;
	    
			break;
		case 12:
			startSecond = 	Hour12Dial.mStartSecond;
			break;
		case 24:
			startSecond = 	Hour24Dial.mStartSecond;
			break;

		default:
			break;
		}
		
		if(times!=null){
			for(int i=0;i<times.length;i++){
				Timestamp time = times[i];
				if(time!=null){
					float start = time.getStart();
					float end = time.getEnd();				
					if(DEBUG){
						Log.d(TAG,"剪辑起始描述startSecond="+startSecond+"时间段原始start="+start+",时间段原始end="+end);
					}
					
					// Each time becomes an offset into the window, clamped to [0, model*3600].
					// Example with model 1 and startSecond 3600: 3000 becomes 0, 5400 becomes
					// 1800, and 9000 becomes 3600.
					if(start<startSecond){
						start=0;
					}else{
						
						if(start>hourXdial.getModel()*60*60+startSecond){
							start=hourXdial.getModel()*60*60;
						}else{
							start-=startSecond ;
						}
					}
					
					if(end<startSecond){
						end=0;
					}else{
						
						if(end>hourXdial.getModel()*60*60+startSecond){
							end=hourXdial.getModel()*60*60;
						}else{
							end-=startSecond ;
						}
					}
					//每秒占多少像素
					float pxPerSecond = mWidth/(model*60*60);
					// Pixels per second times the offset. With mWidth 1080 and model 24, that is
					// 1080/86400 = 0.0125 px/s.
					float dataStartX = start*pxPerSecond;
					float dataEndX = end*pxPerSecond;
					if(DEBUG){
						Log.d(TAG,"start="+start+",end="+end+",width="+mWidth+",dataStartX="+dataStartX+",dataEndX="+dataEndX);
					}
					// Bit 0 uses the normal paint, bits 1, 2 and 4 the alarm paint, and bit 6 the
					// lock paint; bits 3 and 5 draw nothing. Later bits paint over earlier ones,
					// so type 67 (bits 0, 1 and 6) ends up in the lock colour.
					for(int j = 0;j<7;j++){
						if((time.getDataType()>>j & 1)==1){
							if (j==0){
								//正常录像
								mCanvas.drawRect(dataStartX, this.validStartY,
										dataEndX, validEndY,
										mTimelineView.getmNormalChannelBarPaint());
							}else if(j==1||j==2||j==4){
								//报警录像
								mCanvas.drawRect(dataStartX, this.validStartY,
										dataEndX, validEndY,
										mTimelineView.getmAlarmCharnnelBarPaint());
							}else if(j==6){
								//锁定录像
								mCanvas.drawRect(dataStartX, this.validStartY,
										dataEndX, validEndY,
							mTimelineView.getmLockCharnnelBarPaint());
							}
						}
					}
				}
				
			}
		}}
		
		//橙色选中区域矩形图
		float mSelectedStartY;
		float mSelectedHeight;
		float mSelectedValidStartY;
		float mSelectedValidEndY;
		float mSelectedMinY;
		
		

		// 剪辑状态为1或2且该条被选中时绘制选中区域
		// Without a dial there is no window to map the selection into, as for the segments above.
		if ((mTimelineView.getCutState() == 1 || mTimelineView
				.getCutState() == 2)
				&& this.mIsChecked && hourXdial != null) {
			// The cut times are read again from the view on every draw and overwrite these fields,
			// then get the same window clamping as the segments.
			mStartCutSecond = mTimelineView.getmStartCutSecond();
			mEndCutSecond = mTimelineView.getmEndCutSecond();

			if (mStartCutSecond < startSecond) {
				mStartCutSecond = 0;
			} else {
				if (mStartCutSecond > hourXdial.getModel() * 60
						* 60 + startSecond) {
					mStartCutSecond = hourXdial.getModel() * 60 * 60;
				} else {
					mStartCutSecond -= startSecond;
				}
			}
			if (mEndCutSecond < startSecond) {
				mEndCutSecond = 0;
			} else {
				if (mEndCutSecond > hourXdial.getModel() * 60
						* 60 + startSecond) {
					mEndCutSecond = hourXdial.getModel() * 60 * 60;
				} else {
					mEndCutSecond -= startSecond;
				}
			}
			// 每秒占多少像素
			float pxPerSecond = mWidth / (model * 60
					* 60);
			float dataStartX = mStartCutSecond * pxPerSecond;
			float dataEndX = mEndCutSecond * pxPerSecond;

			// Example: a padding of 12 gives a margin of 4, so the selection reaches 4 px above
			// and below the bar. Its top limit also moves up by 4, so it scrolls and clips like
			// the bar.
			float margin = mTimelineView.getmChannelBarPadding() / 3.0F;
			mSelectedStartY = this.mStartY - margin;
			// 绘画区域
			mSelectedMinY = this.mMinY - margin;
			mSelectedHeight = this.mHeight + 2 * margin;

			// 往上移动距离
			preDistance = mSelectedStartY - mSelectedMinY;
			if (preDistance > Math.abs(mMovePosition)) {
				mSelectedValidStartY = mSelectedStartY + mMovePosition;
				mSelectedValidEndY = mSelectedStartY + mSelectedHeight
						+ mMovePosition;
			} else {
				mSelectedValidStartY = mSelectedMinY;
				mSelectedValidEndY = mSelectedStartY + mSelectedHeight
						+ mMovePosition;
			}

			// Only the top is clamped here, and no visibility flag is kept for the selection.
			if (mSelectedValidEndY <= mSelectedMinY) {
				mSelectedValidEndY = mSelectedMinY;
			}

			/**
			 * 绘画橙色选中区域
			 */
			mCanvas.drawRect(dataStartX, mSelectedValidStartY, dataEndX,
					mSelectedValidEndY, mTimelineView.getmOverChannelBarPaint());
		}
	}

	/**
	 * 设置时间段分布
	 * @param times
	 */
	public void setTimestamp(Timestamp[] times){
		// Stores the array reference itself; the same field is set by setTimes.
		this.times = times;
	}
	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
		// The label is the channel string followed by id + 1, so id 0 shows as 1.
		mTextView.setText(mTimelineView.getContext().getResources()
				.getString(R.string.channel)
				+ (id + 1));

	}

	public float getmStartX() {
		return mStartX;
	}

	public void setmStartX(float mStartX) {
		this.mStartX = mStartX;
	}

	public float getmStartY() {
		return mStartY;
	}

	public void setmStartY(float mStartY) {
		this.mStartY = mStartY;
	}

	/**
	 * 当前控件宽度
	 *
	 * @return
	 */
	public float getmWidth() {
		return mWidth;
	}

	public void setmWidth(float mWidth) {
		this.mWidth = mWidth;
	}

	public float getmHeight() {
		return mHeight;
	}

	public void setmHeight(float mHeight) {
		this.mHeight = mHeight;
	}

	public TimelineView getmTimelineView() {
		return mTimelineView;
	}

	public void setmTimelineView(TimelineView mTimelineView) {
		this.mTimelineView = mTimelineView;
	}

	public Timestamp[] getTimes() {
		return times;
	}

	public void setTimes(Timestamp[] times) {
		this.times = times;
	}

	/**
	 * 得到当前滑块移动的坐标
	 *
	 * @return
	 */
	public float getmMovePosition() {
		return mMovePosition;
	}

	public void setmMovePosition(float mMovePosition) {
		// draw reads this value, so a change takes effect on the next invalidate.
		this.mMovePosition = mMovePosition;
	}

	public float getmMinY() {
		return mMinY;
	}

	public void setmMinY(float mMinY) {
		this.mMinY = mMinY;
	}

	public float getmMaxY() {
		return mMaxY;
	}

	public void setmMaxY(float mMaxY) {
		this.mMaxY = mMaxY;
	}

	public boolean isVisisble() {
		// Reflects only the most recent draw call.
		return isVisisble;
	}
	/**
	 * 绘画控件控件的起始位置
	 *
	 * @return
	 */
	public float getValidStartY() {
		return validStartY;
	}

	public View getmLeftView() {
		return mLeftView;
	}

	public boolean ismIsChecked() {
		return mIsChecked;
	}
	public void setChecked(boolean isChecked) {
		if(mCheckBox != null){
			// Goes through the widget so that the change listener updates mIsChecked and notifies.
			// CompoundButton calls that listener only when the state actually changes.
			mCheckBox.setChecked(isChecked);
		}
	}
	
	public void setOnTimelineCheckBoxChangedLisenter(OnChannelBarCheckBoxChangedLisenter l) {
		// Holds a single listener; a new one replaces the old.
		mOnChannelBarCheckBoxChangedLisenter = l;
	}
	

	/**
	 * 得到矩形控件
	 * 
	 * @return
	 */
	public RectF getmContectRectF() {
		// Returns the instance that draw refills on each call, so callers see later changes.
		return mContectRectF;
	}

	public void setmContectRectF(RectF mContectRectF) {
		this.mContectRectF = mContectRectF;
	}
	public float getValidEndY() {
		return validEndY;
	}

	public void setValidEndY(float validEndY) {
		// The next draw overwrites this value.
		this.validEndY = validEndY;
	}
	
	/**
	 * Receives the channel id that was set through setId and the new checked state.
	 */
	public interface OnChannelBarCheckBoxChangedLisenter {
		void onChannelBarCheckBoxChangedLisenter(int channel,boolean ischeck);
	}

}

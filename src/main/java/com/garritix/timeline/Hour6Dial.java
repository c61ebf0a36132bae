/*
 * Draws and scrolls a ruler covering a six-hour window of the 86400 second day, with ten divisions
 * per hour. init rebases the shared static start from the 12-hour dial when zooming in or from the
 * 3-hour dial when zooming out, clamping only the zoom-out result. drag converts pixels to seconds
 * and clamps the start to 0..64800, and both init and drag refresh the first whole-hour tick
 * through calcuStartHourAndPostion before draw uses it.
 */
package com.garritix.timeline;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Hour6Dial extends HourXDial
{
	private float mMinuteSpace;
	private float mHourSpace;
	private int mCurrentHour;
	private float mCurrentPosition;
	/**
	 * Static and shared with the other dial classes, which read it to derive their own start on a
	 * zoom.
	 */
	public static float mStartSecond;
	private final int MODEL=6;
	/**
	 * Each division spans 360 s; draw adds 9 inner ticks between hour marks.
	 */
	private final float mMinuteDialNums=10.0f;
	
	public Hour6Dial(TimelineView timelineView, Paint textPaint, Paint dialPaint, int viewWidth, float startX, float startY,float endX, float endY)
	{
		super(timelineView, textPaint, dialPaint, viewWidth, startX, startY, endX, endY);
	}

	@Override
	public void draw(Canvas canvas)
	{
		//绘制时间刻度
		printTimestamp(canvas, getWidth(), MODEL, mStartSecond);
		//绘制6小时标尺
		canvas.drawLine(getmStartX(), getmStartY(), getmEndX(), getmEndY(), getmDialPaint());
		//初始时间的小时数(00:00:00)
		String hour=getmTimelineView().getSecond2Timestamp(mStartSecond);
		setmTextWidth(getmTextPaint().measureText(hour));
		canvas.drawText(hour, 0, getmStartY()-getmTimelineView().getmLeftStartTimeHeight(),getmTextPaint());
		// Draws MODEL+1 hour ticks upward from endY; when mCurrentPosition is non-zero the last
		// one falls beyond the right edge. The minute ticks for index i fill the hour ending at
		// tick i, so i=0 draws the partial hour before the first tick.
		for (int i = 0; i < MODEL+1; i++)
		{
			//绘制小时刻度Start
			canvas.drawLine(mCurrentPosition+mHourSpace*i, getmEndY(), mCurrentPosition+mHourSpace*i, getmEndY()-getmTimelineView().getmHourDialHeight(), getmDialPaint());
			hour=String.valueOf((mCurrentHour+i));
			setmTextWidth(getmTextPaint().measureText(hour));
			// Edge labels are aligned inward, with the first starting at its tick and the last
			// ending at it, while the inner labels are centered.
			if(i==0){
				canvas.drawText(hour, mCurrentPosition+mHourSpace*i,  getmStartY()-getmTimelineView().getmHourDialHeight()-mSpaceOfAboveDial,getmTextPaint());
			}else if(i==MODEL){
				canvas.drawText(hour, mCurrentPosition+mHourSpace*i-getmTextWidth(),  getmStartY()-getmTimelineView().getmHourDialHeight()-mSpaceOfAboveDial,getmTextPaint());
			}else{
				canvas.drawText(hour, mCurrentPosition+mHourSpace*i-getmTextWidth()/2,  getmStartY()-getmTimelineView().getmHourDialHeight()-mSpaceOfAboveDial,getmTextPaint());
			}
			//绘制小时刻度End
			
			//绘制分钟刻度 Start
			for (int j = 0; j < mMinuteDialNums-1; j++)
			{
				//每格之间的间隔3600/10=360秒
				canvas.drawLine(getmStartX()+mHourSpace*i-(mHourSpace-mCurrentPosition)+mMinuteSpace*(j+1), getmStartY(), getmStartX()+mHourSpace*i-(mHourSpace-mCurrentPosition)+mMinuteSpace*(j+1), getmStartY()-getmTimelineView().getmMinuteDialHeight(), getmDialPaint());
			}
			//绘制分钟刻度 End
		}
	}

	@Override
	public void init()
	{
		int timelineWidth = getWidth();
		// A 1080 px width gives 180 px per hour and 18 px per division.
		mHourSpace=1.0f*timelineWidth/MODEL;
		mMinuteSpace=mHourSpace/mMinuteDialNums;
		// Zooming in from 12 h halves the offset from the start to mLastSecond; zooming out from 3
		// h doubles it (start minus offset), so mLastSecond stays at the same screen fraction.
		// Start 36000 with mLastSecond 39600 zooms out to 32400.
		if (getmTimelineView().isZoomChange())
		{
			//放大
			mStartSecond=Hour12Dial.mStartSecond+(mLastSecond-Hour12Dial.mStartSecond)/2.0f;
		}else{
			//缩小
			mStartSecond=Hour3Dial.mStartSecond-(mLastSecond-Hour3Dial.mStartSecond);
			//初始秒超出屏幕左边
			if (mStartSecond<=0)
			{
				mStartSecond=0;
				// After pinning at 0, mLastX is recomputed as mLastSecond×width/21600 plus startX;
				// 10800 s on 1080 px gives 540.
				getmTimelineView().setmLastX(1.0f*mLastSecond*(24.0f/MODEL)*getWidth()/86400f+getmStartX());
			}else if(mStartSecond >= 86400 - (MODEL * 3600)){
				//结束秒超出屏幕边界
				mStartSecond=86400 - (MODEL * 3600);
				// Same mapping, taken from the clamped start of 64800.
				getmTimelineView()
				.setmLastX((1.0f*(mLastSecond-mStartSecond)*(24*(1.0f/MODEL))*getWidth()/86400)+getmStartX());
			}
		}
		calcuStartHourAndPostion();
	}

	/**
	 * 记录滑动后起始秒 
	 * @param move
	 */
	@Override
	public void drag(float move)
	{
		//拖动距离对应的秒数
		float seconds=move/getWidth()*MODEL/24*86400;
		// seconds equals move×6×3600/width, so 90 px on 1080 px is 1800 s; a positive move scrolls
		// toward earlier seconds.
		float currentSecond=mStartSecond-seconds;
		//拖拽至文件开头
		if(currentSecond<=0){
			// Clamped drags shift mLastX only by the pixels actually scrolled.
			float movePixels=1.0f*mStartSecond*getWidth()*24/(86400f*MODEL);
			// Start 900 on 1080 px scrolls at most 900×1080/21600 = 45 px.
			getmTimelineView().setmLastX(movePixels+getmTimelineView().getmLastX());
			//最大限度0秒
			mStartSecond=0;
		}else if((currentSecond+(MODEL*3600))>=86400){
			//拖拽至文件尾部
			float movePixels = 1.0f * (86400 - ((mStartSecond + (MODEL* 3600))))
					* getWidth() * 24 / (86400f*MODEL);
			getmTimelineView().setmLastX(getmTimelineView().getmLastX() - movePixels);
			//起始秒上限为24小时-MODEL小时
			mStartSecond = 86400 - (MODEL * 3600);
		}else{
			//实时记录起始秒
			mStartSecond-=seconds;
			// Unclamped, the indicator shifts by the full move.
			getmTimelineView().setmLastX(getmTimelineView().getmLastX()+move);
		}
		// Refreshes mCurrentHour and mCurrentPosition for the next draw.
		calcuStartHourAndPostion();
	}
	
	
	//计算每段X轴的间隔距离(直到画布2边距离)
	public void calcuStartHourAndPostion(){
		// Locates the first whole hour at or after the start and its pixel offset; 9000 s at 180
		// px per hour gives hour 3 at 90 px. The 3600 and below-3600 branches match the general
		// ones.
		if(mStartSecond==3600){
			//起始秒正好为3600,从1小时开始画刻度
			mCurrentHour=1;
			mCurrentPosition=0;
		}else if(mStartSecond<3600){
			//如果起始秒在3600左侧(0<=mStartSecond<3600)
			if(mStartSecond==0){
				mCurrentHour=0;
				mCurrentPosition=0;
			}else{
				//1.起始秒距离3600的剩余秒(直到刻度为1的秒)
				float residueSecond=3600-mStartSecond;
				mCurrentHour=1;
				//2.剩余秒距离左侧的X轴距离
				mCurrentPosition=1.0f*residueSecond*mHourSpace/3600;
			}
		}else if(mStartSecond%3600==0){
			//3.在某个整数小时区域(1小时,2小时)
			mCurrentHour=(int) (mStartSecond/3600);
			mCurrentPosition=0;
		}else{
			//4.某2个小时的区域
			//1.起始秒离最近的1小时剩余秒
			float residueSecond=3600 - (mStartSecond%3600);
			//起始秒+剩余秒/3600
			mCurrentHour=(int) ((mStartSecond+residueSecond)/3600);
			//2.剩余秒距离左侧的X轴距离
			mCurrentPosition=1.0f*residueSecond*mHourSpace/3600;
		}
	}


	@Override
	public int getModel()
	{
		return MODEL;
	}

	@Override
	public float getStartSecond()
	{
		return mStartSecond;
	}
}

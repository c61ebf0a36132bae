/*
 * Shows one channel's live video in a grid managed by a LiveVideoRelativeLayout. setBitmap takes
 * raw RGB_565 frames, possibly from another thread, copies them into a reused Bitmap and schedules
 * a redraw. onDraw then scales that bitmap into a 16:9 area, or, with no frame yet, draws a
 * loading tip or a no-channel icon, and then adds the highlight, channel label and selection
 * border. onMeasure sizes the view to the largest 16:9 box in its spec and picks the label font
 * from the layout's zoom level. Touch, double-tap, click and drag handlers change selection and
 * full-screen flags, tell the layout which view was clicked, selected or dragged over, and
 * broadcast the view's record/play states.
 */
package com.prirotor.mdvr.direct.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garritix.timeline.R;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;

/**
 * VideoView视频预览控件
 * 1、预览视频
 * 2、响应双击事件、单击事件
 * 3、接受响应触摸事件
 */
@SuppressLint("NewApi")
public class LiveVideoView extends View implements View.OnTouchListener {
	
	private static final String TAG = LiveVideoView.class.getSimpleName();
	
	/**
	 * Drawn only when there is no frame and the channel exists; px and py are worked out in
	 * onMeasure from this string's measured width.
	 */
	private static final String tip = "Loading";
	
	//判断通道是否存在
	private boolean isExistOfChannel = true;
	
	/**
	 * Loaded on the first draw that needs it, that is with no frame and isExistOfChannel false,
	 * then reused.
	 */
	private Drawable mVideoNoChDrawable;
	
	//各缩放级别对应的字体大小
	private final int []TEXT_SIZE={50, 40, 30, 20, 10};
	
	//录像状态
	private boolean recordVideoState = false;
	
	//播放视频状态
	private boolean playVideoState = true;
	
	//播放音频状态
	private boolean playAudioState = true;
	
	//通道号
	private int channel;
	
	//控件宽
	private int width;
	
	//控件高
	private int height;
	
	//视频位图
	private Bitmap bitmap;
	
	//原始视频的宽度和高度
	private int originalVideoWidth, originalVideoHeight;
	
	//播放音频的采样率8000Hz
	private final int sampleRateInHz = 8000;
	
	//音频通道
	private final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
	
	//音频格式
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	
	//音频播放器
	private AudioTrack trackplayer;

	//日期设置
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/**
	 * 画笔区域
	 */
	//绘制字符串画笔
	private Paint textPaint;
	//绘制视频画笔
	private Paint videoPaint;
	//绘制框框画笔
	private Paint videoBoxPaint, videoBoxClickSelectedPaint, videoBoxDragSelectedPaint;
	
	/**
	 * Loaded on the first onDraw and then stretched over the whole view on every draw, above the
	 * video image.
	 */
	private Drawable mHighlightBackBroundDrawable;

	//视频的长和宽
	private int videoWidth, videoHeight;
	
	/**
	 * Baseline of the loading tip: px centers its measured width, and py is the vertical middle,
	 * so the text sits just above the center.
	 */
	private int px, py;         //显示字符串的坐标 

	//视频画布出现的坐标
	private int videoStartx, videoStarty;
	
	/**
	 * Set by pressDownHandle and setSelected; in onDraw it takes priority over the drag flag when
	 * choosing the border paint.
	 */
	private boolean drawedSelectedState;   //true 单击选中
	
	/**
	 * Set by crossHandle and cleared by uncrossHandle; the red border shows only while click
	 * selection is off.
	 */
	private boolean dragSelectedState;   //true 拖拽选中
	
	/**
	 * Reused on every frame; setScale replaces its previous contents, so the translation from the
	 * last draw does not pile up.
	 */
	private Matrix matrix;    //Matrix是Android中实现复杂而有效的二维变换的一个矩阵
	
	private int minWidth;
	
	/**
	 * Only the two-argument constructor sets this. Measuring, drawing and down fall back when it
	 * is null, but doubleTapHandle, pressDownHandle and crossHandle need it set.
	 */
	private LiveVideoRelativeLayout mLiveVideoRelativeLayout;
	
	public LiveVideoView(Context context) {
		super(context);
		init();
	}
	
	public LiveVideoView(Context context, LiveVideoRelativeLayout liveVideoRelativeLayout) {
		super(context);
		this.mLiveVideoRelativeLayout = liveVideoRelativeLayout;
		init();
	}

	public LiveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LiveVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		//设置监听器
		setOnTouchListener(this);
		//字体
		textPaint = new Paint();
		//抗锯齿
		textPaint.setAntiAlias(true);
		//字体大小
		textPaint.setTextSize(20);
		//字宽
		textPaint.setStrokeWidth(1);
		//画笔风格
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Opaque light gray, used for both the loading tip and the channel label.
		textPaint.setARGB(0xff, 0xcc, 0xcc, 0xcc);
		videoPaint = new Paint();
		videoPaint.setAntiAlias(true);
		videoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Fully transparent, so the background rect drawn before the first frame leaves whatever
		// is behind the view visible.
		videoPaint.setARGB(0, 0, 0, 0);
		videoBoxPaint = new Paint();
		videoBoxPaint.setStrokeWidth(5);
		videoBoxPaint.setAntiAlias(true);
		videoBoxPaint.setStyle(Paint.Style.STROKE);
		// Default border: half-transparent white.
		videoBoxPaint.setARGB(0x7f, 0xff, 0xff, 0xff);
		videoBoxClickSelectedPaint = new Paint();
		videoBoxClickSelectedPaint.setStrokeWidth(5);
		videoBoxClickSelectedPaint.setAntiAlias(true);
		videoBoxClickSelectedPaint.setStyle(Paint.Style.STROKE);
		// Click-selected border: opaque green.
		videoBoxClickSelectedPaint.setARGB(0xff, 0x14, 0x88, 0x01);
		videoBoxDragSelectedPaint = new Paint();
		videoBoxDragSelectedPaint.setStrokeWidth(5);
		videoBoxDragSelectedPaint.setAntiAlias(true);
		videoBoxDragSelectedPaint.setStyle(Paint.Style.STROKE);
		// Drag-selected border: opaque red.
		videoBoxDragSelectedPaint.setARGB(0xff, 0xb7, 0x00, 0x00);
		//主要用于图像绘制的中间资料，MATRIX 类内部使用一个3*3的矩阵来描述。 
		matrix = new Matrix();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		/**
		 * 宽度有父容器的宽度决定,如果父容器不设置宽度,
		 * 宽度就不起作用;
		 * Size大小,Mode模式(unspecify不设定,exactly准确的,at most不要超过)
		 */
		int screenWidth = measure(widthMeasureSpec);
		int screenHeight = measure(heightMeasureSpec);
		// Example: a 1000x500 spec gives 2.0 > 1.78, so the box is 888x500 (500*16/9 truncated)
		// with videoStartx 56; a 900x900 spec gives 900x506 with videoStarty 197. If both sizes
		// are 0, the ratio is NaN, both tests fail and the box is 0x0.
		float aspectRatio = (float) screenWidth / screenHeight;      //得到窗体的比例
		//按16:9比例，重新设置视频长宽
		if( aspectRatio > ratio ){
			videoWidth = (int)(screenHeight * ratio);
			videoHeight = screenHeight;
			videoStartx = (screenWidth - videoWidth)/2;
			videoStarty = 0;
		}
		else if( aspectRatio < ratio ){
			videoWidth = screenWidth;
			videoHeight = (int)(screenWidth / ratio);
			videoStartx = 0;
			videoStarty = (screenHeight - videoHeight)/2;
		}
		else {
			videoWidth = screenWidth;
			videoHeight = screenHeight;
			videoStartx = 0;
			videoStarty = 0;
		}
		//获取播放视频区的窗体宽和高
		width = screenWidth;
		height = screenHeight;
		//设置播放区视频宽和高
		width = videoWidth;
		// The measured size becomes the 16:9 box rather than the full spec, and the offsets are
		// then zeroed, because the image fills the view from its own top-left corner.
		height = videoHeight;
		//设置该播放区显示图像需要移动到坐标原点
		videoStartx = 0;
		videoStarty = 0;
		setMeasuredDimension(width, height);
		/**
		 * 缩放级别
		 */
		textPaint.setTextSize(TEXT_SIZE[mLiveVideoRelativeLayout == null ? 0 : mLiveVideoRelativeLayout.getmCurLevel()]);
		float textWidth = textPaint.measureText(tip);
		px = width /2 - (int) (textWidth/2);
		py = height/2;
	}
	
	/**
	 * 根据类型返回长宽
	 * @param measure
	 * @return
	 */
	public int measure(int measure){
		// An UNSPECIFIED spec yields 0 instead of its size, so an unconstrained parent leads
		// onMeasure to a 0x0 box.
		int mode = MeasureSpec.getMode(measure);
		int val = MeasureSpec.getSize(measure);
		if(mode == MeasureSpec.UNSPECIFIED){
			//未指定尺寸时返回0
			val = 0;
		}
		return val;
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//Draw picture start
		if( bitmap != null ) {
			//图像逻辑计算以原始视频的宽高来计算再此设置一下缩放尺寸
			//放大矩阵处理
			matrix.setScale((float)videoWidth / (float)originalVideoWidth, (float)videoHeight / (float)originalVideoHeight);
			//增加位移矩阵处理
			matrix.postTranslate(videoStartx, videoStarty);
			// The scale maps the frame's original size onto the box, so aspect is not kept: a
			// 704x576 frame in an 888x500 box scales by about 1.26 across and 0.87 down.
			canvas.drawBitmap(bitmap, matrix, null);
		}
		else {
			//背景画布
			canvas.drawRect(videoStartx, videoStarty, videoStartx+videoWidth, videoStarty+videoHeight, videoPaint);
			if (!isExistOfChannel) {
				//无通道
				if (mVideoNoChDrawable == null) {
					mVideoNoChDrawable = this.getResources().getDrawable(R.drawable.preview_video_no_ch_icon);
				}
				// The icon is a fixed 128x128 square centered in the view; a view narrower than
				// 128 gives it a negative left edge.
				int noChLeft = (width - 128)/2;
				int noChTop = (height - 128)/2;
				int noChRight = noChLeft + 128;
				int noChBottom = noChTop + 128;
				mVideoNoChDrawable.setBounds(noChLeft, noChTop, noChRight, noChBottom);
				mVideoNoChDrawable.draw(canvas);
			} else {
				//显示加载提示
				canvas.drawText(tip, px, py, textPaint);
			}
			
		}
		//Draw picture end
		//绘制背景
		if (mHighlightBackBroundDrawable == null) {
			mHighlightBackBroundDrawable = this.getResources().getDrawable(com.herocms.mdvr.direct.R.drawable.preview_video_highlight_icon);
		}
		// The highlight, label and border are drawn after the video on every draw, so they stay on
		// top of it.
		mHighlightBackBroundDrawable.setBounds(0, 0, width, height);
		mHighlightBackBroundDrawable.draw(canvas);
		// Java adds channel+1 as ints before joining "CH", so channel 0 shows "1CH". The baseline
		// y equals the current font size, which keeps the text just inside the top edge.
		canvas.drawText(channel+1+"CH", 5, TEXT_SIZE[mLiveVideoRelativeLayout == null ? 0 : mLiveVideoRelativeLayout.getmCurLevel()], textPaint);
		// Border priority: click selection, then drag selection, else the translucent white
		// default.
		if(drawedSelectedState){
			canvas.drawRect(1, 1, width, height, videoBoxClickSelectedPaint);
		}
		else if(dragSelectedState){
			canvas.drawRect(1, 1, width, height, videoBoxDragSelectedPaint);
		}
		else{
			canvas.drawRect(1, 1, width, height, videoBoxPaint);
		}
	}
	
	/**
	 * About 1.778; onMeasure here and in OverLayerLiveVideoRelativeLayout compare the spec's
	 * aspect against it.
	 */
	public static final float ratio = 16f / 9f;
	
	public synchronized void setBitmap(byte[] buffer, int w, int h) {
		//数据为空时不处理
		if( buffer != null ) {
			// Stored before the copy so onDraw computes its scale from the size of the frame being
			// shown.
			originalVideoWidth = w;
			originalVideoHeight = h;
			// The bitmap is created for the first frame and again when the frame size changes;
			// frames of the same size are copied into it. RGB_565 takes 2 bytes per pixel, so a
			// 704x576 frame needs at least 811008 bytes, or copyPixelsFromBuffer throws. Frames
			// may come from another thread, so this and onDraw hold the view's lock.
			if( bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h ) {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			}
			bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
			// Schedules onDraw on the UI thread. A null buffer skips all of this, so the last
			// frame stays on screen.
			postInvalidate();
		}
	}
	
	/**
	 * Toggled by doubleTapHandle without notifying the listener; only setMax calls onClickMax.
	 */
	private boolean max;
	
	private OnClickMaxListener mOnClicLMaxLisenter;
	
	/**
	 * 是否全屏
	 * @return
	 */
	public boolean isMax() {
		return max;
	}
	
	/**
	 * 是否处于拖拽选中状态
	 * @return
	 */
	public boolean isDragSelectedState() {
		return dragSelectedState;
	}

	/**
	 * 设置拖拽选中状态
	 * @param dragSelectedState
	 */
	public void setDragSelectedState(boolean dragSelectedState) {
		this.dragSelectedState = dragSelectedState;
	}
	
	private int[] rules;
	
	/**
	 * 清除所有Rules
	 */
	public void removeAllRules() {
		// Sets the rule at each index from 0 up to rules.length-1 to 0; when rules is null nothing
		// changes.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		if( rules != null ) {
			for( int rule = 0; rule < rules.length; rule++ ) {
				lp.addRule(rule, 0);
			}
		}
	}
	
	/**
	 * Static, so every instance shares one value; set through setmCurLevel and used by
	 * doubleTapHandle as the count of zoom steps.
	 */
	private static int mCurLevel;
	/**
	 * 双击事件处理
	 */
	public void doubleTapHandle() {
		//判断是全屏还是不全屏
		Log.d(TAG, "doubleTapHandle() " + this);
		if( !max ) {
			max = true;
		} else {
			max = false;
		}
		if( max ) {
			Log.d(TAG, "max = " + max + ",mCurLevel = " + mCurLevel);
			//如果当前全屏，则放大到最大值
			for( int i=0; i <= mCurLevel; i++) {
				// Zooms in mCurLevel+1 times, while the else branch zooms out mCurLevel times: at
				// level 2 that is three zoomIn calls going in and two zoomOut calls coming back.
				mLiveVideoRelativeLayout.zoomIn();
			}
			
		} else {
			Log.d(TAG, "max = " + max + ",mCurLevel = " + mCurLevel);
			//如果当前不全屏，则恢复普通模式
			for(int i=0; i<mCurLevel; i++) {
				mLiveVideoRelativeLayout.zoomOut();
			}
		}
		
	}
	
	/**
	 * 单击事件
	 */
	public void pressDownHandle() {
		/**
		 * 1.反选已经选中的
		 * 2.当前的
		 * 3.描出
		 * 4.广播信息
		 */
		
		if( mLiveVideoRelativeLayout.getmDrawedVideoView() != null ) {
			// Only one view stays click-selected: the previous one is cleared, redrawn and removed
			// from the layout before this view takes its place.
			mLiveVideoRelativeLayout.getmDrawedVideoView().setSelected(false);
			mLiveVideoRelativeLayout.getmDrawedVideoView().postInvalidate();
			mLiveVideoRelativeLayout.setmDrawedVideoView(null);
		}
		drawedSelectedState = true;
		mLiveVideoRelativeLayout.setmDrawedVideoView(this);
		postInvalidate();
		// Broadcasts action "video.control" with this view's three state flags as boolean extras.
		Intent intent = new Intent();
		intent.setAction("video.control");
		intent.putExtra("recordVideoState", recordVideoState);
		intent.putExtra("playVideoState", playVideoState);
		intent.putExtra("playAudioState", playAudioState);
		getContext().sendBroadcast(intent);
		
	}
	
	/**
	 * 交叉
	 */
	public void crossHandle() {
		Log.d(TAG, "crossHandle();" + this);
		// Records this view as the drag target and shows the red border; uncrossHandle clears only
		// the flag, not the layout's drag target.
		mLiveVideoRelativeLayout.setmDragVideoView(this);
		dragSelectedState = true;
		postInvalidate();
	}
	
	/**
	 * 非交叉
	 */
	public void uncrossHandle() {
		dragSelectedState = false;
		postInvalidate();
	}
	
	/**
	 * 获取通道编号
	 * @return
	 */
	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
	
	/**
	 * These overrides read and write the click-selection flag instead of View's own selected
	 * state. setSelected does not redraw, so callers post an invalidate, as pressDownHandle does.
	 */
	@Override
	public boolean isSelected() {
		return drawedSelectedState;
	}

	@Override
	public void setSelected(boolean drawedSelectedState) {
		this.drawedSelectedState = drawedSelectedState;
	}
	
	public void setRecordVideoState(boolean recordVideoState) {
		this.recordVideoState = recordVideoState;
	}
	
	public void setPlayVideoState(boolean playVideoState) {
		this.playVideoState = playVideoState;
	}
	
	public void setPlayAudioState(boolean playAudioState) {
		this.playAudioState = playAudioState;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getOriginalVideoWidth() {
		return originalVideoWidth;
	}
	
	public int getOriginalVideoHeight() {
		return originalVideoHeight;
	}
	
	@Override
	public String toString() {
		return "CH" + channel;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN acts. Returning false leaves the event unconsumed, so the view's own
		// onTouchEvent still runs.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			down();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return false;
	}
	
	/**
	 * 按下
	 */
	public void down() {
		// A view made by the context-only or XML constructors has no layout to tell.
		if (mLiveVideoRelativeLayout != null) {
			mLiveVideoRelativeLayout.setmClickVideoView(this);
		}
	}
	
	public interface OnClickMaxListener {
		public void onClickMax(boolean max, View view);
	}
	
	/**
	 * Unlike the toggle in doubleTapHandle, this setter reports the new state to the registered
	 * listener, if there is one.
	 */
	public void setMax(boolean max) {
		this.max = max;
		if( mOnClicLMaxLisenter != null ) {
			mOnClicLMaxLisenter.onClickMax(max, this);
		}
	}
	
	/**
	 * Changes the level for every LiveVideoView at once.
	 */
	public static void setmCurLevel(int currentLevel) {
		LiveVideoView.mCurLevel = currentLevel;
	}
	
	public void setOnClickMaxClick(OnClickMaxListener listener) {
		this.mOnClicLMaxLisenter = listener;
	}
	
	private boolean isVoiceSource = true;
	
	/**
	 * 音频源
	 * @return
	 */
	public boolean isVoiceSource() {
		return isVoiceSource;
	}
	
	public void setVoiceSource(boolean isVoiceSource) {
		this.isVoiceSource = isVoiceSource;
	}

}

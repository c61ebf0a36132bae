/*
 * Shows a device's live video in an embedded FragmentVideoView and adds mute, snapshot and
 * picture-tuning controls around it. The fragment builds an Account from the application's device
 * fields and listens to the video view's frame-mode and page changes. In single-frame mode an Edit
 * button opens a panel of four seek bars, each 0 to 63, for chroma, luminance, contrast and
 * saturation of the current channel. MyAsyncTask reads and writes those values through
 * IVideoParamsBiz off the UI thread, and each new request cancels the previous task. The
 * open-panel and mute flags are static, so they outlive a recreated fragment until
 * restoreInitState resets them.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.Account;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.FragmentVideoView;
import com.garritix.video.view.IPreviewBiz;
import com.garritix.video.view.IndicatorView;
import com.garritix.video.view.IndicatorViewPager;
import com.garritix.video.view.OnVideoFrameChangedListener;
import com.garritix.video.view.OnVideoPageChangeListener;
import com.garritix.video.view.VideoFrameType;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IVideoParamsBiz;
import com.prirotor.mdvr.direct.biz.VideoParamsImpl;
import com.prirotor.mdvr.direct.common.DeviceMainType;
import com.prirotor.mdvr.direct.common.DeviceSubType;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/**
 * The fragment registers itself for seek-bar, click, frame, page and pager callbacks, so all these
 * events are handled by the switch statements below rather than by separate listener objects.
 */
public class FragmentLivePreview extends Fragment implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener, OnVideoFrameChangedListener,
		OnVideoPageChangeListener, IndicatorViewPager {

	private final static String TAG = "FragmentLivePreview";

	private static final boolean DEBUG = true;

	/**
	 * Starts as multi-frame mode. onDestroy overwrites it with the video view's current mode, and
	 * onCreateView passes it to FragmentVideoView.newInstance, so a view rebuilt on the same
	 * instance reopens in that mode.
	 */
	private int mVideoFrameType = VideoFrameType.GROUP.get();

	/**
	 * The channel whose picture parameters are read or written. The frame and page callbacks
	 * update it, and doInBackground reads it when each task runs.
	 */
	private int mCurrentChannel;

	/** 视频显示Fragment */
	private FragmentVideoView mFragmentVideoView;

	/** 视频声音，图片 */
	private RelativeLayout mPreviewLeftVoiceRelativeLayout, mPreviewLeftPhotoRelativeLayout;
	private ImageView mPreviewLeftVoiceImageView;
	private TextView mPreviewLeftVoiceTextView;

	/** "编辑"及控制面板 */
	private FrameLayout mPreviewControllerFrameLayout;
	private ImageView mColorityImageView, mContrastImageView,
			mSaturationImageView, mLightImageView;
	private LinearLayout mColorityLinearLayout, mContrastLinearLayout,
			mSaturationLinearLayout, mLightLinearLayout;
	private SeekBar mColoritySeekBar, mContrastSeekBar, mSaturationSeekbar,
			mLightSeekBar;
	private TextView mColorityTextView, mContrastTextView,
			mSaturationTextView, mLightTextView;
	private Button mEditBtn;

	/** 加载动画 */
	private View mLoadingView;

	
	// 显示当前处于哪一个画面的indicate
	private IndicatorView mIndicatorView;
	
	private final IVideoParamsBiz videoParamsBiz = new VideoParamsImpl();

	/**
	 * Holds at most one task reference. Every request cancels and replaces the previous task, so a
	 * fast drag leaves only the latest request pending.
	 */
	private MyAsyncTask myAsyncTask;
	/**
	 * The op code placed in params[0] going in and in result[0] coming back, so doInBackground and
	 * onPostExecute know which layout the array has.
	 */
	private static final int GET_VIDEO_PARAM = 0;
	private static final int SET_VIDEO_PARAM = 1;

	/**
	 * EDIT_BTN_HIDE_STATE and EDIT_BTN_SAVE share the value 1, and EDIT_BTN_SHOW_STATE and
	 * EDIT_BTN_DEFAULT share 0. The state field compared against DEFAULT therefore works whichever
	 * of the pair was stored.
	 */
	private static final int EDIT_BTN_SHOW_STATE = 0;
	private static final int EDIT_BTN_HIDE_STATE = 1;
	private static final int EDIT_BTN_SAVE = 1;
	private static final int EDIT_BTN_DEFAULT = 0;
	/** 编辑按钮当前的状态(显示状态) */
	private static volatile int mCurrentEditBtnState = EDIT_BTN_DEFAULT;
	/** 是否需要显示"编辑"按钮 */
	private static int mEditBtnState = EDIT_BTN_HIDE_STATE;
	/** 视频是否静音(默认情况下关闭) */
	private static volatile boolean isMute = false;

	public static FragmentLivePreview newInstance(String param1, String param2) {
		FragmentLivePreview fragment = new FragmentLivePreview();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG)
			Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view lookup below relies on the ids in the device_preview layout. A missing id
		// makes the cast or the following call fail at view creation.
		View v = inflater.inflate(R.layout.device_preview, container, false);
		 mPreviewLeftVoiceRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.preview_left_voice_on_relativeLayout);
		mPreviewLeftVoiceRelativeLayout.setOnClickListener(this); 

		mPreviewLeftPhotoRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.preview_left_photo_relativeLayout);
		mPreviewLeftPhotoRelativeLayout.setOnClickListener(this);

		// The voice row's tag carries the current mute flag, and onClick reads it back to decide
		// which way to toggle.
		mPreviewLeftVoiceRelativeLayout.setTag(isMute);
		mPreviewLeftVoiceImageView = (ImageView) v
				.findViewById(R.id.preview_left_voice_on_imageview);
		mPreviewLeftVoiceTextView = (TextView) v
				.findViewById(R.id.preview_left_voice_textview);
		// The label and icon follow the static isMute flag, so a recreated view still shows the
		// mute state chosen earlier.
		if (!isMute) {
			mPreviewLeftVoiceImageView.setImageDrawable(getResources()
					.getDrawable(R.drawable.preview_left_icon_voice_on_selector));
			mPreviewLeftVoiceTextView.setText(getResources().getString(
					R.string.preview_left_voice_on));
		} else {
			mPreviewLeftVoiceImageView.setImageDrawable(getResources()
					.getDrawable(
							R.drawable.preview_left_icon_voice_off_selector));
			mPreviewLeftVoiceTextView
					.setText(R.string.preview_left_voice_off);
		}

		mPreviewControllerFrameLayout = (FrameLayout) v
				.findViewById(R.id.preview_controller_framelayout);
		mColorityLinearLayout = (LinearLayout) v
				.findViewById(R.id.colority_linearlayout);
		mColoritySeekBar = (SeekBar) v.findViewById(R.id.colority_seekbar);
		mColoritySeekBar.setOnSeekBarChangeListener(this);
		// Each bar is limited to 0..63, and its progress is sent to the device unchanged. For
		// example, a bar dragged to 40 sends 40.
		mColoritySeekBar.setMax(63);
		mColorityTextView = (TextView) v.findViewById(R.id.colority_textview);
		mColorityImageView = (ImageView) v.findViewById(R.id.colority_imageview);

		mContrastLinearLayout = (LinearLayout) v
				.findViewById(R.id.contrast_linearlayout);
		mContrastSeekBar = (SeekBar) v.findViewById(R.id.contrast_seekbar);
		mContrastSeekBar.setOnSeekBarChangeListener(this);
		mContrastSeekBar.setMax(63);
		mContrastTextView = (TextView) v.findViewById(R.id.contrast_textview);
		mContrastImageView = (ImageView) v.findViewById(R.id.contrast_imageview);

		mSaturationLinearLayout = (LinearLayout) v
				.findViewById(R.id.saturation_linearlayout);
		mSaturationSeekbar = (SeekBar) v.findViewById(R.id.saturation_seekbar);
		mSaturationSeekbar.setOnSeekBarChangeListener(this);
		mSaturationSeekbar.setMax(63);
		mSaturationTextView = (TextView) v
				.findViewById(R.id.saturation_textview);
		mSaturationImageView = (ImageView) v
				.findViewById(R.id.saturation_imageview);

		mLightLinearLayout = (LinearLayout) v
				.findViewById(R.id.light_linearlayout);
		mLightSeekBar = (SeekBar) v.findViewById(R.id.light_seekbar);
		mLightSeekBar.setOnSeekBarChangeListener(this);
		mLightSeekBar.setMax(63);
		mLightTextView = (TextView) v.findViewById(R.id.light_textview);
		mLightImageView = (ImageView) v.findViewById(R.id.light_imageview);

		mEditBtn = (Button) v.findViewById(R.id.preview_controller_edit_btn);
		// A tag of EDIT_BTN_DEFAULT means the panel is closed and the button reads "edit". onClick
		// and onResume switch it to EDIT_BTN_SAVE when the panel opens.
		mEditBtn.setTag(EDIT_BTN_DEFAULT);
		mEditBtn.setOnClickListener(this);

		mLoadingView = v.findViewById(R.id.preview_progressBar);
		mIndicatorView = (IndicatorView) v.findViewById(R.id.id_indicator);
		if (DEBUG)
			Log.d(TAG, "onCreateView()" + "  mIndicatorView="+mIndicatorView);

		/* 获取当前设备的账户信息 */
		MyApp app = (MyApp) getActivity().getApplication();
		// The model string from the application becomes the first Account argument, unless the
		// device check below replaces it.
		String debType = app.getDeviceModel();
		// X1设备需要特殊处理
		boolean bX1 = false;
		// Only the listed sub-types of the two X1 main types set the flags. Any other sub-type
		// keeps the model string reported by the application.
		if (app.getDeviceMainType() == DeviceMainType.X1.getValue()) {
			if (app.getDeviceSubType() == DeviceSubType.X1_M.getValue()
					|| app.getDeviceSubType() == DeviceSubType.X1_V2_M1H0401.getValue()) {
				bX1 = true;
			}
		}
		boolean bX1AHD = false;
		if (app.getDeviceMainType() == DeviceMainType.X1_AHD.getValue()) {
			if (app.getDeviceSubType() == DeviceSubType.X1_V2_M1H0401_AHD.getValue()
					|| app.getDeviceSubType() == DeviceSubType.X1_V2_M1SH0401_AHD.getValue()) {
				bX1AHD = true;
			}
		}
		// For those devices a fixed model string is used in place of the reported one.
		if (bX1 || bX1AHD) {
			debType = "04.862";
		}
		if (DEBUG)	Log.d(TAG, "debType="+debType+" channels="+app.getChannel());
		Account account = null;
		// When a record-status entity exists, its rev, res, mt and st fields fill the Account.
		// Otherwise those four and the last argument are all 0.
		if (app.getRecordStatusEntity() != null) {
			account = new Account(debType, app.getUserName(),
					app.getPassword(), app.getIp(), app.getPort(),
					app.getChannel(), "", app.getRecordStatusEntity().getRev(), 
					app.getRecordStatusEntity().getRes(), app.getRecordStatusEntity().getMt(),
						app.getRecordStatusEntity().getSt(), 0);
		} else {
			account = new Account(debType, app.getUserName(),
					app.getPassword(), app.getIp(), app.getPort(),
					app.getChannel(), "",  0 , 0, 0, 0, 0);
		}

		// The saved frame type and channel let the video view reopen at the same layout and page.
		// The three setters route the view's events back into this fragment.
		mFragmentVideoView = FragmentVideoView.newInstance(account,
				mVideoFrameType, mCurrentChannel);
		mFragmentVideoView.setOnVideoFrameChangedListener(this);
		mFragmentVideoView.setIndicatorViewPager(this);
		mFragmentVideoView.setOnVideoPageChangeListener(this);

		// The video view is added as a child fragment inside preview_container. This is why
		// onDetach later touches the child fragment manager.
		getChildFragmentManager().beginTransaction()
				.add(R.id.preview_container, mFragmentVideoView).commit();
		return v;
	}

	@Override
	public void onStart() {
		if (DEBUG)
			Log.d(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		if (DEBUG)
			Log.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (DEBUG)
			Log.d(TAG, "onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG)
			Log.d(TAG, "onResume()");
		
		// The edit controls are restored only in single-frame mode. In group mode the button's
		// visibility is left as onVideoFrameChangedListener set it.
		if(mVideoFrameType ==  VideoFrameType.SINGLE.get()) {
			mEditBtn.setVisibility(View.VISIBLE);
			// The static state shows the panel was open before the pause, so the panel is
			// reopened, gestures on the video are turned off, and the parameters are reloaded for
			// the current channel.
			if (mCurrentEditBtnState == EDIT_BTN_HIDE_STATE) { // 显示"隐藏"按钮，显示控制面板
				mEditBtn.setTag(EDIT_BTN_SAVE);
				mEditBtn.setText(getString(R.string.hide));
				showControlPannel();
				mFragmentVideoView.setGesture(false);
				clearSeekBarValue();
				if (myAsyncTask != null) {
					myAsyncTask.cancel(true);
					myAsyncTask = null;
				}
				myAsyncTask = new MyAsyncTask(true);
				myAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), new Integer[] {GET_VIDEO_PARAM});
				
			} else { // 显示"编辑"按钮，隐藏控制面板
				// The panel was closed, so the button goes back to "edit" and video gestures are
				// enabled again.
				mEditBtn.setTag(EDIT_BTN_DEFAULT);
				mEditBtn.setText(getString(R.string.edit));
				hideControlPannel();
				mFragmentVideoView.setGesture(true);
			}
		}
		
		// Reapplies the static mute flag to every preview stream, because the streams may have
		// been rebuilt while the fragment was away.
		IPreviewBiz[] previewBizArray = mFragmentVideoView.getPreviewBizImplArray();
		for (int i = 0; i < previewBizArray.length; i++) {
			previewBizArray[i].setMute(isMute);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DEBUG)
			Log.d(TAG, "onDestroy()");
		// Saves the video view's mode and the first channel of its page into instance fields.
		// onCreateView reads them if this same instance builds its view again.
		mVideoFrameType = mFragmentVideoView.getmVideoFrameType().get();
		mCurrentChannel = mFragmentVideoView.getFirstChannelOfPage();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets the support Fragment's private mChildFragmentManager field to null after
			// detaching, so the old child manager is no longer held. If the field is absent or
			// inaccessible, the error is rethrown as a RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (DEBUG)
			Log.d(TAG, "onProgressChanged(" + progress + "," + fromUser + ")");
		// 如果数值改变
		if (fromUser) {
			// Only user drags reach this switch. setProgress calls from clearSeekBarValue and
			// onPostExecute pass fromUser false, so loaded values are never written back to the
			// device.
			switch (seekBar.getId()) {
			case R.id.contrast_seekbar: // 对比度
				if (DEBUG)
					Log.d(TAG, "onProgressChanged()" + " 对比度改变");
				mContrastTextView.setText(String.valueOf(progress));
				// Cancels the previous request before starting this one, so the task field always
				// refers to the newest request.
				if (myAsyncTask != null) {
					myAsyncTask.cancel(true);
					myAsyncTask = null;
				}
				// The params layout is {op, chroma, luminance, contrast, saturation, acutance}.
				// Only this bar's slot holds a value and the rest are -1. For example, contrast at
				// 40 gives {1, -1, -1, 40, -1, -1}.
				myAsyncTask = new MyAsyncTask(false);
			    // The contrast write runs on the executor from BaseBiz.getMultiExe. The other
			    // three bars call execute and so use AsyncTask's default executor.
			    myAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), 
						new Integer[] { SET_VIDEO_PARAM, -1, -1, progress, -1, -1 });
				break;
			case R.id.saturation_seekbar: // 饱和度
				if (DEBUG)
					Log.d(TAG, "onProgressChanged()" + " 饱和度改变");
				mSaturationTextView.setText(String.valueOf(progress));
				if (myAsyncTask != null) {
					myAsyncTask.cancel(true);
					myAsyncTask = null;
				}
				myAsyncTask = new MyAsyncTask(false);
				// Saturation goes in slot 4.
				myAsyncTask.execute(new Integer[] { SET_VIDEO_PARAM, -1, -1, -1,
						progress, -1 });
				break;
			case R.id.light_seekbar: // 亮度
				if (DEBUG)
					Log.d(TAG, "onProgressChanged()" + " 亮度改变");
				mLightTextView.setText(String.valueOf(progress));
				if (myAsyncTask != null) {
					myAsyncTask.cancel(true);
					myAsyncTask = null;
				}
				myAsyncTask = new MyAsyncTask(false);
				// Luminance goes in slot 2.
				myAsyncTask.execute(new Integer[] { SET_VIDEO_PARAM, -1,
						progress, -1, -1, -1 });
				break;
			case R.id.colority_seekbar: // 色度
				if (DEBUG)
					Log.d(TAG, "onProgressChanged()" + " 色度改变");
				mColorityTextView.setText(String.valueOf(progress));
				if (myAsyncTask != null) {
					myAsyncTask.cancel(true);
					myAsyncTask = null;
				}
				myAsyncTask = new MyAsyncTask(false);
				// Chroma goes in slot 1.
				myAsyncTask.execute(new Integer[] { SET_VIDEO_PARAM, progress,
						-1, -1, -1, -1 });
				break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (DEBUG)
			Log.d(TAG, "onStartTrackingTouch()");
		// Highlights the row being dragged with the selected background and icon.
		// onStopTrackingTouch restores the defaults.
		switch (seekBar.getId()) {
		case R.id.contrast_seekbar: // 对比度
			mContrastLinearLayout
					.setBackgroundResource(R.drawable.preview_controller_btn_bg_selected);
			mContrastImageView
					.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.preview_controller_contrast_icon_selected));
			break;
		case R.id.saturation_seekbar: // 饱和度
			mSaturationLinearLayout
					.setBackgroundResource(R.drawable.preview_controller_btn_bg_selected);
			mSaturationImageView
					.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.preview_controller_saturation_icon_selected));
			break;
		case R.id.light_seekbar: // 亮度
			mLightLinearLayout
					.setBackgroundResource(R.drawable.preview_controller_btn_bg_selected);
			mLightImageView
					.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.preview_controller_light_icon_selected));
			break;
		case R.id.colority_seekbar: // 色度
			mColorityLinearLayout
					.setBackgroundResource(R.drawable.preview_controller_btn_bg_selected);
			mColorityImageView
					.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.preview_controller_colority_icon_selected));
			break;
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (DEBUG)
			Log.d(TAG, "onStopTrackingTouch()");
		// Puts back the default background and icon for the row whose drag ended.
		switch (seekBar.getId()) {
		case R.id.contrast_seekbar: // 对比度
			mContrastLinearLayout
					.setBackgroundResource(R.drawable.preview_controller_btn_bg_default);
			mContrastImageView
					.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.preview_controller_contrast_icon_default));
			break;
		case R.id.saturation_seekbar: // 饱和度
			mSaturationLinearLayout
					.setBackgroundResource(R.drawable.preview_controller_btn_bg_default);
			mSaturationImageView
					.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.preview_controller_saturation_icon_default));
			break;
		case R.id.light_seekbar: // 亮度
			mLightLinearLayout
					.setBackgroundResource(R.drawable.preview_controller_btn_bg_default);
			mLightImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.preview_controller_light_icon_default));
			break;
		case R.id.colority_seekbar: // 色度
			mColorityLinearLayout
					.setBackgroundResource(R.drawable.preview_controller_btn_bg_default);
			mColorityImageView
					.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.preview_controller_colority_icon_default));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_controller_edit_btn: // 编辑
			// The tag decides the toggle direction: DEFAULT (0) opens the panel and SAVE (1)
			// closes it.
			int state = (Integer) mEditBtn.getTag();
			// 点击了编辑按钮，显示控制面板
			if (state == EDIT_BTN_DEFAULT) { //默认值(未点击)， 变成"隐藏"
				// The state is recorded in the static field as well, so onResume and
				// onVideoPageChangeListener know the panel is open.
				mCurrentEditBtnState = EDIT_BTN_HIDE_STATE;
				mEditBtn.setTag(EDIT_BTN_SAVE);
				mEditBtn.setText(getString(R.string.hide));

				showControlPannel();
				mFragmentVideoView.setGesture(false);

				// The bars are zeroed before loading, so values from the previous channel do not
				// show while the request runs.
				clearSeekBarValue();
				if (myAsyncTask != null) {
					myAsyncTask.cancel(true);
					myAsyncTask = null;
				}
				myAsyncTask = new MyAsyncTask(true);
				myAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), new Integer[] {GET_VIDEO_PARAM});
				
				
			} else { // 则恢复"编辑"
				mCurrentEditBtnState = EDIT_BTN_DEFAULT;
				mEditBtn.setTag(EDIT_BTN_DEFAULT);
				mEditBtn.setText(getString(R.string.edit));

				hideControlPannel();
				mFragmentVideoView.setGesture(true);
			}
			break;
		case R.id.preview_left_photo_relativeLayout: // 拍照
			// The snapshot dialog is shown through the child fragment manager, using TAG as its
			// fragment tag.
			FragmentSnapshotDialog fragmentSnapshotDialog = new FragmentSnapshotDialog();
			fragmentSnapshotDialog.show(this.getChildFragmentManager(), TAG);
			break;
		case R.id.preview_left_voice_on_relativeLayout: // 声音设置
			// Despite its name, this local holds the mute flag stored in the tag. False means
			// sound is currently on.
			boolean isOn = (Boolean) mPreviewLeftVoiceRelativeLayout.getTag();

			// Sound was on, so the row switches to muted. The new flag is stored in the tag and
			// pushed to every preview stream.
			if (!isOn) {
				isMute = true;
				mPreviewLeftVoiceImageView
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.preview_left_icon_voice_off_selector));
				mPreviewLeftVoiceTextView.setText(getResources().getString(
						R.string.preview_left_voice_off));
				mPreviewLeftVoiceRelativeLayout.setTag(isMute);
				IPreviewBiz[] previewBizArray = mFragmentVideoView.getPreviewBizImplArray();
				for (int i = 0; i < previewBizArray.length; i++) {
					previewBizArray[i].setMute(isMute);
				}
			} else {
				// Sound was muted, so the row switches back to sound on and every preview stream
				// is unmuted.
				isMute = false;
				mPreviewLeftVoiceImageView
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.preview_left_icon_voice_on_selector));
				mPreviewLeftVoiceTextView.setText(getResources().getString(
						R.string.preview_left_voice_on));
				mPreviewLeftVoiceRelativeLayout.setTag(isMute);
				IPreviewBiz[] previewBizArray = mFragmentVideoView.getPreviewBizImplArray();
				for (int i = 0; i < previewBizArray.length; i++) {
					previewBizArray[i].setMute(isMute);
				}
			}
			break;
		}
	}

	/** 隐藏编辑按钮 */
	public void hideEditView() {
		// Hides the button and records the hidden state in the static mEditBtnState.
		mEditBtn.setVisibility(View.GONE);
		mEditBtnState = EDIT_BTN_HIDE_STATE;
	}

	/** 显示编辑按钮 */
	public void showEditView() {
		mEditBtn.setVisibility(View.VISIBLE);
		mEditBtnState = EDIT_BTN_SHOW_STATE;
	}

	/** 隐藏控制面板 */
	public void hideControlPannel() {
		// Closing the panel only hides it. The bar values stay until clearSeekBarValue or the next
		// load replaces them.
		mPreviewControllerFrameLayout.setVisibility(View.GONE);
	}

	/** 显示控制面板 */
	public void showControlPannel() {
		mPreviewControllerFrameLayout.setVisibility(View.VISIBLE);
	}

	/** 显示指示的loding动画 */
	public void showLoadingView() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/** 隐藏指示的loding动画 */
	public void hideLoadingView() {
		mLoadingView.setVisibility(View.GONE);
	}

	@Override
	public void onVideoFrameChangedListener(int channel,
			VideoFrameType videoFrameType) {
		// 需要更新当前通道channel
		mCurrentChannel = channel;

		// Hidden on every frame change. setIndicatorViewPager makes it visible again when the
		// video view supplies a pager.
		mIndicatorView.setVisibility(View.GONE);
		
		// Only single-frame mode offers editing, since the parameters apply to one channel. Group
		// mode hides the button.
		if (videoFrameType == VideoFrameType.SINGLE) { // 进入单画面模式
			showEditView();
		} else if (videoFrameType == VideoFrameType.GROUP) { // 进入多画面模式
			hideEditView();
		}
	}

	@Override
	public void onVideoPageChangeListener(VideoFrameType frameType, int channel) {
		if (DEBUG)
			Log.d(TAG, "onVideoPageChangeListener(" + frameType + "," + channel
					+ ")");
		mCurrentChannel = channel;
		// In group mode the parameters are neither read nor shown, so only the channel is
		// recorded.
		if (frameType == VideoFrameType.GROUP) { // 多画面模式不需要获取画面参数
			return;
		}
		// 编辑时候需要清空画面数值
		if (mCurrentEditBtnState != EDIT_BTN_DEFAULT) {
			// Runs only while the panel is open. It reloads the bars for the channel of the new
			// page.
			clearSeekBarValue();
			if (myAsyncTask != null) {
				myAsyncTask.cancel(true);
				myAsyncTask = null;
			}
			myAsyncTask = new MyAsyncTask(true);
			myAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), new Integer[] {GET_VIDEO_PARAM});
		}
	}

	/** 清空seekbar数值 */
	public void clearSeekBarValue() {
		// These setProgress calls report fromUser false, so clearing does not send zeros to the
		// device.
		mColoritySeekBar.setProgress(0);
		mColorityTextView.setText(String.valueOf(0));

		mLightSeekBar.setProgress(0);
		mLightTextView.setText(String.valueOf(0));

		mContrastSeekBar.setProgress(0);
		mContrastTextView.setText(String.valueOf(0));

		mSaturationSeekbar.setProgress(0);
		mSaturationTextView.setText(String.valueOf(0));
	}

	@Override
	public void onAttach(Activity activity) {
		if (DEBUG)
			Log.d(TAG, "onAttach()");
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		if (DEBUG) Log.d(TAG, "onDestroyView()");
		super.onDestroyView();
	}
 

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DEBUG) Log.d(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Resets the static edit and mute flags to their defaults. Without this call a newly created
	 * fragment inherits the previous panel and mute state.
	 */
	public static void restoreInitState() {
		mCurrentEditBtnState = EDIT_BTN_DEFAULT;
		mEditBtnState = EDIT_BTN_HIDE_STATE;
		isMute = false;
	}
	
	/**
	 * Runs one parameter request per instance. params[0] selects a read (GET_VIDEO_PARAM) or a
	 * write (SET_VIDEO_PARAM), and the loading flag decides whether the spinner is shown.
	 */
	private class MyAsyncTask extends AsyncTask<Integer, Void, Integer[]> {
		private boolean mIsLoading;

		public MyAsyncTask(boolean isLoding) {
			mIsLoading = isLoding;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only reads pass true for the loading flag, so writes from dragging never show the
			// spinner.
			if (mIsLoading) {
				showLoadingView();
			}
		}

		@Override
		protected void onPostExecute(Integer[] result) {
			if (DEBUG)
				Log.d(TAG, "onPostExecute(" + Arrays.asList(result) + ")");
			super.onPostExecute(result);
			// The spinner is hidden before the null check, so it also goes away when
			// doInBackground returned nothing.
			if (mIsLoading) {
				hideLoadingView();
			}

			// doInBackground returns null only for an unknown op code.
			if (result == null)
				return;

			int type = result[0];
			// Only read results update the UI. A write result, {SET_VIDEO_PARAM, status}, only
			// ends the task.
			if (type == GET_VIDEO_PARAM) {
				int chroma = result[1];
				int luminance = result[2];
				int contrast = result[3];
				int saturation = result[4];
				int acutance = result[5];
				mColoritySeekBar.setProgress(chroma);
				mColorityTextView.setText(String.valueOf(chroma));

				mLightSeekBar.setProgress(luminance);
				mLightTextView.setText(String.valueOf(luminance));

				mContrastSeekBar.setProgress(contrast);
				mContrastTextView.setText(String.valueOf(contrast));

				mSaturationSeekbar.setProgress(saturation);
				mSaturationTextView.setText(String.valueOf(saturation));
			}
		}

		@Override
		protected Integer[] doInBackground(Integer... params) {
			if (DEBUG)
				Log.d(TAG, "doInBackground(" + Arrays.asList(params) + ")"
						+ " mCurrentChannel=" + mCurrentChannel);
			int type = params[0];
			if (type == GET_VIDEO_PARAM) {
				// The result has seven slots: {op, chroma, luminance, contrast, saturation,
				// acutance, result}. onPostExecute reads slots 1 to 5 by these positions.
				Integer[] result = new Integer[7];
				Map<String, Integer> data = videoParamsBiz.getParams(mCurrentChannel);
				result[0] = GET_VIDEO_PARAM;
				result[1] = data.get("chroma");// 色度
				result[2] = data.get("luminance'");// 亮度
				result[3] = data.get("contrast");// 对比度
				result[4] = data.get("saturation");// 饱和度
				result[5] = data.get("acutance");// 锐度
				result[6] = data.get("result");
				return result;
			} else if (type == SET_VIDEO_PARAM) {
				int chroma = params[1]; // 色度
				int luminance = params[2]; // 亮度
				int contrast = params[3]; // 对比度
				int saturation = params[4]; // 饱和度
				int acutance = params[5]; // 锐度
				// setParams takes luminance first and chroma last, which differs from the params
				// order. Changing either order means updating both places.
				int result = videoParamsBiz.setParams(mCurrentChannel, luminance,
						contrast, saturation, acutance, chroma);
				return new Integer[] { SET_VIDEO_PARAM, result };
			}
			return null;
		}
	}
	
	/***************************************IndicatorViewPager****************************************/
	@Override
	public void setIndicatorViewPager(ViewPager mViewPager) {
		if (DEBUG) Log.d(TAG, "setIndicatorViewPager()");
		// The indicator is made visible and bound to the video view's pager here. The page
		// callbacks below then keep it in step.
		mIndicatorView.setVisibility(View.VISIBLE);
		mIndicatorView.setViewPager(mViewPager);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Forwards the scroll state to the indicator unchanged, and the next two callbacks forward
		// their events the same way.
		mIndicatorView.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		mIndicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mIndicatorView.onPageSelected(position);
	}
	
}

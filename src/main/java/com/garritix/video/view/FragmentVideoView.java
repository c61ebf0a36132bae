/*
 * Hosts the live preview of a multi-channel device account, showing either one channel at a time
 * or a grid page of channels, and drives one preview object per channel. onCreate reads the
 * account from the arguments, then picks and commits a single or group pager child fragment. It
 * starts every channel's preview on the BaseBiz.executeSingle executor and pauses the channels
 * that are off the visible page. Page, frame-type and focus callbacks from the pagers redo that
 * selection: channels on the visible page switch to a stream, the rest pause, and the call is then
 * forwarded to the listeners set on this fragment. Decoded frames go back to the current pager,
 * audio is played for one chosen channel, and session errors swap a channel's picture for a
 * placeholder.
 */
package com.garritix.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dvr.avstream.AudioTrackInterface;
import com.dvr.avstream.RealPlayInterface;
import com.dvr.net.AccInfo;
import com.dvr.net.AccelInfo;
import com.dvr.net.IOInfo;
import com.dvr.net.IRegisterIOTCListener;
import com.dvr.net.OBDInfo;
import com.dvr.net.PBInfo;
import com.dvr.net.PluseInfo;
import com.dvr.net.PunchCardInfo;
import com.dvr.net.SensorInfo;
import com.dvr.net.SimpleGPSInfo;
import com.dvr.net.StateInfo;
import com.dvr.net.X6Info;
import com.google.gson.Gson;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.prirotor.videopreview.equipment.BaseFragmentgGroupViewPager;
import com.prirotor.videopreview.equipment.FragmentgGroupViewPager_04_862;

import java.nio.ByteBuffer;

public class FragmentVideoView extends Fragment implements VideoView.OnVideoFrameFocusListener,
		OnVideoFrameChangedListener, RealPlayInterface, AudioTrackInterface, OnVideoPageChangeListener,
		IRegisterIOTCListener, IndicatorViewPager, View.OnClickListener, VideoViewPager.VideoPagerGestureListener {

	/**
	 * Bundle keys written by newInstance and read back in onCreate; the account travels as a
	 * Parcelable.
	 */
	public static final String ACCOUNT = "account";
	private static final String CURRENT_CHANNEL = "currentChannel";
	private static final String VIDEO_FRAME_TYPE = "videoFrameType";
	/**
	 * Gates only the lifecycle log lines; the other Log calls in this class run regardless of it.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "FragmentVideoView";
	/**
	 * Outer listeners; this fragment handles page and frame-type changes itself first, then passes
	 * the same arguments on if a listener is set.
	 */
	private OnVideoPageChangeListener onVideoPageChangeListener;
	private OnVideoFrameChangedListener onVideoFrameChangedListener;
	private Account mAccount;
	/**
	 * Tracks whether the audio panel is shown; it changes only in the show and hide animations'
	 * end callbacks, and onGesture and onDestroy read it to skip starting an animation for the
	 * state already reached.
	 */
	private int mShowMode = View.GONE;
	private Animation mHideAnimation;
	private Animation mShowAnimation;
	/**
	 * Six audio rows; each row's tag holds a Boolean checked flag that onClick reads and
	 * unCheckAll resets to false.
	 */
	private LinearLayout mAudio1LinearLayout;
	private LinearLayout mAudio2LinearLayout;
	private LinearLayout mAudio3LinearLayout;
	private LinearLayout mAudio4LinearLayout;
	private LinearLayout mAudio5LinearLayout;
	private LinearLayout mAudio6LinearLayout;
	private ImageView mAudio1ImageView;
	private ImageView mAudio2ImageView;
	private ImageView mAudio3ImageView;
	private ImageView mAudio4ImageView;
	private ImageView mAudio5ImageView;
	private ImageView mAudio6ImageView;
	private TextView mAudio1TextView;
	private TextView mAudio2TextView;
	private TextView mAudio3TextView;
	private TextView mAudio4TextView;
	private TextView mAudio5TextView;
	private TextView mAudio6TextView;

	/**
	 * -1 while no audio row is checked, otherwise the absolute channel number mChannels + row
	 * index; with mChannels 2, row 1 is channel 2 and row 6 is channel 7.
	 */
	private int mCheckAudioChannel = -1;
	/**
	 * Replaced from the arguments in onCreate and by onVideoFrameChangedListener; it chooses which
	 * pager receives frames, refreshes and alarm status.
	 */
	private VideoFrameType mVideoFrameType = VideoFrameType.GROUP;

	/**
	 * Video channel count from the account, forced to 2 for audio devices; it sizes
	 * previewBizImplArray and bounds every per-channel loop and range check.
	 */
	private int mChannels = 0;
	/**
	 * The video channel whose audio is written out while no audio row is checked, and whose frame
	 * gets highlighted in group mode.
	 */
	private int mFocusChannel = 0;
	/**
	 * In group mode the first channel of the visible page, a multiple of the page size (4, or 6
	 * for device type "04.862"); in single mode the channel being shown.
	 */
	private int mFirstChannelOfPage;

	/**
	 * Placeholder pictures and their raw RGB_565 pixel bytes, prepared once in onCreate and
	 * written into BitmapCache by receiveSessionInfo.
	 */
	private Bitmap mUnableBitmap;
	private byte[] mUnableBitmapBuff;
	private Bitmap mNoDeviceBitmap;
	private byte[] mNoDeviceBitmapBuff;

	private RelativeLayout mAudioChannelRelativeLayout;
	private FragmentSingleViewPager mSingleViewPager;
	private BaseFragmentgGroupViewPager mGroupViewPager;
	private FragmentTransaction mFragmentTransaction;
	private FragmentManager mFragmentManager;
	/**
	 * Receiver for indicator and page-scroll callbacks; it stays null until
	 * setIndicatorViewPager(IndicatorViewPager) is called, and every forwarding method checks it
	 * first.
	 */
	private IndicatorViewPager mIndicatorViewPager;

	/**
	 * Bound to the thread that builds the fragment; setmFocusChannel uses it to delay the frame
	 * highlight.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Half the display width in pixels, handed to whichever pager is created; a 1080-pixel-wide
	 * display gives 540.
	 */
	private int mUnableScreenX;

	/**
	 * Indexed by video channel; the audio array is indexed by audio row, and its preview objects
	 * carry channel numbers offset by mChannels.
	 */
	private IPreviewBiz[] previewBizImplArray;
	private IPreviewBiz[] audioPreviewBizImplArray;

	/**
	 * Record and alarm status, seeded from the account and replaced by SENDRECORDSTATUS
	 * parameters; each new pager and each update pushes all four values to the pager.
	 */
	private int revMainStatus;
	private int revSubStatus;
	private int revMainType;
	private int revSubType;

	/**
	 * onCreate compares videoFrameType against VideoFrameType.SINGLE.get(), and any other value
	 * selects group mode.
	 */
	public static FragmentVideoView newInstance(Account account, int videoFrameType, int currentChannel) {
		FragmentVideoView fragment = new FragmentVideoView();
		Bundle args = new Bundle();
		args.putParcelable(ACCOUNT, account);
		args.putInt(CURRENT_CHANNEL, currentChannel);
		args.putInt(VIDEO_FRAME_TYPE, videoFrameType);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Set when the account reports getAudioChannel() == 1; it enables the audio panel, the six
	 * extra preview objects and the audio-row routing.
	 */
	private boolean isAudioDev = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Log.d(TAG, "onCreate()");
		
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			Bundle args = getArguments();
			mAccount = args.getParcelable(ACCOUNT);
			revMainStatus = mAccount.getRevMainStatus();
			revSubStatus = mAccount.getRevSubStatus();
			revMainType = mAccount.getRevMainType();
			revSubType = mAccount.getRevSubType();
			
			int videoFrameType = args.getInt(VIDEO_FRAME_TYPE);
			// Single mode keeps the given channel as is, while group mode rounds it down to its
			// page start: with 4 per page, channel 5 becomes 4, and with 6 per page it becomes 0.
			if (videoFrameType == VideoFrameType.SINGLE.get()) {
				mVideoFrameType = VideoFrameType.SINGLE;
				mFirstChannelOfPage = args.getInt(CURRENT_CHANNEL);
			} else {
				mVideoFrameType = VideoFrameType.GROUP;
				// setFirstChannelOfPage reads mAccount, so it must run after the account has been
				// taken from the arguments.
				setFirstChannelOfPage(args.getInt(CURRENT_CHANNEL));
			}
			
			// The initial focus is the page start rather than the channel passed in; channel 5 in
			// a 4-per-page grid starts with focus on channel 4.
			mFocusChannel = mFirstChannelOfPage;
			
			mChannels = mAccount.getChannel();

			// Audio devices show two video channels plus six audio channels
			if (mAccount.getAudioChannel() == 1) {
				isAudioDev = true;
				mChannels = 2;
			}

			Log.v(TAG, mAccount.getUsername() + ","
					+ mAccount.getIp() + ","
					+ mAccount.getPort() + ","
					+ mAccount.getChannel() + mAccount.getRevMainStatus() + ","
					+ mAccount.getRevSubStatus() + mAccount.getRevMainType() + ","
					+ mAccount.getRevSubType());
				
		}

		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// Deprecated Display.getWidth() gives the width in pixels; integer division halves it.
		mUnableScreenX = wm.getDefaultDisplay().getWidth() / 2;
		Log.d(TAG, "screenX=" + wm.getDefaultDisplay().getWidth() + " mUnableScreenX=" + mUnableScreenX);

		mFragmentManager = getChildFragmentManager();

		// Pagers are only built on a fresh start; after a state restore both pager fields stay
		// null, so the null checks in frame, refresh and alarm routing skip them until
		// onVideoFrameChangedListener builds a new one.
		if (savedInstanceState == null) {
			if (mVideoFrameType == VideoFrameType.SINGLE) {
				// The parent, listeners and alarm status are handed to the pager before the
				// transaction commits.
				mSingleViewPager = FragmentSingleViewPager.newInstance(
						mChannels, mFirstChannelOfPage);
				mSingleViewPager.setmParentFragment(this);
				mSingleViewPager.setOnVideoPageChangeListener(this, mUnableScreenX);
				mSingleViewPager.setIndicatorViewPager(this);
				mSingleViewPager.setVideoPagerGestureListener(this);
				mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.container, mSingleViewPager);
				mFragmentTransaction.commit();
			} else if (mVideoFrameType == VideoFrameType.GROUP) {
				
				// Group pager arguments are the page count ceil(channels / per page), the start
				// page floor(first / per page), and the channel count of the partial last page or
				// -1 when all pages are full; 10 channels at 4 per page give 3 pages and 2 on the
				// last, 8 give 2 pages and -1, and 10 at 6 per page give 2 pages and 4 on the
				// last.
				if ("04.862".equals(mAccount.getDevType())) {
					Log.d(TAG, "FragmentgGroupViewPager_04_862");
					mGroupViewPager = FragmentgGroupViewPager_04_862
							.newInstance((int) Math.ceil(mChannels * 1.0f
									/ 6.0f), (int) Math.floor(mFirstChannelOfPage
									* 1.0f / 6.0f), mChannels % 6 == 0 ? -1 : mChannels % 6);
				} else {
					Log.d(TAG, "FragmentgGroupViewPager");
					mGroupViewPager = FragmentgGroupViewPager
							.newInstance((int) Math.ceil(mChannels * 1.0f
									/ 4.0f), (int) Math.floor(mFirstChannelOfPage
									* 1.0f / 4.0f), mChannels % 4 == 0 ? -1 : mChannels % 4);
				}
				mGroupViewPager.setmParentFragment(this);
				mGroupViewPager.setOnVideoPageChangeListener(this);
				mGroupViewPager.setIndicatorViewPager(this);
				mGroupViewPager.setVideoPagerGestureListener(this, mUnableScreenX);
				mGroupViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.container, mGroupViewPager);
				mFragmentTransaction.commit();

			}
		}
		
		// Schedules the frame highlight for the initial focus; it runs 100 ms later, after the
		// pager transaction has been committed.
		setmFocusChannel(mFirstChannelOfPage);
		
		// Each placeholder is decoded, then copied into a mutable RGB_565 bitmap so the buffer
		// holds 2 bytes per pixel; for example, 100 by 100 pixels give 20000 bytes.
		mUnableBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.preview_video_no_ch_icon);
		mUnableBitmap = mUnableBitmap.copy(Bitmap.Config.RGB_565, true);
		ByteBuffer buffer = ByteBuffer.allocate(mUnableBitmap.getByteCount());
		mUnableBitmap.copyPixelsToBuffer(buffer);
		buffer.flip();
		// array() returns the whole backing array of getByteCount() bytes, whatever the buffer's
		// position or limit.
		mUnableBitmapBuff = buffer.array();

		mNoDeviceBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_device);
		mNoDeviceBitmap = mNoDeviceBitmap.copy(Bitmap.Config.RGB_565, true);
		buffer = ByteBuffer.allocate(mNoDeviceBitmap.getByteCount());
		mNoDeviceBitmap.copyPixelsToBuffer(buffer);
		buffer.flip();
		mNoDeviceBitmapBuff = buffer.array();
		
		// Routes the receive* callbacks below to this fragment; onDestroy unregisters it first.
		PreviewBizImpl.registerIOTCListener(this);

		Log.d(TAG, "mFirstChannelOfPage=" + mFirstChannelOfPage);

		// One preview object per video channel, in group mode on PHONE_STREAM_TYPE and in single
		// mode on MAIN_STREAM_TYPE. Each start is queued on BaseBiz.executeSingle. Channels that
		// are off the visible page are started and then paused in the same task, and later page
		// changes call switchStream on them.
		previewBizImplArray = new PreviewBizImpl[mChannels];
		for (int index = 0; index < mChannels; index++) {
			if (mVideoFrameType == VideoFrameType.GROUP) {
				final IPreviewBiz previewBiz = new PreviewBizImpl(index,
						StreamType.PHONE_STREAM_TYPE,
						FragmentVideoView.this, FragmentVideoView.this, PreviewBizImpl.sampleRateInHz_8);
				previewBizImplArray[index] = previewBiz;			
				if("04.862".equals(mAccount.getDevType())) {
					// The visible range is the page start plus the page size; with the page
					// starting at 6 and 6 per page, channels 6 to 11 play.
					if ((index >= mFirstChannelOfPage && index < mFirstChannelOfPage + 6)) {						
						BaseBiz.executeSingle(new Runnable() {
							@Override
							public void run() {
								previewBiz.playVideo();
							}
						});
					} else {
						BaseBiz.executeSingle(new Runnable() {
							@Override
							public void run() {
								previewBiz.playVideo();
								previewBiz.pause();
							}
						});
					}
				} else {
					if ((index >= mFirstChannelOfPage && index < mFirstChannelOfPage + 4)
							) {		
						BaseBiz.executeSingle(new Runnable() {
							@Override
							public void run() {
								previewBiz.playVideo();
							}
						});
					} else {
						BaseBiz.executeSingle(new Runnable() {
							@Override
							public void run() {
								previewBiz.playVideo();
								previewBiz.pause();
							}
						});
					}
				}
			} else if (mVideoFrameType == VideoFrameType.SINGLE) {
				final IPreviewBiz previewBiz = new PreviewBizImpl(index,
						StreamType.MAIN_STREAM_TYPE,
						FragmentVideoView.this, FragmentVideoView.this, PreviewBizImpl.sampleRateInHz_8);
				previewBizImplArray[index] = previewBiz;
				// In single mode only the shown channel keeps playing; all others are started and
				// paused.
				if (index == mFirstChannelOfPage) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.playVideo();
						}
					});
				} else {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.playVideo();
							previewBiz.pause();
						}
					});
				}
			}
		}
		
		// The six audio preview objects use channel numbers mChannels to mChannels + 5 (2 to 7
		// here) and the sampleRateInHz_44 rate instead of sampleRateInHz_8; all stay paused until
		// a row is checked.
		if (isAudioDev) {
			audioPreviewBizImplArray = new PreviewBizImpl[6];
			for (int index = 0; index < 6; index++) {
				final IPreviewBiz previewBiz = new PreviewBizImpl(index + mChannels,
						StreamType.MAIN_STREAM_TYPE, FragmentVideoView.this,
						FragmentVideoView.this, PreviewBizImpl.sampleRateInHz_44);
				audioPreviewBizImplArray[index] = previewBiz;
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						previewBiz.playVideo();
						previewBiz.pause();
					}
				});
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onCreateView()");
		// The audio panel starts hidden; only audio devices build its animations and rows, so the
		// audio view fields stay null otherwise.
		View view = inflater.inflate(R.layout.main_activity, container, false);
		mAudioChannelRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.audio_channel_relativelayout);
		mAudioChannelRelativeLayout.setVisibility(View.GONE);
		
		if (isAudioDev) {
			// The show animation scales height from 0 to full over 500 ms. The hide animation is
			// started once with a 10 ms duration to collapse the panel right away, then set to 500
			// ms for later hides.
			mShowAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
			mShowAnimation.setDuration(500);
			mHideAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
			mHideAnimation.setDuration(10);
			mAudioChannelRelativeLayout.startAnimation(mHideAnimation);
			mHideAnimation.setDuration(500);
			// Must come after both animations exist, since initAnimation attaches listeners to
			// them.
			initPopuWindow(view);
		}
		
		return view;
	}

	/**
	 * Binds the six audio rows, makes this fragment their click handler and marks every row
	 * unchecked.
	 */
	public void initPopuWindow(View view) {
		mAudio1LinearLayout = (LinearLayout) view
				.findViewById(R.id.audio_1_linearlayout);
		mAudio1LinearLayout.setOnClickListener(this);
		mAudio1LinearLayout.setTag(Boolean.valueOf(false));
		mAudio2LinearLayout = (LinearLayout) view
				.findViewById(R.id.audio_2_linearlayout);
		mAudio2LinearLayout.setOnClickListener(this);
		mAudio2LinearLayout.setTag(Boolean.valueOf(false));
		mAudio3LinearLayout = (LinearLayout) view
				.findViewById(R.id.audio_3_linearlayout);
		mAudio3LinearLayout.setOnClickListener(this);
		mAudio3LinearLayout.setTag(Boolean.valueOf(false));
		mAudio4LinearLayout = (LinearLayout) view
				.findViewById(R.id.audio_4_linearlayout);
		mAudio4LinearLayout.setOnClickListener(this);
		mAudio4LinearLayout.setTag(Boolean.valueOf(false));
		mAudio5LinearLayout = (LinearLayout) view
				.findViewById(R.id.audio_5_linearlayout);
		mAudio5LinearLayout.setOnClickListener(this);
		mAudio5LinearLayout.setTag(Boolean.valueOf(false));
		mAudio6LinearLayout = (LinearLayout) view
				.findViewById(R.id.audio_6_linearlayout);
		mAudio6LinearLayout.setOnClickListener(this);
		mAudio6LinearLayout.setTag(Boolean.valueOf(false));
		
		mAudio1ImageView = (ImageView) view
				.findViewById(R.id.audio_1_imageview);
		mAudio2ImageView = (ImageView) view
				.findViewById(R.id.audio_2_imageview);
		mAudio3ImageView = (ImageView) view
				.findViewById(R.id.audio_3_imageview);
		mAudio4ImageView = (ImageView) view
				.findViewById(R.id.audio_4_imageview);
		mAudio5ImageView = (ImageView) view
				.findViewById(R.id.audio_5_imageview);
		mAudio6ImageView = (ImageView) view
				.findViewById(R.id.audio_6_imageview);
		mAudio1TextView = (TextView) view
				.findViewById(R.id.audio_1_textview);
		mAudio2TextView = (TextView) view
				.findViewById(R.id.audio_2_textview);
		mAudio3TextView = (TextView) view
				.findViewById(R.id.audio_3_textview);
		mAudio4TextView = (TextView) view
				.findViewById(R.id.audio_4_textview);
		mAudio5TextView = (TextView) view
				.findViewById(R.id.audio_5_textview);
		mAudio6TextView = (TextView) view
				.findViewById(R.id.audio_6_textview);
		initAnimation();
	}

	/**
	 * The panel's visibility and mShowMode change only when an animation ends, not when it starts.
	 */
	public void initAnimation() {
		mShowAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAudioChannelRelativeLayout.setVisibility(View.VISIBLE);
				mShowMode = View.VISIBLE;
			}
		});

		mHideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAudioChannelRelativeLayout.setVisibility(View.GONE);
				mShowMode = View.GONE;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onAttach()");
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onResume()");
		super.onResume();
	}

	/**
	 * The clicked row's flag is read before unCheckAll clears every row. Clicking an unchecked row
	 * checks only that row, and clicking the checked row leaves none checked with
	 * mCheckAudioChannel at -1. With mChannels 2, checking row 3 sets channel 4.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		boolean isChecked = (Boolean) v.getTag();
		unCheckAll();
		if (!isChecked) {
			if (id == R.id.audio_1_linearlayout) {
				mCheckAudioChannel = mChannels;
				mAudio1LinearLayout.setTag(Boolean.valueOf(true));
				mAudio1ImageView.setSelected(true);
				mAudio1TextView.setSelected(true);
			} else if (id == R.id.audio_2_linearlayout) {
				mCheckAudioChannel = mChannels + 1;
				mAudio2LinearLayout.setTag(Boolean.valueOf(true));
				mAudio2ImageView.setSelected(true);
				mAudio2TextView.setSelected(true);
			} else if (id == R.id.audio_3_linearlayout) {
				mCheckAudioChannel = mChannels + 2;
				mAudio3LinearLayout.setTag(Boolean.valueOf(true));
				mAudio3ImageView.setSelected(true);
				mAudio3TextView.setSelected(true);
			} else if (id == R.id.audio_4_linearlayout) {
				mCheckAudioChannel = mChannels + 3;
				mAudio4LinearLayout.setTag(Boolean.valueOf(true));
				mAudio4ImageView.setSelected(true);
				mAudio4TextView.setSelected(true);
			} else if (id == R.id.audio_5_linearlayout) {
				mCheckAudioChannel = mChannels + 4;
				mAudio5LinearLayout.setTag(Boolean.valueOf(true));
				mAudio5ImageView.setSelected(true);
				mAudio5TextView.setSelected(true);
			} else if (id == R.id.audio_6_linearlayout) {
				mCheckAudioChannel = mChannels + 5;
				mAudio6LinearLayout.setTag(Boolean.valueOf(true));
				mAudio6ImageView.setSelected(true);
				mAudio6TextView.setSelected(true);
			}
		} else {
			mCheckAudioChannel = -1;
		}
		// Applies the new choice to the audio preview objects whether a row was checked or
		// unchecked.
		resetAudioPlay();
	}

	/**
	 * Clears every row's flag and selected look, so at most one row is ever checked.
	 */
	private void unCheckAll() {
		mAudio1LinearLayout.setTag(Boolean.valueOf(false));
		mAudio2LinearLayout.setTag(Boolean.valueOf(false));
		mAudio3LinearLayout.setTag(Boolean.valueOf(false));
		mAudio4LinearLayout.setTag(Boolean.valueOf(false));
		mAudio5LinearLayout.setTag(Boolean.valueOf(false));
		mAudio6LinearLayout.setTag(Boolean.valueOf(false));
		mAudio1ImageView.setSelected(false);
		mAudio2ImageView.setSelected(false);
		mAudio3ImageView.setSelected(false);
		mAudio4ImageView.setSelected(false);
		mAudio5ImageView.setSelected(false);
		mAudio6ImageView.setSelected(false);
		mAudio1TextView.setSelected(false);
		mAudio2TextView.setSelected(false);
		mAudio3TextView.setSelected(false);
		mAudio4TextView.setSelected(false);
		mAudio5TextView.setSelected(false);
		mAudio6TextView.setSelected(false);
	}

	/**
	 * The checked row's preview object switches to MAIN_STREAM_TYPE and every other one pauses, so
	 * with -1 all six pause. It relies on audioPreviewBizImplArray, which onCreate builds only for
	 * audio devices, the only case where rows are clickable.
	 */
	private void resetAudioPlay() {
		for (int index = 0; index < 6; index++) {
			final IPreviewBiz previewBiz = audioPreviewBizImplArray[index];
			if (mCheckAudioChannel == mChannels + index) {
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE);
					}
				});
			} else {
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						previewBiz.pause();
					}
				});
			}
		}
	}

	@Override
	public void onGesture(int onGestureType) {
		Log.d(TAG, "onGesture(" + onGestureType + ")");

		if (isAudioDev) {
			if (onGestureType == VideoViewPager.GESTURE_DOWN) {
				if (mShowMode != View.VISIBLE) {
					mAudioChannelRelativeLayout.startAnimation(mShowAnimation);
				}
			} else if (onGestureType == VideoViewPager.GESTURE_UP) {
				if (mShowMode != View.GONE) {
					mAudioChannelRelativeLayout.startAnimation(mHideAnimation);
				}
			}
		}


	}

	@Override
	public void onPause() {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onPause()");
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (DEBUG)
			Log.d(TAG,
					"channel=" + (mFirstChannelOfPage + 1)
							+ " onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onDetach()");
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onDestroy()");
		super.onDestroy();
		PreviewBizImpl.unregisterIOTCListener(this);
		for (int index = 0; index < previewBizImplArray.length; index++) {
			final IPreviewBiz previewBiz = previewBizImplArray[index];
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					previewBiz.stopVideo();
				}
			});
		}

		if (isAudioDev) {
			if (mShowMode != View.GONE) {
				mAudioChannelRelativeLayout.startAnimation(mHideAnimation);
			}
			for (int index = 0; index < audioPreviewBizImplArray.length; index++) {
				final IPreviewBiz previewBiz = audioPreviewBizImplArray[index];
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						previewBiz.stopVideo();
					}
				});
			}
			audioPreviewBizImplArray = null;
		}

		mSingleViewPager = null;
		mGroupViewPager = null;
		previewBizImplArray = null;
		mFragmentTransaction = null;
		mFragmentManager = null;
	}

	/**
	 * The page start is recomputed by rounding channel down to the page size, a new pager replaces
	 * the current child, and the preview objects are re-selected for the new mode. Switching to
	 * group with channel 6 at 4 per page gives page start 4, so channels 4 to 7 switch to
	 * PHONE_STREAM_TYPE and the rest pause.
	 */
	@Override
	public void onVideoFrameChangedListener(int channel,
			VideoFrameType videoFrameType) {
		Log.d(TAG, "onVideoFrameChangedListener(" + channel + ","
				+ videoFrameType + ")");

		mVideoFrameType = videoFrameType;
		if ("04.862".equals(mAccount.getDevType())) {
			mFirstChannelOfPage = (int) (Math.floor(channel * 1.0f / 6.0f)) * 6;
		} else {
			mFirstChannelOfPage = (int) (Math.floor(channel * 1.0f / 4.0f)) * 4;
		}
		Log.d(TAG, "onVideoFrameChangedListener() mFirstChannelOfPage=" + mFirstChannelOfPage);
		if (mVideoFrameType == VideoFrameType.SINGLE) {
			mSingleViewPager = FragmentSingleViewPager.newInstance(mChannels,
					channel);
			mSingleViewPager.setmParentFragment(this);
			mSingleViewPager.setOnVideoPageChangeListener(this, mUnableScreenX);
			mSingleViewPager.setIndicatorViewPager(this);
			mSingleViewPager.setVideoPagerGestureListener(this);
			mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.container, mSingleViewPager);
			mFragmentTransaction.commit();
		} else if (mVideoFrameType == VideoFrameType.GROUP) {
			if ("04.862".equals(mAccount.getDevType())) {
				mGroupViewPager = FragmentgGroupViewPager_04_862.newInstance(
						(int) Math.ceil(mChannels * 1.0f / 6.0f),
						(int) Math.floor(channel * 1.0f / 6.0f), mChannels % 6 == 0 ? -1 : mChannels % 6);
			} else {
				mGroupViewPager = FragmentgGroupViewPager.newInstance(
						(int) Math.ceil(mChannels * 1.0f / 4.0f),
						(int) Math.floor(channel * 1.0f / 4.0f), mChannels % 4 == 0 ? -1 : mChannels % 4);
			}
			mGroupViewPager.setmParentFragment(this);
			mGroupViewPager.setOnVideoPageChangeListener(this);
			mGroupViewPager.setIndicatorViewPager(this);
			mGroupViewPager.setVideoPagerGestureListener(this, mUnableScreenX);
			mGroupViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.container, mGroupViewPager);
			mFragmentTransaction.commit();
		}

		for (int index = 0; index < mChannels; index++) {
			if (mVideoFrameType == VideoFrameType.GROUP) {
				final IPreviewBiz previewBiz = previewBizImplArray[index];
				if("04.862".equals(mAccount.getDevType())) {
					if ((index >= mFirstChannelOfPage && index < mFirstChannelOfPage + 6)) {						
						BaseBiz.executeSingle(new Runnable() {
							@Override
							public void run() {
								previewBiz.switchStream(StreamType.PHONE_STREAM_TYPE);
							}
						});
					} else {
						BaseBiz.executeSingle(new Runnable() {
							@Override
							public void run() {
								previewBiz.pause();
							}
						});
					}
				} else {
					if ((index >= mFirstChannelOfPage && index < mFirstChannelOfPage + 4)
							) {		
						BaseBiz.executeSingle(new Runnable() {
							@Override
							public void run() {
								previewBiz.switchStream(StreamType.PHONE_STREAM_TYPE);
							}
						});
					} else {
						BaseBiz.executeSingle(new Runnable() {
							@Override
							public void run() {
								previewBiz.pause();
							}
						});
					}
				}
			} else if (mVideoFrameType == VideoFrameType.SINGLE) {
				final IPreviewBiz previewBiz = previewBizImplArray[index];
				// In single mode the selection uses channel itself, not the rounded page start.
				if (index == channel) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE);
						}
					});
				} else {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.pause();
						}
					});
				}
			}
		}

		if (onVideoFrameChangedListener != null) {
			onVideoFrameChangedListener.onVideoFrameChangedListener(channel,
					videoFrameType);
		}
		// Focus moves to the exact channel, not the page start, and this happens after the outer
		// listener has been called.
		setmFocusChannel(channel);
	}

	@Override
	public void InputAudioData(int nChannel, byte[] mAudioBuffer, int nLen) {
		// While an audio channel is checked, only its own data is played and the audio of video
		// channels is dropped. Otherwise only the focused video channel is played.
		// Read once: onDestroy may null the arrays on the main thread meanwhile.
		IPreviewBiz[] audioPreviews = audioPreviewBizImplArray;
		IPreviewBiz[] previews = previewBizImplArray;
		if (mCheckAudioChannel != -1) {
			// Audio channels are numbered from mChannels on
			int audioIndex = nChannel - mChannels;
			// With mChannels 2, data on channel 5 maps to row index 3 and is played only if row 4
			// is the checked one.
			if (audioPreviews != null && audioIndex >= 0
					&& audioIndex < audioPreviews.length
					&& audioPreviews[audioIndex] != null) {
				if (nChannel == mCheckAudioChannel) {
					audioPreviews[audioIndex].writeVoiceData(
							mAudioBuffer, nLen);
				}
			}
		} else {

			Log.v("FragmentVideoView", "nChannel =" + nChannel);
			Log.v("FragmentVideoView",  "nLen =" + nLen);
			// The upper bound check nChannel + 1 <= mChannels keeps audio-channel data out of the
			// video array.
			if ((nChannel + 1 <= mChannels) && previews != null
					&& previews[nChannel] != null) {
				if (nChannel == mFocusChannel) {
					previews[nChannel].writeVoiceData(mAudioBuffer, nLen);
				}
			}
		}
	}

	/**
	 * Frames for channels outside 0 to mChannels - 1, audio channels included, are dropped. The
	 * rest are queued for whichever pager matches the frame type, and both the pager and the frame
	 * type are read when the task runs, so a pager swapped in meanwhile receives the frame.
	 */
	@Override
	public void RealPlayRGBFrame(final int nChannel, final byte[] data,
			final int width, final int height) {
		if (nChannel >= 0 && nChannel < mChannels) {
			if (mVideoFrameType == VideoFrameType.SINGLE) {
				
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {

						if (mSingleViewPager != null) {
							mSingleViewPager.RealPlayRGBFrame(nChannel, data, width, height);
						}					
						
					}
				});
				
			} else if (mVideoFrameType == VideoFrameType.GROUP) {

				
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {

						if (mGroupViewPager != null) {
							mGroupViewPager.RealPlayRGBFrame(nChannel, data, width, height);
						}					
					}
				});
				
			}
		}
	}

	public void setOnVideoFrameChangedListener(
			OnVideoFrameChangedListener onVideoFrameChangedListener) {
		this.onVideoFrameChangedListener = onVideoFrameChangedListener;
	}

	public void setIndicatorViewPager(IndicatorViewPager mIndicatorViewPager) {
		this.mIndicatorViewPager = mIndicatorViewPager;
	}

	/**
	 * Only the single pager takes this setting; in group mode the call does nothing.
	 */
	public void setGesture(boolean isGesture) {
		if (mSingleViewPager != null) {
			mSingleViewPager.setGesture(isGesture);
		}
	}

	/**
	 * Returns the live array itself; it is null after onDestroy.
	 */
	public IPreviewBiz[] getPreviewBizImplArray() {
		return previewBizImplArray;
	}

	public void setOnVideoPageChangeListener(
			OnVideoPageChangeListener onVideoPageChangeListener) {
		this.onVideoPageChangeListener = onVideoPageChangeListener;
	}

	public VideoFrameType getmVideoFrameType() {
		return mVideoFrameType;
	}

	public int getFirstChannelOfPage() {
		return mFirstChannelOfPage;
	}

	public int getmFocusChannel() {
		return mFocusChannel;
	}

	/**
	 * Rounds down to a page multiple, 4 per page or 6 for device type "04.862"; channel 7 gives 4
	 * or 6. It reads mAccount, so the account must already be set.
	 */
	public void setFirstChannelOfPage(int channel) {
		if ("04.862".equals(mAccount.getDevType())) {
			mFirstChannelOfPage = (int) Math.floor(channel * 1.0f / 6.0f) * 6;
		} else {
			mFirstChannelOfPage = (int) Math.floor(channel * 1.0f / 4.0f) * 4;
		}
	}

	/**
	 * currentChannel is taken as the page start without rounding and also becomes the focus. The
	 * selection loop uses the stored mVideoFrameType, while the videoFrameType argument is only
	 * logged and forwarded.
	 */
	@Override
	public void onVideoPageChangeListener(VideoFrameType videoFrameType,
			int currentChannel) {
		Log.d(TAG, "onVideoPageChangeListener(" + videoFrameType + ","
				+ currentChannel + ")");

		mFirstChannelOfPage = currentChannel;
		setmFocusChannel(currentChannel);

		for (int index = 0; index < mChannels; index++) {
			if (mVideoFrameType == VideoFrameType.GROUP) {
				final IPreviewBiz previewBiz = previewBizImplArray[index];
				if("04.862".equals(mAccount.getDevType())) {
					if ((index >= mFirstChannelOfPage && index < mFirstChannelOfPage + 6)) {
						BaseBiz.executeSingle(new Runnable() {
							@Override
							public void run() {
								previewBiz.switchStream(StreamType.PHONE_STREAM_TYPE);
							}
						});
					} else {
						BaseBiz.executeSingle(new Runnable() {
							@Override
							public void run() {
								previewBiz.pause();
							}
						});
					}
				} else {
					if ((index >= mFirstChannelOfPage && index < mFirstChannelOfPage + 4)
							) {
						BaseBiz.executeSingle(new Runnable() {
							@Override
							public void run() {
								previewBiz.switchStream(StreamType.PHONE_STREAM_TYPE);
							}
						});
					} else {
						BaseBiz.executeSingle(new Runnable() {
							@Override
							public void run() {
								previewBiz.pause();
							}
						});
					}
				}
			} else if (mVideoFrameType == VideoFrameType.SINGLE) {
				final IPreviewBiz previewBiz = previewBizImplArray[index];
				if (index == mFirstChannelOfPage) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE);
						}
					});
				} else {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.pause();
						}
					});
				}
			}
		}

		if (onVideoPageChangeListener != null) {
			onVideoPageChangeListener.onVideoPageChangeListener(videoFrameType,
					currentChannel);
		}
	}

	/**
	 * Focus changes only for a channel inside the current page range; any other channel is
	 * ignored.
	 */
	@Override
	public void onVideoFrameFocusListener(int channel) {
		Log.v("FragmentVideoView", "onVideoFrameFocusListener(" + channel + ")");
		Log.v("FragmentVideoView", "onVideoFrameFocusListener mFirstChannelOfPage =" + mFirstChannelOfPage);
		
		if("04.862".equals(mAccount.getDevType())) {
			if ((channel >= mFirstChannelOfPage && channel < mFirstChannelOfPage + 6)) {
				setmFocusChannel(channel);
			}
		} else {
			if ((channel >= mFirstChannelOfPage
					&& channel < mFirstChannelOfPage + 4) ) {
				setmFocusChannel(channel);
			}
		}
	}

	/**
	 * The field is stored at once, so audio routing follows the new focus immediately, while the
	 * highlight is redrawn 100 ms later on mHandler. The parameter shadows the field, so the
	 * delayed task compares each channel with the value passed in and loops over the mChannels
	 * value of the moment of the call.
	 */
	public void setmFocusChannel(final int mFocusChannel) {
		Log.d(TAG, "setmFocusChannel(" + mFocusChannel + ")");
		this.mFocusChannel = mFocusChannel;
		final int ch = mChannels;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int index = 0; index < ch; index++) {
					if (index == mFocusChannel) {
						setCheckedChannelFrameColor(index);
					} else {
						restoreCheckedChannelFrameColor(index);
					}
				}
			}
		}, 100);
		Log.d(TAG, "setmFocusChannel(void)");
	}

	/**
	 * Effective only in group mode with a pager present; single mode has no frame highlight here.
	 */
	public void setCheckedChannelFrameColor(int channel) {
		if (mVideoFrameType == VideoFrameType.GROUP && mGroupViewPager != null) {
			mGroupViewPager.setCheckedChannelFrameColor(channel);
		}
	}

	public void restoreCheckedChannelFrameColor(int channel) {
		if (mVideoFrameType == VideoFrameType.GROUP && mGroupViewPager != null) {
			mGroupViewPager.restoreCheckedChannelFrameColor(channel);
		}
	}

	/**
	 * Only error codes 28 and 82 are acted on. The placeholder goes into BitmapCache for any
	 * nChannel, but a pager refresh is queued only for video channels. Every call returns 0.
	 */
	@Override
	public int receiveSessionInfo(final int nChannel, final int errorCode,
			String errorCause) {
		Log.d(TAG, "receiveSessionInfo(" + nChannel + "," + errorCode + "," + errorCause
				+ ")");
		// Error 28 shows the no-channel image, error 82 the no-device image
		if (errorCode == 28 || errorCode == 82) {
			if (errorCode == 28) {
				BitmapCache.wirteBitmap(nChannel, new VideoView.LittleBitmap(
						mUnableBitmapBuff, mUnableBitmap.getWidth(),
						mUnableBitmap.getHeight()));
			} else if (errorCode == 82) {
				BitmapCache.wirteBitmap(nChannel, new VideoView.LittleBitmap(
						mNoDeviceBitmapBuff, mNoDeviceBitmap.getWidth(),
						mNoDeviceBitmap.getHeight()));
			}
			if (nChannel >= 0 && nChannel < mChannels) {
				if (mVideoFrameType == VideoFrameType.SINGLE) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {

							if (mSingleViewPager != null) {
								mSingleViewPager.onChannelUIRefresh(nChannel);
							}

						}
					});
				} else if (mVideoFrameType == VideoFrameType.GROUP) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {

							if (mGroupViewPager != null) {
								mGroupViewPager.onChannelUIRefresh(nChannel);
							}
						}
					});
				}
			}
		}
		return 0;
	}

	/**
	 * Not used by this fragment; it only returns 0.
	 */
	@Override
	public int receiveHearbeatInfo(int arg0) {
		return 0;
	}

	@Override
	public int receiveEventStatusInfo(int arg0, int arg1, int arg2) {
		return 0;
	}

	@Override
	public int receivePlaybackInfo(String arg0, int arg1, String arg2) {
		return 0;
	}

	@Override
	public int receiveFrameData(int arg0, int arg1, int arg2, int arg3,
			int arg4, long arg5) {
		return 0;
	}

	/**
	 * Only the SENDRECORDSTATUS parameter is acted on; its JSON value is parsed with Gson into a
	 * RecordStatusEntity, whose four fields replace the stored status and are pushed to the pager.
	 * Every other name is only logged.
	 */
	@Override
	public int receiveParameter(String name, String value) {
		Log.d(TAG, "arg0=" + name + "\narg1=" + value);
		if (name.compareTo("SENDRECORDSTATUS") == 0) {// 录像报警状态信息变化

			Gson gson = new Gson();
			RecordStatusEntity mRecordStatusEntity = gson.fromJson(value, RecordStatusEntity.class);
			this.revMainStatus = mRecordStatusEntity.getRev();
			this.revSubStatus = mRecordStatusEntity.getRes();
			this.revMainType = mRecordStatusEntity.getMt();
			this.revSubType = mRecordStatusEntity.getSt();
			setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType);
			Log.d("receiveParameter","revMainStatus=" + revMainStatus + " revSubStatus="+ revSubStatus
					+ " revMainType=" + revMainType + " revSubType=" + revSubType);
		}
		return 0;
	}

	/**
	 * Queues the status for whichever pager matches the current frame type; the null check runs
	 * inside the task, so nothing happens once the pager is gone.
	 */
	public void setRevAlarmStatus(final int revMainStatus, final int revSubStatus, final int revMainType, final int revSubType) {
		if (mVideoFrameType == VideoFrameType.SINGLE) {
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {

					if (mSingleViewPager != null) {
						mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
					}
				}
			});

		} else if (mVideoFrameType == VideoFrameType.GROUP) {
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {

					if (mGroupViewPager != null) {
						mGroupViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
					}
				}
			});

		}
		
	}
	/**
	 * Like the other receive callbacks below, it ignores its input and returns 0.
	 */
	@Override
	public int receiveTransData(byte[] arg0, int arg1) {
		return 0;
	}

	@Override
	public int receiveIOStatusInfo(IOInfo[] arg0, AccInfo arg1, PluseInfo arg2) {
		return 0;
	}

	@Override
	public int receiveOBDInfo(OBDInfo arg0) {
		return 0;
	}

	@Override
	public int receiveGPSInfo(SimpleGPSInfo arg0) {
		return 0;
	}

	@Override
	public int receiveX6Info(X6Info arg0) {
		return 0;
	}

	@Override
	public int receiveAccelerateInfo(AccelInfo arg0) {
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo arg0) {
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo arg0) {
		return 0;
	}

	@Override
	public int receivePunchCardInfo(PunchCardInfo arg0) {
		return 0;
	}

	@Override
	public int receiveSensorInfo(SensorInfo arg0) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAccelFrame(int arg0, BlackBoxAccelFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int arg0, BlackBoxAlarmFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxGpsFrame(int arg0, BlackBoxGpsFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int arg0, BlackBoxStateFrame[] arg1) {
		return 0;
	}

	/**
	 * Called back by the pagers, which receive this fragment as their indicator; the ViewPager is
	 * passed to the outer receiver stored by the IndicatorViewPager overload, if one is set.
	 */
	@Override
	public void setIndicatorViewPager(ViewPager mViewPager) {
		Log.d(TAG, "setIndicatorViewPager()");
		if (mIndicatorViewPager != null) {
			mIndicatorViewPager.setIndicatorViewPager(mViewPager);
		}
	}

	/**
	 * The three page callbacks are passed unchanged to the outer receiver when one is set, and are
	 * dropped otherwise.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		if (mIndicatorViewPager != null) {
			mIndicatorViewPager.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mIndicatorViewPager != null) {
			mIndicatorViewPager.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}

	}

	@Override
	public void onPageSelected(int position) {
		if (mIndicatorViewPager != null) {
			mIndicatorViewPager.onPageSelected(position);
		}
	}


}

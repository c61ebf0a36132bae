/*
 * Plays back one recorded channel from a device and lets the user control it: the fragment builds
 * a video view, a time seek bar and a control panel, sends play, pause, stop, seek, speed,
 * single-frame and sound requests to an IPlaybackVideoBiz, and reports each change to its
 * PlaybackPreviewActivity. Most playback commands are queued through BaseBiz.executeSingle off the
 * UI thread, and view changes are posted back to the views or to a Handler. Decoded frames and
 * audio arrive through MultiplayCallback and InputAudioData, which draw the frame, move the seek
 * bar and time label, and pass sound to the same biz. Times are held as seconds since midnight of
 * the recording day, and the seek bar maps them onto 0 to 10000 relative to the end time. A
 * Timer-driven counter hides the seek bar and control panel after a few idle seconds, and user
 * actions restart that counter through clearCount.
 */
package com.prirotor.mdvr.direct.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dvr.avstream.AudioTrackInterface;
import com.dvr.net.MultiplaybackInterface;
import com.herocms.mdvr.direct.R;
import com.garritix.seekbar.RXZSeekBar;
import com.garritix.seekbar.RXZSeekBar.OnSeekBarChangeListener;
import com.garritix.timeline.FragmentTimestampDialog;
import com.garritix.timeline.FragmentTimestampDialog.onCancelListener;
import com.garritix.timeline.FragmentTimestampDialog.onOkListener;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.VideoView;
import com.garritix.video.view.VideoView.LittleBitmap;
import com.garritix.video.view.VideoView.OnVideoFrameDoubleTapListener;
import com.prirotor.mdvr.direct.PlaybackPreviewActivity;
import com.prirotor.mdvr.direct.biz.IPlaybackVideoBiz;
import com.prirotor.mdvr.direct.biz.PlaybackVideoImpl;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.util.PlaybackBitmapCache;
import com.prirotor.mdvr.direct.util.VideoTimeRangeManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Implements the frame, audio and double-tap callbacks itself, so play passes this same instance
 * to the biz as both frame receiver and audio receiver.
 */
public class FragmentPlaybackPreview extends Fragment implements OnClickListener,
		MultiplaybackInterface, AudioTrackInterface,
		OnVideoFrameDoubleTapListener {

	private static final String TAG = "FragmentPlaybackPreview";

	/**
	 * Gates the Log.d tracing throughout; the Log.v calls ignore it.
	 */
	private static boolean DEBUG = true;

	private VideoView mPlaybackVideobackVideview;
	private LinearLayout mPlaybackVideobackSeekbarLayout;
	private RXZSeekBar mSeekBar;
	private RelativeLayout mPlaybackVideobackContainer;
	private LinearLayout mPlaybackVideobackControlLayout;
	private TextView mPlaybackVideoPlayTimeTextView, mPlaybackVideoTotalTimeTextView;
	private TextView mPlaybackVideoFastReverseTextView, mPlaybackVideoStopTextView;
	private TextView mPlaybackVideoFastForwardTextView, mPlaybackSlwoPlayTextView;
	private TextView mPlaybackFrameTextView, mPlaybackVideoSoundTextView;
	private TextView mPlaybackVideoPlayTextView;
	private RelativeLayout mPlaybackVideoStopLayout, mPlaybackVideoPlayLayout;
	private RelativeLayout mPlaybackVideoSoundLayout;
	private View mLoadingView;

	/**
	 * Created in onCreate and cancelled in onDestroy; the auto-hide task from resetTimer is the
	 * only thing scheduled on it.
	 */
	private Timer mTimer;
	private TimerTask mTimeTask;
	/**
	 * Idle counter for auto-hide: clearCount sets it to 1 and each timer tick adds one. It is
	 * volatile because the Timer thread and the UI thread both touch it.
	 */
	private volatile long count = 1;
	/**
	 * Changed together by resetTimer and its timer task to track whether the seek bar and panel
	 * are shown; they flip when an animation starts, not when it ends.
	 */
	private volatile boolean isControlVisible, isSeekBarVisible;
	/**
	 * The tick that finds count at this value hides the panels. Starting from 1, that is the fifth
	 * tick after a reset, so between four and five seconds after the last clearCount.
	 */
	private final int interval = 5;// s, 检查退出时间间隔
	private final int period = 1 * 1000;// 1 second
	/**
	 * The first tick runs at once, so right after resetTimer it sees count 1.
	 */
	private final int delay = 0;

	/**
	 * Seconds since midnight of the start and end times. mEndSeconds is the divisor for every
	 * progress value and the limit past which frames are not drawn.
	 */
	private int mStartSeconds, mEndSeconds;
	/**
	 * Parsed from mStartTime and mEndTime; mStartDate also supplies the yyyyMMdd day used in seek
	 * strings and the reported start time.
	 */
	private Date mStartDate, mEndDate;
	/**
	 * Stays -1 until set by newInstance, the arguments or saved state.
	 */
	private int mChannel = -1;
	private int mStreamType = -1;
	private final int PAUSE_STATE = 0;
	private final int PLAY_STATE = 1;
	/**
	 * Drives what the play button shows and does: PLAY_STATE means playing, so a tap pauses;
	 * PAUSE_STATE means a tap resumes.
	 */
	private volatile int mCurrentPlayState = PLAY_STATE;
	/**
	 * mSeekSeconds is the seek target, rewritten on every progress change and clamped by seekDone;
	 * mCurrentSeconds is the time of the last accepted frame. Both are read on the frame callback
	 * thread.
	 */
	private volatile int mSeekSeconds, mCurrentSeconds;
	/**
	 * While true, MultiplayCallback drops frames, and a tap on the play button restarts through
	 * play instead of unpausing.
	 */
	private volatile boolean mIsStop = false;
	private volatile boolean direction = true;// true: 前进播放，false：后退播放
	/**
	 * Set when a seek lands at or past the end time; InputAudioData drops audio while it is set.
	 */
	private volatile boolean isPlaybackEnd = false;

	/**
	 * Full scale of the seek bar. Progress is seconds * 10000 / mEndSeconds; e.g. 36000 s
	 * (10:00:00) against an end of 43200 s (12:00:00) gives 8333.
	 */
	private final int SEEKBAR_PROGRESS__MAX = 10000;

	private Animation mSeekBarInAnimation, mSeekBarOutAnimation;
	private Animation mControlInAnimation, mControlOutAnimation;
	/**
	 * Parses the fourteen-digit year-to-second start and end strings.
	 */
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat mDateTimestampFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat mTimestampFormat = new SimpleDateFormat(
			"HH:mm:ss");
	/**
	 * Supplies the recording day for seek targets and the reported start time. Every use locks on
	 * this object, since SimpleDateFormat keeps internal state and setTimestampAndProgress runs on
	 * both the UI thread and the frame thread.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyyMMdd");
	/**
	 * Created lazily by play and kept across stops and restarts; while it is null, the biz calls
	 * made by the other controls are skipped.
	 */
	private IPlaybackVideoBiz playbackVideoBiz;
	/**
	 * Initial sound and pause settings, taken from the arguments or saved state and replaced by
	 * play; mIsVoice also follows the sound button.
	 */
	private boolean mIsVoice = true;
	private boolean mIsPause = false;
	/**
	 * While true, MultiplayCallback ignores frames, so incoming frames do not move the thumb under
	 * a drag or while the time dialog is open. Set on touch start and by showTimeDialog; cleared
	 * by seekDone or by cancelling the dialog.
	 */
	private volatile boolean isTouchSeekBar = false;

	/**
	 * Bound to the thread that constructs the fragment; stop and play post their view updates
	 * through it.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The most recently queued seek. MultiplayCallback waits on it and treats a result of 0 as a
	 * finished seek whose first frame needs checking; onDestroy cancels it.
	 */
	private FutureTask<Integer> seekTask;

	/**
	 * Puts every setting in the arguments bundle, which onCreate reads back; the channel is also
	 * set directly so it holds a value before onCreate. Times are fourteen-digit yyyyMMddHHmmss
	 * strings.
	 */
	public static FragmentPlaybackPreview newInstance(int channel,
			int streamType,
			String startTime, String endTime,
			boolean isVoice, boolean isPause, boolean isStop) {
		FragmentPlaybackPreview f = new FragmentPlaybackPreview();

		f.setmChannel(channel);
		Bundle args = new Bundle();
		args.putInt("currentChannel", channel);
		args.putInt("streamType", streamType);
		args.putString("startTime", startTime);
		args.putString("endTime", endTime);
		args.putBoolean("voiceStatus", isVoice);
		args.putBoolean("pause", isPause);
		args.putBoolean("isStop", isStop);
		f.setArguments(args);

		return f;
	}

	/**
	 * Public no-argument constructor, which the framework needs to recreate the fragment; settings
	 * then come from the arguments.
	 */
	public FragmentPlaybackPreview() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (DEBUG) Log.d(TAG, "onCreateView()");
		// Saved state overrides the values onCreate read from the arguments. It also carries the
		// play state, and its start time is the last position reported, so a recreated view starts
		// from there.
		if (savedInstanceState != null) {
			mChannel = savedInstanceState.getInt("currentChannel");
			mStreamType = savedInstanceState.getInt("streamType");
			mStartTime = savedInstanceState.getString("startTime");
			mEndTime = savedInstanceState.getString("endTime");
			mIsStop = savedInstanceState.getBoolean("isStop");
			mCurrentPlayState = savedInstanceState.getInt("playState");
			mIsVoice = savedInstanceState.getBoolean("voiceStatus");
			mIsPause = savedInstanceState.getBoolean("pause");
			mIsStop = savedInstanceState.getBoolean("isStop");
		}

		// Converts both times to seconds since midnight, e.g. 01:02:03 gives 3600 + 120 + 3 =
		// 3723; the seek target and current time both begin at the start. If parsing fails, the
		// dates and seconds keep their earlier values.
		try {
			mStartDate = mDateTimestampFormat.parse(mStartTime);
			mEndDate = mDateTimestampFormat.parse(mEndTime);
			mStartSeconds = mStartDate.getHours() * 60 * 60 + mStartDate.getMinutes() * 60
					+ mStartDate.getSeconds();
			mSeekSeconds = mStartSeconds;
			mCurrentSeconds = mStartSeconds;
			mEndSeconds = mEndDate.getHours() * 60 * 60 + mEndDate.getMinutes() * 60
					+ mEndDate.getSeconds();
			if(DEBUG) Log.d(TAG, "startDate="+mStartDate+",endDate="+mEndDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		View v = inflater.inflate(R.layout.device_playback_video, container,
				false);

		mPlaybackVideobackVideview = (VideoView) v
				.findViewById(R.id.playback_video_back_videview);
		// Single taps on the video reach onClick and toggle the panels; double taps come back
		// through onVideoFrameDoubleTapListener.
		mPlaybackVideobackVideview.setOnClickListener(this);
		mPlaybackVideobackVideview.setGesture(true);
		mPlaybackVideobackVideview.setShowPlaySpeed(true);
		mPlaybackVideobackVideview.setmChannel(mChannel);
		mPlaybackVideobackVideview.setVideoFrameDoubleTapListener(this);
		mPlaybackVideobackVideview.setZoom(false);

		// 播放位置seek
		mPlaybackVideobackSeekbarLayout = (LinearLayout) v
				.findViewById(R.id.playback_video_back_seekbar_layout);
		mSeekBar = (RXZSeekBar) v.findViewById(R.id.playback_video_seekbar);
		// Places the thumb at the start time on the 0..10000 scale.
		int progress = (int) (1.0f * mStartSeconds * SEEKBAR_PROGRESS__MAX / mEndSeconds);
		mSeekBar.setProgress(progress);
		mSeekBar.setMax(SEEKBAR_PROGRESS__MAX);
		// While dragging, the seek bar only records the target; the seek itself is issued once,
		// when the finger lifts.
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(RXZSeekBar seekBar) {
				if (DEBUG) Log.d(TAG, "onStopTrackingTouch()");
				// Seeks from the last accepted frame's time to the last dragged target.
				seekDone(mSeekSeconds, mCurrentSeconds);
			}

			@Override
			public void onStartTrackingTouch(RXZSeekBar seekBar) {
				if (DEBUG) Log.d(TAG, "onStartTrackingTouch()");
				// Holding frame updates keeps MultiplayCallback from moving the thumb during the
				// drag.
				isTouchSeekBar = true;
				clearCount();
			}

			@Override
			public void onProgressChanged(RXZSeekBar seekBar, int progress,
					boolean fromUser) {
				if (DEBUG) Log.d(TAG, "onProgressChanged(" + progress + "," + fromUser + ")");

				// Converts progress back to seconds, e.g. 8333 against an end of 43200 gives
				// 35998, so a round trip can lose a second or two to truncation.
				mSeekSeconds = (int) (1.0f * progress * mEndSeconds / SEEKBAR_PROGRESS__MAX);
				// Only user drags update the label and reported start time and restart the idle
				// count here.
				if (fromUser) {
					setTimestampAndProgress(mSeekSeconds, progress);
					clearCount();
				}

				if (DEBUG) Log.d(TAG, "onProgressChanged(void)");
			}
		});
		// Hands the seek bar the time ranges that VideoTimeRangeManager holds for this channel.
		mSeekBar.setTimeRange(VideoTimeRangeManager.newInstance().get()
				.get(mChannel));

		v.findViewById(R.id.playback_video_back_imageview).setOnClickListener(
				this);

		// 回放控制面板
		mPlaybackVideobackControlLayout = (LinearLayout) v
				.findViewById(R.id.playback_video_back_control_layout);

		v.findViewById(R.id.playback_video_play_time_layout)
				.setOnClickListener(this);
		mPlaybackVideoPlayTimeTextView = (TextView) v
				.findViewById(R.id.playback_video_play_time_textview);
		mPlaybackVideoPlayTimeTextView.setText(mTimestampFormat
				.format(mStartDate));
		mPlaybackVideoTotalTimeTextView = (TextView)v.findViewById(R.id.playback_video_total_time_textview);
		mPlaybackVideoTotalTimeTextView.setText(mTimestampFormat
				.format(mEndDate));

		mPlaybackVideoStopLayout = (RelativeLayout) v
				.findViewById(R.id.playback_video_stop_relativelayout);
		mPlaybackVideoStopLayout.setOnClickListener(this);
		mPlaybackVideoStopTextView = (TextView) v
				.findViewById(R.id.playback_video_stop_textview);
		v.findViewById(R.id.playback_video_fast_reverse_relativelayout)
				.setOnClickListener(this);
		mPlaybackVideoFastReverseTextView = (TextView) v
				.findViewById(R.id.playback_video_fast_reverse_textview);

		mPlaybackVideoPlayLayout = (RelativeLayout) v
				.findViewById(R.id.playback_video_play_relativelayout);
		mPlaybackVideoPlayLayout.setOnClickListener(this);
		mPlaybackVideoPlayTextView = (TextView) v
				.findViewById(R.id.playback_video_play_textview);

		v.findViewById(R.id.playback_video_fast_forward_relativelayout)
				.setOnClickListener(this);
		mPlaybackVideoFastForwardTextView = (TextView) v
				.findViewById(R.id.playback_video_fast_forward_textview);

		v.findViewById(R.id.playback_video_slow_play_relativelayout)
				.setOnClickListener(this);
		mPlaybackSlwoPlayTextView = (TextView) v
				.findViewById(R.id.playback_video_slow_play_textview);
		v.findViewById(R.id.playback_video_frame_relativelayout)
				.setOnClickListener(this);
		mPlaybackFrameTextView = (TextView) v
				.findViewById(R.id.playback_video_frame_textview);

		mPlaybackVideoSoundLayout = (RelativeLayout) v
				.findViewById(R.id.playback_video_sound_relativelayout);
		mPlaybackVideoSoundLayout.setOnClickListener(this);
		mPlaybackVideoSoundTextView = (TextView) v
				.findViewById(R.id.playback_video_sound_textview);

		// A paused start puts the video view in its stopped state instead of waiting for frames.
		if (mIsPause) {
			mCurrentPlayState = PAUSE_STATE;
			mPlaybackVideobackVideview
					.setmCurrentState(VideoView.STOP);
		} else {
			mCurrentPlayState = PLAY_STATE;
		}

		// The button shows play when stopped or paused and pause while playing.
		if (mIsStop) {
			mPlaybackVideoPlayLayout
					.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
			mPlaybackVideoPlayTextView
					.setText(com.garritix.timeline.R.string.play);
		} else {
			if (!mIsPause) {
				mPlaybackVideoPlayLayout
						.setBackgroundResource(R.drawable.playback_video_pause_icon_selector);
				mPlaybackVideoPlayTextView.setText(R.string.pause);
			} else {
				mPlaybackVideoPlayLayout
						.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
				mPlaybackVideoPlayTextView
						.setText(com.garritix.timeline.R.string.play);
			}
		}

		if (!mIsVoice) {
			mPlaybackVideoSoundLayout
					.setBackgroundResource(R.drawable.playback_video_stopsound_icon_selector);
			mPlaybackVideoSoundTextView
					.setText(R.string.preview_left_voice_off);
		} else {
			mPlaybackVideoSoundLayout
					.setBackgroundResource(R.drawable.playback_video_playsound_icon_selector);
			mPlaybackVideoSoundTextView.setText(R.string.preview_left_voice_on);
		}

		mLoadingView = v.findViewById(R.id.playback_preview_progressBar);

		// The animations must exist before resetTimer, which starts them.
		initAnimation();

		// Shows both panels and starts the auto-hide countdown from 1.
		clearCount();
		resetTimer();

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG) Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Each instance gets its own Timer.
		mTimer = new Timer();

		// If the channel key is missing, the channel falls back to the value newInstance already
		// set.
		if (getArguments() != null) {
			mChannel = getArguments().getInt("currentChannel", mChannel);
			mStreamType = getArguments().getInt("streamType", mStreamType);
			mStartTime = getArguments().getString("startTime");
			mEndTime = getArguments().getString("endTime");
			mIsVoice = getArguments().getBoolean("voiceStatus");
			mIsPause = getArguments().getBoolean("pause");
			mIsStop = getArguments().getBoolean("isStop");
		}
		
		if (DEBUG) Log.d(TAG, "onCreate(void)");
	}

	/**
	 * Loads the slide animations for the seek bar and control panel; each listener sets the
	 * layout's final visibility when its animation ends. Needs an attached activity for loading.
	 */
	public void initAnimation() {
		mSeekBarInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.in_to_up);
		mSeekBarInAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPlaybackVideobackSeekbarLayout.setVisibility(View.VISIBLE);
			}
		});
		mSeekBarOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.out_to_up);
		mSeekBarOutAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPlaybackVideobackSeekbarLayout.setVisibility(View.GONE);
			}
		});
		mControlInAnimation = AnimationUtils.loadAnimation(getActivity(),
				com.garritix.timeline.R.anim.in_from_down);
		mControlInAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPlaybackVideobackControlLayout.setVisibility(View.VISIBLE);
			}
		});
		mControlOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				com.garritix.timeline.R.anim.out_from_down);
		mControlOutAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPlaybackVideobackControlLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the video toggles both panels.
		case R.id.playback_video_back_videview:
			clearCount();
			resetTimer();
			break;
		case R.id.playback_video_back_imageview:
			back();
			break;
		case R.id.playback_video_play_time_layout:
			clearCount();
			showTimeDialog();

			break;
		// Stop also resets the label and thumb to 0, which rewrites mStartTime to the day at
		// second 0; a later tap on play passes that value to play. The activity is told this
		// channel is stopped.
		case R.id.playback_video_stop_relativelayout:
			clearCount();
			stop();
			setTimestampAndProgress(0, 0);

			if (getActivity() != null) {
				PlaybackPreviewActivity activity = (PlaybackPreviewActivity) getActivity();
				activity.setChannelStopStatus(mChannel, true);
			}
			break;
		case R.id.playback_video_fast_reverse_relativelayout:
			fastReverse();
			if (DEBUG) Log.d(TAG, "fase reverse...");
			break;
		case R.id.playback_video_play_relativelayout:
			// After a stop, a tap restarts playback with the stored times and sound setting,
			// unpaused and not stopped.
			if (mIsStop) {
				clearCount();
				play(mChannel, mStreamType, mStartTime, mEndTime,
						mIsVoice, false, false);

				if (getActivity() != null) {
					PlaybackPreviewActivity activity = (PlaybackPreviewActivity) getActivity();
					activity.setChannelStopStatus(mChannel, false);
				}
			} else if (mCurrentPlayState == PAUSE_STATE) {
				if (DEBUG) Log.d(TAG, "play...");
				mCurrentPlayState = PLAY_STATE;
				clearCount();
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						if (playbackVideoBiz != null) {
							playbackVideoBiz.pause(false);
						}
					}
				});
				mPlaybackVideoPlayLayout
						.post(new Runnable() {
							public void run() {
								mPlaybackVideoPlayLayout
										.setBackgroundResource(R.drawable.playback_video_pause_icon_selector);
								mPlaybackVideoPlayTextView
										.setText(R.string.pause);
							}
						});

				if (getActivity() != null) {
					PlaybackPreviewActivity activity = (PlaybackPreviewActivity) getActivity();
					activity.setChannelPauseStatus(mChannel, false);
				}
			} else if (mCurrentPlayState == PLAY_STATE) {
				if (DEBUG) Log.d(TAG, "pause...");
				mCurrentPlayState = PAUSE_STATE;
				saveNowBitmap();
				clearCount();
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						if (playbackVideoBiz != null) {
							playbackVideoBiz.pause(true);
						}
						if (mPlaybackVideoPlayLayout != null
								&& mPlaybackVideoPlayTextView != null) {
							mPlaybackVideoPlayLayout
									.post(new Runnable() {
										public void run() {
											mPlaybackVideoPlayLayout
													.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
											mPlaybackVideoPlayTextView
													.setText(com.garritix.timeline.R.string.play);
										}
									});
						}
					}
				});
				if (getActivity() != null) {
					PlaybackPreviewActivity activity = (PlaybackPreviewActivity) getActivity();
					activity.setChannelPauseStatus(mChannel, true);
				}
			}
			break;
		case R.id.playback_video_fast_forward_relativelayout:
			fastForward();
			if (DEBUG) Log.d(TAG, "fast forward...");
			break;
		case R.id.playback_video_slow_play_relativelayout:
			slowPlay();
			if (DEBUG) Log.d(TAG, "slow play...");
			break;
		case R.id.playback_video_frame_relativelayout:
			frame();
			Log.v(TAG, "frame play...");
			break;
		case R.id.playback_video_sound_relativelayout:
			sound();
			Log.v(TAG, "sound play...");
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a time picker preset to the last accepted frame's time, e.g. 45296 s shows 12:34:56.
	 * Frame updates stay held until OK seeks or Cancel releases them.
	 */
	public void showTimeDialog() {

		isTouchSeekBar = true;
		// Captured so the OK handler compares the chosen time with the time when the dialog
		// opened, not with a later frame's time.
		final int currentSeconds = mCurrentSeconds;
		int second = currentSeconds % 60;
		int minute = (currentSeconds/60) % 60;
		int hour = (currentSeconds/60)/60;
		
		FragmentTimestampDialog dialog = FragmentTimestampDialog.newInstance(hour, minute, second);
		dialog.setOnOKListener(new onOkListener() {
			
			@Override
			public void okListener(int seekSeconds) {
				seekDone(seekSeconds, currentSeconds);
			}
		});
		dialog.setOnCancelListener(new onCancelListener() {
			
			@Override
			public void cancelListener() {
				// resume frame updates that were held while the dialog was open
				isTouchSeekBar = false;
			}
		});
		
		dialog.show(getChildFragmentManager(), TAG);
	}

	/**
	 * Issues one seek to seekSeconds and compares it with currentSeconds to set the direction that
	 * MultiplayCallback uses to check the first frame after the seek. Does nothing until play has
	 * created the biz.
	 */
	public void seekDone(final int seekSeconds, final int currentSeconds) {
		if (playbackVideoBiz != null) {
			
			if (seekSeconds > currentSeconds) {
				direction = true;
			} else {
				direction = false;
			}

			// Clamps the target: recordings under 10 s seek to 0, and targets at or beyond the
			// bar's maximum seek to 5 s before it, e.g. a maximum of 3600 and a target of 3700
			// give 3595.
			int maxSeconds = mSeekBar.getMaxSeconds();
			final int pos;
			if(maxSeconds < 10) {
				//录像时长小于10s，无法进行播放的时间定位
				pos = 0;
			} else {
				if(seekSeconds >= maxSeconds) {
					pos = maxSeconds - 5;
				} else {
					pos = seekSeconds;
				}
			}
			// The target that MultiplayCallback checks the first frame after the seek against.
			mSeekSeconds = pos;
			
			// The seek string is the recording day as yyyyMMdd followed by
			// Constant.getSecond2Timestamp's text for pos.
			final String date;
			synchronized (mDateFormat) { // also used on the frame callback thread
				date = mDateFormat.format(mStartDate)
						+ Constant.getSecond2Timestamp(pos, "");
			}
			
			Log.v(TAG, "seek to " + date);

			// Runs the seek off the UI thread and, on a zero result, copies the biz's current
			// speed to the view. The task returns the seek's code, or -1 if there is no biz, and
			// MultiplayCallback reads that value.
			seekTask = new FutureTask<Integer>(
					new Callable<Integer>() {
						public Integer call() throws Exception {
							if (playbackVideoBiz != null) {
								final int result = playbackVideoBiz
										.seek(date);
								if (result == 0) {
									final int speed = playbackVideoBiz
											.getPlaySpeed();
									if (mPlaybackVideobackVideview != null) {
										mPlaybackVideobackVideview.post(new Runnable() {

											@Override
											public void run() {
												mPlaybackVideobackVideview.setPlaySpeed(speed);
											}
										});
										
									}
								}
								return result;
							}
							return -1;
						}
					});
			BaseBiz.executeSingle(seekTask);

			// Frames are released as soon as the seek is queued; MultiplayCallback then blocks on
			// the task until the seek returns.
			isTouchSeekBar = false;

			clearCount();

			// Reaching the end pauses a playing stream, and isPlaybackEnd then drops its audio; a
			// seek back before the end resumes a paused stream. performClick runs the play
			// button's onClick branch, so the activity is told as well.
			if (pos >= mEndSeconds) {
				if (!playbackVideoBiz.isPauseVideo()) {
					mPlaybackVideoPlayLayout.performClick();
				}
				isPlaybackEnd = true;
			} else {
				if (playbackVideoBiz.isPauseVideo()) {
					mPlaybackVideoPlayLayout.performClick();
				}
				isPlaybackEnd = false;
			}
		}
	}

	/**
	 * Leaves through the activity's back handling; the fragment must be attached.
	 */
	public void back() {
		getActivity().onBackPressed();
	}

	/**
	 * Marks the channel stopped at once so frames are dropped. The speed display, video state and
	 * play icon are then reset on the handler's thread, and the biz stop plus the video view's
	 * recycle run off the UI thread.
	 */
	public void stop() {
		if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") stop()");
		mIsStop = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlaybackVideobackVideview != null) {
					if (playbackVideoBiz != null) {
						final int speed = playbackVideoBiz.getPlaySpeed();
						mPlaybackVideobackVideview.setPlaySpeed(speed);
					}
					mPlaybackVideobackVideview.setmCurrentState(VideoView.STOP);
				}
				
				if (mPlaybackVideoPlayLayout != null) {
					mPlaybackVideoPlayLayout
							.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
				}
				if (mPlaybackVideoPlayTextView != null) {
					mPlaybackVideoPlayTextView
							.setText(com.garritix.timeline.R.string.play);
				}
			}
		});

		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {

					playbackVideoBiz.stop();
					Log.v(TAG, "stop");
					
					if(mPlaybackVideobackVideview != null) {
						mPlaybackVideobackVideview.recycle();
					}
				}
			}
		});
		if (DEBUG) Log.d(TAG, "stop(void)");
	}

	/**
	 * Reverse play is not offered: the button only restarts the idle count and shows a short
	 * toast.
	 */
	public void fastReverse() {
		clearCount();
		Toast.makeText(getActivity(), "不支持", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStart() {
		if (DEBUG) Log.d(TAG, "channl(" + mChannel + ") onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		if (DEBUG) Log.d(TAG, "channl(" + mChannel + ") onStop()");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (DEBUG) Log.d(TAG, "channl(" + mChannel + ") onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		if (DEBUG) Log.d(TAG, "channl(" + mChannel + ") onDetach()");
		super.onDetach();
	}

	@Override
	public void onPause() {
		if (DEBUG) Log.d(TAG, "channl(" + mChannel + ") onPause()");
		super.onPause();
		// Playback stops whenever the fragment pauses; nothing in onResume starts it again.
		stop();
		if (DEBUG) Log.d(TAG, "onPause(void)");
	}

	@Override
	public void onResume() {
		if (DEBUG) Log.d(TAG, "channl(" + mChannel + ") onResume()");
		super.onResume();
		
		if (DEBUG) Log.d(TAG, "channl(" + mChannel + ") onResume(void)");
	}

	@Override
	public void onDestroy() {
		if (DEBUG) Log.d(TAG, "channl(" + mChannel + ") onDestroy()");
		super.onDestroy();
		// Ends the timer's thread; a page the pager adds again gets a new timer in onCreate.
		mTimer.cancel();
		
		// Cancels a queued or running seek, interrupting it if it is running, and drops the
		// reference.
		if (seekTask != null) {
			seekTask.cancel(true);
			seekTask = null;
		}
		
		if (DEBUG) Log.d(TAG, "onDestroy(void)");
	}

	/**
	 * Starts or restores this channel's playback from startTime to endTime. The flags are stored,
	 * the biz is created if needed and the biz calls are queued; then the play and sound buttons,
	 * the thumb and the video view's state are set to match.
	 */
	public void play(final int channel, final int streamType, final String startTime,
			final String endTime, final boolean isVoice, final boolean isPause, final boolean isStop) {

		if (DEBUG) Log.d(TAG, "play(" + channel + ","
				+ streamType + "," + startTime + "," + endTime + ","
				+ isVoice + "," + isPause + ")");
		if (DEBUG) Log.d(TAG, "play() mChannel=" + mChannel);

		// Set before queuing, so the queued task reads the new mIsStop.
		mIsStop = isStop;
		mIsVoice = isVoice;
		mIsPause = isPause;
		if (isPause) {
			mCurrentPlayState = PAUSE_STATE;
		} else {
			mCurrentPlayState = PLAY_STATE;
		}
		// The biz object outlives stop and is reused by later plays.
		if (playbackVideoBiz == null) {
			playbackVideoBiz = new PlaybackVideoImpl();
		}
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (!mIsStop) {
					// The channel is passed as a one-bit mask, 2 to the power of channel, e.g.
					// channel 3 becomes 8. When isStop is set the stream is not opened, but the
					// pause and voice settings are still applied.
					playbackVideoBiz.play(FragmentPlaybackPreview.this,
							FragmentPlaybackPreview.this, (int) Math
									.pow(2, channel), streamType,
							startTime, endTime);
				}
				playbackVideoBiz.pause(isPause);
				if (!isVoice) {
					playbackVideoBiz.closeVoice();
				}
			}
		});
		// Read right away on this thread, before the queued play has run.
		final int speed = playbackVideoBiz.getPlaySpeed();
		if (mPlaybackVideobackVideview != null) {
			mPlaybackVideobackVideview.post(new Runnable() {

				@Override
				public void run() {
					mPlaybackVideobackVideview.setPlaySpeed(speed);
				}
			});
		}
		if (isStop) {
			if (mPlaybackVideoPlayLayout != null
					&& mPlaybackVideoPlayTextView != null) {
				mPlaybackVideoPlayLayout
						.post(new Runnable() {
							public void run() {
								mPlaybackVideoPlayLayout
										.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
								mPlaybackVideoPlayTextView
										.setText(com.garritix.timeline.R.string.play);
							}
						});
			}
		} else {
			if (!isPause) {
				if (mPlaybackVideoPlayLayout != null
						&& mPlaybackVideoPlayTextView != null) {
					mPlaybackVideoPlayLayout
							.post(new Runnable() {
								public void run() {
									mPlaybackVideoPlayLayout
											.setBackgroundResource(R.drawable.playback_video_pause_icon_selector);
									mPlaybackVideoPlayTextView
											.setText(R.string.pause);
								}
							});
				}
			} else {
				if (mPlaybackVideoPlayLayout != null
						&& mPlaybackVideoPlayTextView != null) {
					mPlaybackVideoPlayLayout
							.post(new Runnable() {
								public void run() {
									mPlaybackVideoPlayLayout
											.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
									mPlaybackVideoPlayTextView
											.setText(com.garritix.timeline.R.string.play);
								}
							});
				}
			}
		}

		// Only the start is parsed again; the thumb is placed against the end time already held
		// from onCreateView.
		try {
			mStartDate = mDateTimestampFormat.parse(startTime);
			mStartSeconds = mStartDate.getHours() * 60 * 60 + mStartDate.getMinutes() * 60
					+ mStartDate.getSeconds();
			int progress = (int) (1.0f * mStartSeconds * SEEKBAR_PROGRESS__MAX / mEndSeconds);
			setTimestampAndProgress(mStartSeconds, progress);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (!isVoice) {
			if (mPlaybackVideoSoundLayout != null
					&& mPlaybackVideoSoundTextView != null) {
				mPlaybackVideoSoundLayout
						.post(new Runnable() {
							public void run() {
								mPlaybackVideoSoundLayout
										.setBackgroundResource(R.drawable.playback_video_stopsound_icon_selector);
								mPlaybackVideoSoundTextView
										.setText(R.string.preview_left_voice_off);
							}
						});
			}
			playbackVideoBiz.closeVoice();
		} else {
			if (mPlaybackVideoSoundLayout != null
					&& mPlaybackVideoSoundTextView != null) {
				mPlaybackVideoSoundLayout
						.post(new Runnable() {
							public void run() {
								mPlaybackVideoSoundLayout
										.setBackgroundResource(R.drawable.playback_video_playsound_icon_selector);
								mPlaybackVideoSoundTextView
										.setText(R.string.preview_left_voice_on);
							}
						});
			}
		}
		
		// View-state changes wait 10 ms on the handler: stopped shows STOP, paused shows STOP with
		// the frame saveNowBitmap cached, and playing shows LOADING.
		if (isStop) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(mPlaybackVideobackVideview != null) {
						mPlaybackVideobackVideview.setmCurrentState(VideoView.STOP);
					}
				}
			}, 10);
		} else {
			final LittleBitmap littleBitmap = PlaybackBitmapCache.readBitmap(mChannel);
			if(mIsPause) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mPlaybackVideobackVideview != null) {
							mPlaybackVideobackVideview.setmCurrentState(VideoView.STOP);
							if(littleBitmap != null) {
								mPlaybackVideobackVideview.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(), littleBitmap.getHeight());
							}
						}
					}
				}, 10);
			} else {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mPlaybackVideobackVideview != null) {
							mPlaybackVideobackVideview.setmCurrentState(VideoView.LOADING);
						}
					}
				}, 10);
			}
		}
		
		if (DEBUG) Log.d(TAG, "play(void)");
	}

	/**
	 * Unpauses a paused stream before raising its speed, then copies the biz's new speed to the
	 * video view. The button flips to pause at once, before the queued work runs.
	 */
	public void fastForward() {
		clearCount();
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					if (playbackVideoBiz.isPauseVideo()) {
						playbackVideoBiz.pause(false);
					}
					playbackVideoBiz.fastForward();
					final int speed = playbackVideoBiz.getPlaySpeed();
					if (mPlaybackVideobackVideview != null) {
						mPlaybackVideobackVideview.post(new Runnable() {

							@Override
							public void run() {
								if (playbackVideoBiz != null) {
									mPlaybackVideobackVideview
											.setPlaySpeed(speed);
								}
							}
						});
					}
				}
			}
		});

		if (mCurrentPlayState == PAUSE_STATE) {

			mCurrentPlayState = PLAY_STATE;
			mPlaybackVideoPlayLayout
					.setBackgroundResource(R.drawable.playback_video_pause_icon_selector);
			mPlaybackVideoPlayTextView.setText(R.string.pause);
		}
	}

	/**
	 * Works like fastForward but lowers the speed.
	 */
	public void slowPlay() {
		clearCount();
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					if (playbackVideoBiz.isPauseVideo()) {
						playbackVideoBiz.pause(false);
					}
					playbackVideoBiz.slowPlay();
					final int speed = playbackVideoBiz.getPlaySpeed();
					if (mPlaybackVideobackVideview != null) {
						mPlaybackVideobackVideview.post(new Runnable() {

							@Override
							public void run() {
								if (playbackVideoBiz != null) {
									mPlaybackVideobackVideview
											.setPlaySpeed(speed);
								}
							}
						});
					}
				}
			}
		});

		if (mCurrentPlayState == PAUSE_STATE) {

			mCurrentPlayState = PLAY_STATE;
			mPlaybackVideoPlayLayout
					.setBackgroundResource(R.drawable.playback_video_pause_icon_selector);
			mPlaybackVideoPlayTextView.setText(R.string.pause);
		}
	}

	/**
	 * Asks the biz for a single-frame step and afterwards treats the stream as paused, so the next
	 * tap on the play button resumes.
	 */
	public void frame() {
		if (DEBUG) Log.d(TAG, "frame()");
		clearCount();
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					playbackVideoBiz.framePlay();
				}
			}
		});

		if (mCurrentPlayState == PLAY_STATE) {

			mCurrentPlayState = PAUSE_STATE;
			mPlaybackVideoPlayLayout
					.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
			mPlaybackVideoPlayTextView
					.setText(com.garritix.timeline.R.string.play);
		}
	}

	/**
	 * Toggles sound: the button updates at once, the biz call is queued, and the activity stores
	 * the new setting for this channel.
	 */
	public void sound() {
		if (mIsVoice) {
			mPlaybackVideoSoundLayout
					.setBackgroundResource(R.drawable.playback_video_stopsound_icon_selector);
			mPlaybackVideoSoundTextView
					.setText(R.string.preview_left_voice_off);
			mIsVoice = false;
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					if (playbackVideoBiz != null) {
						playbackVideoBiz.closeVoice();
					}
				}
			});
		} else {
			mPlaybackVideoSoundLayout
					.setBackgroundResource(R.drawable.playback_video_playsound_icon_selector);
			mPlaybackVideoSoundTextView.setText(R.string.preview_left_voice_on);
			mIsVoice = true;
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					if (playbackVideoBiz != null) {
						playbackVideoBiz.openVoice();
					}
				}
			});
		}

		if (getActivity() != null) {
			PlaybackPreviewActivity activity = (PlaybackPreviewActivity) getActivity();
			activity.setChannelVoiceStatus(mChannel, mIsVoice);
		}
	}

	/**
	 * Restarts the idle count at 1, which delays auto-hide by the full interval; it does not show
	 * hidden panels.
	 */
	public void clearCount() {
		count = 1;
	}

	/**
	 * Toggles the panels. If both are hidden, it shows them and starts a one-second ticker that
	 * hides them once idle; if both are shown, it hides them now and stops the ticker. Both flags
	 * always change together, so only these two cases occur. It is synchronized with the ticker's
	 * own cleanup.
	 */
	public synchronized void resetTimer() {
		if (DEBUG) Log.d(TAG, "resetTimer() isSeekBarVisible="
				+ isSeekBarVisible + ",isControlVisible=" + isControlVisible);
		if (!isSeekBarVisible && !isControlVisible) {
			isControlVisible = true;
			isSeekBarVisible = true;
			// Stops any running hide animation before sliding the panels in.
			mSeekBarOutAnimation.cancel();
			mControlOutAnimation.cancel();

			mPlaybackVideobackSeekbarLayout.startAnimation(mSeekBarInAnimation);
			mPlaybackVideobackControlLayout
					.startAnimation(mControlInAnimation);

			if (mTimeTask != null) {
				mTimeTask.cancel();
			}
			// Runs on the Timer thread, so the view changes are posted to the layouts.
			mTimeTask = new TimerTask() {
				@Override
				public void run() {
					if (count >= interval) {

						isControlVisible = false;
						isSeekBarVisible = false;

						mPlaybackVideobackSeekbarLayout
								.post(new Runnable() {
									@Override
									public void run() {
										mPlaybackVideobackSeekbarLayout
												.startAnimation(mSeekBarOutAnimation);
									}
								});
						mPlaybackVideobackControlLayout
								.post(new Runnable() {
									@Override
									public void run() {
										mPlaybackVideobackControlLayout
												.startAnimation(mControlOutAnimation);
									}
								});
						cancel();
						synchronized (FragmentPlaybackPreview.this) { // a tap may have made a new task
							if (mTimeTask == this) {
								mTimeTask = null;
							}
						}
					}
					count++;
				}
			};
			// The first tick runs at once, then one runs every second.
			mTimer.schedule(mTimeTask, delay, period);

		} else if (isControlVisible && isSeekBarVisible) {

			isControlVisible = false;
			isSeekBarVisible = false;
			if (mTimeTask != null) {
				mTimeTask.cancel();
				mTimeTask = null;
			}

			mSeekBarInAnimation.cancel();
			mControlInAnimation.cancel();

			mPlaybackVideobackSeekbarLayout
					.post(new Runnable() {
						@Override
						public void run() {
							mPlaybackVideobackSeekbarLayout
									.startAnimation(mSeekBarOutAnimation);
						}
					});
			mPlaybackVideobackControlLayout
					.post(new Runnable() {
						@Override
						public void run() {
							mPlaybackVideobackControlLayout
									.startAnimation(mControlOutAnimation);
						}
					});
		}
	}

	/**
	 * Audio callback: passes each buffer to the biz for output unless playback has reached the
	 * end.
	 */
	@Override
	public void InputAudioData(int nChannel, byte[] mAudioBuffer, int nLen) {
		if (!isPlaybackEnd && playbackVideoBiz != null) {
			playbackVideoBiz.writeVoiceData(mAudioBuffer, nLen);
		}
	}

	/**
	 * Frame callback from the playback library, on its own thread. Frames are skipped while
	 * stopped or while a time is being chosen; nParams is used as the frame's time in seconds
	 * since midnight.
	 */
	@Override
	public void MultiplayCallback(int nUserData, final int nChannel,
			int nFrameType, final byte[] pRGB565, final int nWidth,
			final int nHeight, final int nParams) {
		if (!mIsStop && !isTouchSeekBar) {
			boolean isExeTask = false;
			// Blocks this thread until the pending seek finishes. A zero result marks the seek
			// done and clears the task, so only this one frame goes through the direction check; a
			// non-zero result leaves the task in place, and later frames pass without the check.
			if(seekTask != null) {
				try {
					if(seekTask.get() == 0) {
						isExeTask = true;
						seekTask = null;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}

			// After a forward seek, the frame must be at or past the target, e.g. a target of 3595
			// rejects a frame at 3590; after a backward seek, it must be earlier than the last
			// accepted time. A rejected frame is dropped, and the next one passes because the task
			// is already cleared.
			if (!isExeTask
					|| (direction ? (nParams >= mSeekSeconds)
							: (nParams < mCurrentSeconds))) {
				mCurrentSeconds = nParams;
				
				// Frames at or past the end time update mCurrentSeconds but are not drawn.
				if (nParams < mEndSeconds) {

					if (mPlaybackVideobackVideview != null) {
						mPlaybackVideobackVideview.setBitmap(pRGB565, nWidth,
								nHeight);
					}

					int progress = (int) (1.0f * nParams
							* SEEKBAR_PROGRESS__MAX / mEndSeconds);
					setTimestampAndProgress(
							nParams, progress);
				}
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DEBUG) Log.d(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		if (outState == null) {
			outState = new Bundle();
		}
		// Saves the keys that onCreateView restores, including the play state; startTime is the
		// last position reported by setTimestampAndProgress.
		outState.putInt("currentChannel", mChannel);
		outState.putInt("streamType", mStreamType);
		outState.putString("startTime", mStartTime);
		outState.putString("endTime", mEndTime);
		outState.putBoolean("isStop", mIsStop);
		outState.putInt("playState", mCurrentPlayState);
		outState.putBoolean("voiceStatus", mIsVoice);
		outState.putBoolean("pause", mIsPause);
		if (DEBUG) Log.d(TAG, "onSaveInstanceState(void)");
	}

	/**
	 * Shows the progress spinner; this and unLoadingView work only after onCreateView has found
	 * the view.
	 */
	public void loadingView() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	public void unLoadingView() {
		mLoadingView.setVisibility(View.GONE);
	}

	public int getmChannel() {
		return mChannel;
	}

	public void setmChannel(int mChannel) {
		this.mChannel = mChannel;
	}

	/**
	 * Outer listener that receives this fragment's double taps; may be null.
	 */
	private OnVideoFrameDoubleTapListener mOnVideoFrameDoubleTapListener;
	/**
	 * Fourteen-digit time strings; mStartTime moves with playback through setTimestampAndProgress.
	 */
	private String mStartTime;
	private String mEndTime;

	public OnVideoFrameDoubleTapListener getmOnVideoFrameDoubleTapListener() {
		return mOnVideoFrameDoubleTapListener;
	}

	public void setmOnVideoFrameDoubleTapListener(
			OnVideoFrameDoubleTapListener mOnVideoFrameDoubleTapListener) {
		this.mOnVideoFrameDoubleTapListener = mOnVideoFrameDoubleTapListener;
	}

	/**
	 * Receives double taps from the video view and passes them on with the channel.
	 */
	@Override
	public void onVideoFrameDoubleTapListener(int channel) {
		if (mOnVideoFrameDoubleTapListener != null) {
			mOnVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(channel);
		}
	}

	/**
	 * 设置时间戳与进度条
	 * 
	 * @param seconds
	 * @param progress
	 */
	public void setTimestampAndProgress(final int seconds,
			final int progress) {
		// Called from both the UI thread and the frame thread, so the view changes are posted.
		if (mSeekBar != null) {
			mSeekBar.post(new Runnable() {
				@Override
				public void run() {
					mSeekBar.setProgress(progress);
				}
			});
		}

		if (mPlaybackVideoPlayTimeTextView != null) {
			mPlaybackVideoPlayTimeTextView
					.post(new Runnable() {
						@Override
						public void run() {
							mPlaybackVideoPlayTimeTextView
									.setText(Constant.getSecond2Timestamp(seconds, ":"));
						}
					});
		}
		// Keeps mStartTime at the current position, the recording day followed by the time text
		// for seconds, and hands it to the activity; onSaveInstanceState and a restart after stop
		// both use this value.
		synchronized (mDateFormat) {
			mStartTime = mDateFormat.format(mStartDate) + Constant.getSecond2Timestamp(seconds, "");
		}
		
		if(getActivity() != null) {
			PlaybackPreviewActivity activity = (PlaybackPreviewActivity)getActivity();
			activity.setChannelStartTime(mChannel, mStartTime);
		}
	}
	
	/**
	 * Stores the video view's current frame in PlaybackBitmapCache for this channel, so play can
	 * redraw a paused channel. The array is copied, so later writes to the view's buffer cannot
	 * change the cached frame; null data is cached as null.
	 */
	public void saveNowBitmap() {
		LittleBitmap littleBitmap = mPlaybackVideobackVideview.getLittleBitmap();
		byte[] srcData = littleBitmap.getData();
		byte[] dstData = null;
		if (srcData != null) {
			dstData = new byte[srcData.length];
			System.arraycopy(srcData, 0, dstData, 0, srcData.length);
		} 
		
		PlaybackBitmapCache.wirteBitmap(mChannel, new LittleBitmap(dstData, littleBitmap.getWidth(), littleBitmap.getHeight()));
	}
}

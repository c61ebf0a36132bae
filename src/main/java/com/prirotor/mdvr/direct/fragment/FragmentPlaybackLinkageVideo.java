/*
 * Plays back one channel of a linked recorded-video view inside a fragment. It receives frames and
 * audio through the MultiplaybackInterface and AudioTrackInterface callbacks of the playback
 * object that play() creates, draws frames into a VideoView, and keeps a seek bar and a time label
 * in step. Start and end arrive as yyyyMMddHHmmss strings and are reduced to seconds since
 * midnight, and the seek bar maps 0..10000 onto 0..mEndSeconds. Commands to the playback object
 * (play, pause, seek, voice, stop) are queued through BaseBiz.executeSingle, while view changes
 * made from those threads and from the frame callback are posted to the views. A seek runs as a
 * FutureTask that the next frame callback waits on, and a Timer counts one-second ticks to hide
 * the top and bottom control bars.
 */
package com.prirotor.mdvr.direct.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dvr.avstream.AudioTrackInterface;
import com.dvr.net.MultiplaybackInterface;
import com.herocms.mdvr.direct.R;
import com.garritix.seekbar.RXZSeekBar;
import com.garritix.timeline.FragmentTimestampDialog;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.VideoView;
import com.prirotor.mdvr.direct.PlaybackLinkageActivity;
import com.prirotor.mdvr.direct.biz.IPlaybackVideoBiz;
import com.prirotor.mdvr.direct.biz.PlaybackVideoImpl;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.util.PlaybackBitmapCache;
import com.prirotor.mdvr.direct.util.VideoTimeRangeManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Serves as the click handler for its controls, as the frame and audio callback handed to the
 * playback object in play(), and as the double-tap callback of its own VideoView, which it passes
 * on to an outer listener.
 */
public class FragmentPlaybackLinkageVideo extends Fragment implements View.OnClickListener, MultiplaybackInterface, AudioTrackInterface, VideoView.OnVideoFrameDoubleTapListener {

    /**
     * DEBUG gates the lifecycle and seek logging; stop() logs at info level either way.
     */
    private static final String TAG = "FragmentPlaybackLinkageVideo";
    private static final boolean DEBUG = true;

    /**
     * Stores the channel both in the field and in the argument bundle. onCreate reads the bundle
     * and falls back to the field value when a key is missing, so the two agree. The time strings
     * must match the yyyyMMddHHmmss pattern that onCreate parses.
     */
    public static FragmentPlaybackLinkageVideo newInstance(int channel, int streamType, String startTime, String endTime) {
        FragmentPlaybackLinkageVideo fragment = new FragmentPlaybackLinkageVideo();
        fragment.setmChannel(channel);
        Bundle extras = new Bundle();
        extras.putInt("currentChannel", channel);
        extras.putInt("streamType", streamType);
        extras.putString("startTime", startTime);
        extras.putString("endTime", endTime);
        fragment.setArguments(extras);
        return fragment;
    }

    private int mChannel;
    private int mStreamType;
    /**
     * Starts true; play() and playVoice() overwrite it.
     */
    private boolean mIsVoice = true;
    /**
     * Set by play() and toggled by playVideo(). onCreateView reads it together with mIsStop to
     * show the stopped state when play() ran before the view existed.
     */
    private boolean mIsPause;
    private boolean mIsStop;
    private String mStartTime;
    private String mEndTime;
    private Date mStartDate;
    private Date mEndDate;
    /**
     * Seconds since midnight of the start time, e.g. 08:30:15 gives 8*3600 + 30*60 + 15 = 30615.
     * The date part is dropped here, and seeks always use the day of mStartDate.
     */
    private int mStartSeconds;
    /**
     * Also the seek bar scale: progress 10000 stands for mEndSeconds, so a time t maps to
     * t*10000/mEndSeconds.
     */
    private int mEndSeconds;
    private Timer mTimer;
    /**
     * Ticks since the last user interaction, starting from 1. It is volatile because the Timer
     * thread increments it while click handlers reset it.
     */
    private volatile long count = 1;
    /**
     * Idle ticks before the bars hide, with one tick every period milliseconds and the first tick
     * after delay.
     */
    private final int interval = 5;
    private final int period = 1000;
    private final int delay = 0;
    /**
     * The running hide countdown, or null. It is replaced under the fragment's monitor in
     * resetTimer, and the task clears it under the same monitor.
     */
    private TimerTask mTimerTask;


    private VideoView mVideoView;
    private LinearLayout mPlaybackLinkageTopLayout;
    private LinearLayout mPlaybackLinkageBottomLayout;
    private ImageView mPlaybackLinkageBackImageView;
    private TextView mPlaybackLinkagePlayTimeTextView;
    private TextView mPlaybackLinkageTotalTimeTextView;
    private ImageView mPlaybackLinkagePlayImageView;
    private ImageView mPlaybackLinkageVoiceImageView;
    private RXZSeekBar mPlaybackLinkageSeekBar;
    private Animation mTopInAnimation;
    private Animation mTopOutAnimation;
    private Animation mBottomInAnimation;
    private Animation mBottomOutAnimation;

    /**
     * Parses the argument strings in onCreate and play().
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mDateTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mTimestampFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Shared with the frame callback thread through setTimestampAndProgress. SimpleDateFormat
     * keeps internal state, so each use of it in this class is wrapped in synchronized on this
     * instance.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Created lazily in play(). The queued commands check it for null because they can run before
     * play() has created it.
     */
    private IPlaybackVideoBiz playbackVideoBiz;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onCreate()");
        super.onCreate(savedInstanceState);
        // A cancelled Timer rejects new tasks. So the Timer made here serves every onCreateView
        // until onDestroy cancels it.
        mTimer = new Timer();
        if (getArguments() != null) {
            mChannel = getArguments().getInt("currentChannel", mChannel);
            mStreamType = getArguments().getInt("streamType", mStreamType);
            mStartTime = getArguments().getString("startTime");
            mEndTime = getArguments().getString("endTime");
            // If either string fails to parse, the dates stay null and the seconds stay 0.
            // onCreateView formats mStartDate and mEndDate without a check, so valid arguments are
            // a precondition.
            try {
                mStartDate = mDateTimestampFormat.parse(mStartTime);
                mEndDate = mDateTimestampFormat.parse(mEndTime);
                // The deprecated Date getters read the fields in the default time zone, the same
                // zone the parser used, so 12:00:00 yields 43200.
                mStartSeconds = mStartDate.getHours() * 60 * 60 + mStartDate.getMinutes() * 60 + mStartDate.getSeconds();
                mEndSeconds = mEndDate.getHours() * 60 * 60 + mEndDate.getMinutes() * 60 + mEndDate.getSeconds();
                if (DEBUG) Log.d(TAG, "startDate=" + mStartDate + ",endDate=" + mEndDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onCreate(void)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onCreateView()");
        View v = inflater.inflate(R.layout.playback_linkage_video, container, false);
        // Taps on the video area reach onClick, which restarts the idle count and toggles the
        // bars.
        v.findViewById(R.id.playback_linkage_video_back_relativelayout)
                .setOnClickListener(this);
        //视频
        mVideoView = (VideoView) v.findViewById(R.id.playback_linkage_video_back_videoview);
        mVideoView.setOnClickListener(this);

        mVideoView.setGesture(true);
        mVideoView.setShowPlaySpeed(false);
        mVideoView.setmChannel(mChannel);
        mVideoView.setVideoFrameDoubleTapListener(this);
        mVideoView.setZoom(false);

        // play() posts its view-state changes 10 ms later and skips them while mVideoView is null.
        // A pause or stop requested before the view existed is therefore applied here.
        if (mIsPause || mIsStop) {
            mVideoView.setmCurrentState(VideoView.STOP);
        }

        mPlaybackLinkageTopLayout = (LinearLayout) v.findViewById(R.id.playback_linkage_top_layout);
        mPlaybackLinkageBottomLayout = (LinearLayout) v.findViewById(R.id.playback_linkage_bottom_layout);

        // 关闭视频回看界面
        v.findViewById(R.id.playback_linkage_back_imageview).setOnClickListener(this);

        // 当前播放时间
        v.findViewById(R.id.playback_linkage_play_time_layout).setOnClickListener(this);
        // Shows the start time as a clock value; frame and seek updates replace it later.
        mPlaybackLinkagePlayTimeTextView = (TextView) v.findViewById(R.id.playback_linkage_play_time_textview);
        mPlaybackLinkagePlayTimeTextView.setText(mTimestampFormat.format(mStartDate));

        // 播放总时长
        mPlaybackLinkageTotalTimeTextView = (TextView) v.findViewById(R.id.playback_linkage_total_time_textview);
        // Shows the end time of day as a clock value, not a duration.
        mPlaybackLinkageTotalTimeTextView.setText(mTimestampFormat.format(mEndDate));

        // 播放控制
        mPlaybackLinkagePlayImageView = (ImageView) v.findViewById(R.id.playback_linkage_play_imageview);
        mPlaybackLinkagePlayImageView.setOnClickListener(this);

        // 播放声音控制
        mPlaybackLinkageVoiceImageView = (ImageView) v.findViewById(R.id.playback_linkage_voice_imageview);
        mPlaybackLinkageVoiceImageView.setOnClickListener(this);

        // 播放进度条
        mPlaybackLinkageSeekBar = (RXZSeekBar) v.findViewById(R.id.playback_linkage_seekbar);
        // Worked example: a start of 08:00:00 (28800) and an end of 12:00:00 (43200) give
        // 28800*10000/43200 = 6666. Because the division is in float, an end of 00:00:00 gives
        // infinity or NaN rather than throwing, and the int cast turns those into
        // Integer.MAX_VALUE or 0.
        int progress = (int) ((mStartSeconds * 1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);
        mPlaybackLinkageSeekBar.setProgress(progress);
        mPlaybackLinkageSeekBar.setMax(SEEKBAR_PROGRESS_MAX);
        // While a drag is in progress, frames stop moving the bar. Each user move recomputes
        // mSeekSeconds and previews that time, and releasing the bar performs the seek.
        mPlaybackLinkageSeekBar.setOnSeekBarChangeListener(new RXZSeekBar.OnSeekBarChangeListener() {
                                                               @Override
                                                               public void onStopTrackingTouch(RXZSeekBar seekBar) {
                                                                   if (DEBUG)
                                                                       Log.d(TAG, "onStopTrackingTouch()");
                                                                   // mCurrentSeconds still holds the last accepted
                                                                   // frame time, so seekDone can tell a forward seek
                                                                   // from a backward one.
                                                                   seekDone(mSeekSeconds, mCurrentSeconds);
                                                               }

                                                               @Override
                                                               public void onStartTrackingTouch(RXZSeekBar seekBar) {
                                                                   if (DEBUG)
                                                                       Log.d(TAG, "onStartTrackingTouch()");
                                                                   // Keeps MultiplayCallback from moving the bar under
                                                                   // the finger until seekDone clears the flag.
                                                                   isTouchSeekBar = true;
                                                                   clearCount();
                                                               }

                                                               @Override
                                                               public void onProgressChanged(RXZSeekBar seekBar, int progress, boolean fromUser) {
                                                                   if (DEBUG)
                                                                       Log.d(TAG, "onProgressChanged()");
                                                                   // Inverse of the progress mapping: progress 5000
                                                                   // with mEndSeconds 43200 gives 21600 s (06:00:00).
                                                                   // It is computed before the fromUser check, so any
                                                                   // progress change rewrites mSeekSeconds.
                                                                   mSeekSeconds = (int) (progress * 1.0f * mEndSeconds / SEEKBAR_PROGRESS_MAX);
                                                                   if (fromUser) {
                                                                       // Only user moves update the label, report the time
                                                                       // to the activity and keep the bars up.
                                                                       setTimestampAndProgress(mSeekSeconds, progress);
                                                                       clearCount();
                                                                   }
                                                               }
                                                           }
        );

        // Passes the seek bar the time ranges that VideoTimeRangeManager holds for this channel.
        mPlaybackLinkageSeekBar.setTimeRange(VideoTimeRangeManager.newInstance().get().get(mChannel));

        // Must run before resetTimer, which starts and cancels these animations.
        initAnimation();
        // Both visibility flags are false at this point, so this resetTimer shows the bars and
        // starts the auto-hide countdown.
        clearCount();
        resetTimer();
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onCreateView(void)");
        return v;
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onDestroy()");
        super.onDestroy();
        // Ends the timer's thread; a page the pager adds again gets a new timer in onCreate.
        mTimer.cancel();
    }

    @Override
    public void onDestroyView() {
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onDetach()");
        super.onDetach();
    }

    /**
     * Every handled control except the back arrow resets the idle count so the bars stay up. Only
     * the two video-area taps call resetTimer, which toggles the bars.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.playback_linkage_video_back_relativelayout:
                clearCount();
                resetTimer();
                break;
            case R.id.playback_linkage_video_back_videoview:
                clearCount();
                resetTimer();
                break;
            case R.id.playback_linkage_back_imageview:
                back();
                break;

            case R.id.playback_linkage_play_time_layout:
                clearCount();
                showTimeDialog();
                break;
            case R.id.playback_linkage_play_imageview:
                clearCount();
                playVideo();
                break;
            case R.id.playback_linkage_voice_imageview:
                clearCount();
                playVoice();
                break;
        }
    }

    /**
     * Freezes frame-driven updates while the dialog is open, through isTouchSeekBar. OK seeks and
     * clears the flag in seekDone; cancel clears it directly.
     */
    public void showTimeDialog() {
        isTouchSeekBar = true;
        // Snapshot taken now. It, not the live value, becomes the reference for direction when OK
        // is pressed.
        final int currentSeconds = mCurrentSeconds;
        // Splits the position into clock fields, e.g. 3725 s gives hour 1, minute 2, second 5.
        int second = currentSeconds % 60;
        int minute = currentSeconds / 60 % 60;
        int hour = (currentSeconds / 60) / 60;
        FragmentTimestampDialog fragmentTimestampDialog = FragmentTimestampDialog.newInstance(hour, minute, second);
        fragmentTimestampDialog.setOnOKListener(new FragmentTimestampDialog.onOkListener() {
            @Override
            public void okListener(final int seekSeconds) {
                seekDone(seekSeconds, currentSeconds);
            }
        });
        fragmentTimestampDialog.setOnCancelListener(new FragmentTimestampDialog.onCancelListener() {
            @Override
            public void cancelListener() {
                // resume frame updates that were held while the dialog was open
                isTouchSeekBar = false;
            }
        });
        fragmentTimestampDialog.show(getChildFragmentManager(), TAG);
    }

    /**
     * Does nothing until play() has created the playback object. Called from the seek bar release
     * and the time dialog, both on the UI thread.
     */
    public void seekDone(final int requestedSeconds, final int currentSeconds) {
        if (playbackVideoBiz != null) {
            // A target equal to the current position counts as backward.
            if (requestedSeconds > currentSeconds) {
                direction = true;
            } else {
                direction = false;
            }
            int seekSeconds = requestedSeconds;
            // If the bar reports a maximum under 10 seconds, the seek goes to 0. A target at or
            // past the maximum is pulled back 5 seconds, e.g. maximum 3600 and request 3600 give
            // 3595.
            int maxSeconds = mPlaybackLinkageSeekBar.getMaxSeconds();
            if (maxSeconds < 10) {
                seekSeconds = 0;
            } else if (seekSeconds >= maxSeconds) {
                seekSeconds = maxSeconds - 5;
            }
            // The target that MultiplayCallback checks the first frame after the seek against.
            mSeekSeconds = seekSeconds;
            // The seek string is the start date's yyyyMMdd followed by the seconds as
            // Constant.getSecond2Timestamp renders them with no separator.
            final String date;
            synchronized (mDateFormat) { // also used on the frame callback thread
                date = mDateFormat.format(mStartDate) + Constant.getSecond2Timestamp(seekSeconds, "");
            }
            if (DEBUG) Log.v(TAG, "seek to " + date);
            // Wrapped in a FutureTask so MultiplayCallback can wait for the seek result and
            // compare it with 0 before it filters frames.
            seekTask = new FutureTask<Integer>(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return playbackVideoBiz.seek(date);
                }
            });
            BaseBiz.executeSingle(seekTask);
            // Clearing the flag lets frames through again; the first of them blocks on seekTask.
            isTouchSeekBar = false;
            clearCount();
            // A target at or past mEndSeconds leaves playback paused and marks the end, which
            // stops InputAudioData from forwarding audio; any other target resumes playback. The
            // check reads the playback object's pause state, and performClick goes through
            // onClick, so it toggles mIsPause, the icon and the activity status just as a tap
            // would.
            if (seekSeconds >= mEndSeconds) {
                if (!playbackVideoBiz.isPauseVideo()) {
                    mPlaybackLinkagePlayImageView.performClick();
                }
                isPlaybackEnd = true;
            } else {
                if (playbackVideoBiz.isPauseVideo()) {
                    mPlaybackLinkagePlayImageView.performClick();
                }
                isPlaybackEnd = false;
            }
        }
    }

    /**
     * The null check covers a fragment that is no longer attached.
     */
    public void back() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Each listener sets the final visibility when its animation ends, so a bar stays GONE after
     * an out animation and VISIBLE after an in animation. The bottom bar uses animations from the
     * timeline package's resources.
     */
    public void initAnimation() {
        mTopInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_to_up);
        mTopInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPlaybackLinkageTopLayout.setVisibility(View.VISIBLE);
            }
        });
        mTopOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_up);
        mTopOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPlaybackLinkageTopLayout.setVisibility(View.GONE);
            }
        });
        mBottomInAnimation = AnimationUtils.loadAnimation(getActivity(), com.garritix.timeline.R.anim.in_from_down);
        mBottomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPlaybackLinkageBottomLayout.setVisibility(View.VISIBLE);
            }
        });
        mBottomOutAnimation = AnimationUtils.loadAnimation(getActivity(), com.garritix.timeline.R.anim.out_from_down);
        mBottomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPlaybackLinkageBottomLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Restarts the auto-hide countdown by setting count back to the value a new task starts from.
     */
    public void clearCount() {
        count = 1;
    }

    /**
     * The two flags are always set together. They record the state the bars are moving toward, set
     * when an animation starts rather than when it ends.
     */
    private boolean isTopVisible;
    private boolean isBottomVisible;

    /**
     * Toggles the bars. It is synchronized on the fragment, and so is the task's clearing of
     * mTimerTask, so a tap cannot swap in a new task while an expiring task clears the reference.
     */
    public synchronized void resetTimer() {
        if (!isTopVisible && !isBottomVisible) {
            // Stops any out animation still in progress before the in animations start.
            mTopOutAnimation.cancel();
            mBottomOutAnimation.cancel();
            mPlaybackLinkageTopLayout.startAnimation(mTopInAnimation);
            mPlaybackLinkageBottomLayout.startAnimation(mBottomInAnimation);
            isTopVisible = isBottomVisible = true;
            // Cancels any earlier countdown so that only one task ticks.
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, so the out animations are posted to the views to
                    // start on the UI thread.
                    if (count >= interval) {
                        isTopVisible = isBottomVisible = false;
                        mPlaybackLinkageTopLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mPlaybackLinkageTopLayout.startAnimation(mTopOutAnimation);
                            }
                        });
                        mPlaybackLinkageBottomLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mPlaybackLinkageBottomLayout.startAnimation(mBottomOutAnimation);
                            }
                        });
                        // The task ends itself after hiding the bars. Showing them again goes
                        // through the first branch, which schedules a fresh task.
                        cancel();
                        synchronized (FragmentPlaybackLinkageVideo.this) { // a tap may have made a new task
                            if (mTimerTask == this) {
                                mTimerTask = null;
                            }
                        }
                    }
                    // Incremented after the check. The first run, at delay 0, sees 1, so with no
                    // clearCount the run 4 seconds later sees 5 and hides the bars.
                    count++;
                }
            };
            mTimer.schedule(mTimerTask, delay, period);
        } else if (isTopVisible && isBottomVisible) {
            isTopVisible = isBottomVisible = false;
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            mTopInAnimation.cancel();
            mBottomInAnimation.cancel();
            mPlaybackLinkageTopLayout.post(new Runnable() {
                @Override
                public void run() {
                    mPlaybackLinkageTopLayout.startAnimation(mTopOutAnimation);
                }
            });
            mPlaybackLinkageBottomLayout.post(new Runnable() {
                @Override
                public void run() {
                    mPlaybackLinkageBottomLayout.startAnimation(mBottomOutAnimation);
                }
            });
        }
    }


    /**
     * Toggles on mIsPause, not on the playback object's own state. Pausing caches the current
     * frame so that play() can redraw it when a channel is restored as paused.
     */
    public void playVideo() {
        if (mIsPause) {
            if (getActivity() != null) {
                mPlaybackLinkagePlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_linkage_pause));
            }
            // Only the resume path reports setChannelStopStatus false; both paths report the pause
            // state below.
            mIsPause = false;
            startPlay();
            if (getActivity() != null) {
                // The cast requires the host to be a PlaybackLinkageActivity, here and in every
                // other report to the activity.
                PlaybackLinkageActivity activity = (PlaybackLinkageActivity) getActivity();
                activity.setChannelStopStatus(mChannel, false);
            }
        } else {
            if (getActivity() != null) {
                mPlaybackLinkagePlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_linkage_play));
            }
            mIsPause = true;
            stopPlay();
            saveNowBitmap();
        }
        if (getActivity() != null) {
            PlaybackLinkageActivity activity = (PlaybackLinkageActivity) getActivity();
            activity.setChannelPauseStatus(mChannel, mIsPause);
        }
    }

    /**
     * Toggles on mIsVoice, then mirrors the new value to the activity.
     */
    public void playVoice() {
        if (!mIsVoice) {
            if (getActivity() != null) {
                mPlaybackLinkageVoiceImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_linkage_voice_on));
            }
            mIsVoice = true;
            startVoice();
        } else {
            if (getActivity() != null) {
                mPlaybackLinkageVoiceImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_linkage_voice_off));
            }
            mIsVoice = false;
            stopVoice();
        }
        if (getActivity() != null) {
            PlaybackLinkageActivity activity = (PlaybackLinkageActivity) getActivity();
            activity.setChannelVoiceStatus(mChannel, mIsVoice);
        }
    }

    /**
     * Resume and pause both go through pause(boolean) on the queue. stopPlay also carries out the
     * stop flag in play().
     */
    public void startPlay() {
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (playbackVideoBiz != null) {
                    playbackVideoBiz.pause(false);
                }
            }
        });
    }

    public void stopPlay() {
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (playbackVideoBiz != null) {
                    playbackVideoBiz.pause(true);
                }
            }
        });
    }

    public void startVoice() {
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (playbackVideoBiz != null) {
                    playbackVideoBiz.openVoice();
                }
            }
        });
    }

    public void stopVoice() {
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (playbackVideoBiz != null) {
                    playbackVideoBiz.closeVoice();
                }
            }
        });
    }


    /**
     * Audio callback from the playback object. After a seek reaches the end, isPlaybackEnd holds
     * audio back until a later seek clears it; otherwise the buffer and length are passed to
     * writeVoiceData on the queue.
     */
    @Override
    public void InputAudioData(int nChannel, final byte[] mAudioBuffer, final int nLen) {
        if (!isPlaybackEnd) {
            BaseBiz.executeSingle(new Runnable() {
                @Override
                public void run() {
                    if (playbackVideoBiz != null) {
                        playbackVideoBiz.writeVoiceData(mAudioBuffer, nLen);
                    }
                }
            });
        }
    }


    /**
     * Pending seek, set by seekDone and cleared by MultiplayCallback once get() returns 0. A
     * nonzero result leaves it set, so later frames call get() again and receive the same result
     * at once.
     */
    private FutureTask<Integer> seekTask;
    /**
     * True while the bar is being dragged or the time dialog is open. MultiplayCallback ignores
     * every frame while it is set.
     */
    private boolean isTouchSeekBar = false;
    /**
     * True when the last seek target lay after the position it started from.
     */
    private volatile boolean direction = true;
    /**
     * Set and cleared only by seekDone.
     */
    private volatile boolean isPlaybackEnd = false;

    /**
     * Frame callback from the playback object, running off the UI thread. nParams is treated as
     * the frame time in seconds since midnight, the same scale as mEndSeconds.
     */
    @Override
    public void MultiplayCallback(int nUserData, int nChannel, int nFrameType, byte[] pRGB565, int nWidth, int nHeight, int nParams) {
        if (!isTouchSeekBar) {
            boolean isExeTask = false;
            if (seekTask != null) {
                try {
                    // get() blocks this callback until the queued seek has returned, so no frame
                    // is accepted while a seek is still pending.
                    if (seekTask.get() == 0) {
                        isExeTask = true;
                        seekTask = null;// 执行成功置空执行任务
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            // After a seek, skip frames that still belong to the old position
            if (isExeTask) {
                // Only the frame on which the finished seek is first seen gets this check. Going
                // forward, a frame before the target is dropped (target 600, frame 590). Going
                // backward, a frame at or after the pre-seek position is dropped.
                if (direction) {
                    if (nParams < mSeekSeconds) {
                        return;
                    }
                } else {
                    if (nParams >= mCurrentSeconds) {
                        return;
                    }
                }
            }
            // Recorded before the end check. Frames at or past mEndSeconds still advance
            // mCurrentSeconds but are neither drawn nor reported.
            mCurrentSeconds = nParams;
            if (nParams < mEndSeconds) {
                if (mVideoView != null) {
                    //视频
                    mVideoView.setBitmap(pRGB565, nWidth, nHeight);
                }
                // 进度条
                int progress = (int) ((nParams * 1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);
                // Same mapping as in onCreateView: a frame at 36000 s with an end of 43200 gives
                // progress 8333.
                setTimestampAndProgress(nParams, progress);
                // The listener receives the time of each drawn frame on this callback's thread.
                if (mOnTimeTrackListener != null) {
                    mOnTimeTrackListener.onTrackListener(nParams);
                }
            }
        }
    }

    @Override
    public void onStart() {
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onStop()");
        super.onStop();
    }

    /**
     * Leaving the foreground stops the stream and clears the video view. onResume does not restart
     * it, so play() has to be called again.
     */
    @Override
    public void onPause() {
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onPause()");
        super.onPause();
        stop();
    }

    @Override
    public void onResume() {
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onResume()");
        super.onResume();
        if (DEBUG) Log.d(TAG, "channel(" + mChannel + ") onResume(void)");
    }

    /**
     * 回看开始
     *
     * @param channel
     * @param streamType
     * @param startTime
     * @param endTime
     * @param isVoice    声音开关
     * @param isPause    播放或暂停
     * @param isStop     停止
     */
    public void play(final int channel, final int streamType,
                     final String startTime, final String endTime,
                     final boolean isVoice, final boolean isPause,
                     final boolean isStop) {
        // Can run before onCreateView, so each view access is guarded or posted. It sets the
        // flags, starts the stream on the queue, then aligns icons, time and the video view state
        // with isStop, isPause and isVoice.
        if (DEBUG)
            Log.d(TAG, "play(" + channel + "," + streamType + "," + startTime + "," + endTime + "," + isVoice + "," + isPause + "," + isStop + ")");
        if (DEBUG) Log.d(TAG, "play() mChannel=" + mChannel);
        mIsVoice = isVoice;
        mIsPause = isPause;
        mIsStop = isStop;
        // Created on the first play and kept, so later play() calls reuse the same object.
        if (playbackVideoBiz == null) {
            playbackVideoBiz = new PlaybackVideoImpl();
        }
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                // The fragment serves as both the frame and the audio callback. The channel is
                // passed as a bit mask, e.g. channel 3 becomes 2^3 = 8.
                playbackVideoBiz.play(FragmentPlaybackLinkageVideo.this, FragmentPlaybackLinkageVideo.this, (int) Math.pow(2, channel), streamType, startTime, endTime);
                // Queued from inside the play task, so closing the voice is requested only after
                // play() on the playback object has returned.
                if (!isVoice) {
                    stopVoice();
                }
            }
        });


        if (mPlaybackLinkageVoiceImageView != null) {
            mPlaybackLinkageVoiceImageView.post(new Runnable() {
                @Override
                public void run() {
                    if (mIsVoice) {
                        if (getActivity() != null) {
                            mPlaybackLinkageVoiceImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_linkage_voice_on));
                        }
                    } else {
                        if (getActivity() != null) {
                            mPlaybackLinkageVoiceImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_linkage_voice_off));
                        }
                    }
                }
            });
        }
        // Posts to one view run in order, so the icon posts queued further down decide which play
        // icon finally shows.
        if (mPlaybackLinkagePlayImageView != null) {
            mPlaybackLinkagePlayImageView.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        mPlaybackLinkagePlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_linkage_pause));
                    }
                }
            });
        }
        // Only the start time is read again. mEndSeconds and the seek bar scale keep the values
        // from the fragment's arguments.
        try {
            mStartDate = mDateTimestampFormat.parse(startTime);
            mStartSeconds = mStartDate.getHours() * 60 * 60 + mStartDate.getMinutes() * 60 + mStartDate.getSeconds();
            int progress = (int) ((mStartSeconds * 1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);
            setTimestampAndProgress(mStartSeconds, progress);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!isVoice) {
            if (getActivity() != null) {
                mPlaybackLinkageVoiceImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        mPlaybackLinkageVoiceImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_linkage_voice_off));
                    }
                });
            }
        } else {
            if (getActivity() != null) {
                mPlaybackLinkageVoiceImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        mPlaybackLinkageVoiceImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_linkage_voice_on));
                    }
                });
            }
        }
        // Stop and pause both end in pause(true) on the playback object; they differ only in what
        // the video view shows afterward.
        if (isStop) {
            if (getActivity() != null) {
                mPlaybackLinkagePlayImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        mPlaybackLinkagePlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_linkage_play));
                    }
                });
            }
            stopPlay();
        } else {
            if (!isPause) {
                if (getActivity() != null) {
                    mPlaybackLinkagePlayImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            mPlaybackLinkagePlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_linkage_pause));
                        }
                    });
                }
                startPlay();
            } else {
                if (getActivity() != null) {
                    mPlaybackLinkagePlayImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            mPlaybackLinkagePlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_linkage_play));
                        }
                    });
                }
                stopPlay();
            }
        }
        // Runs 10 ms later through mHandler. A stopped channel shows the STOP state, a paused one
        // redraws the frame cached by saveNowBitmap, and a playing one shows LOADING until frames
        // arrive.
        if (isStop) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.setmCurrentState(VideoView.STOP);
                    }
                }
            }, 10);
        } else if (mIsPause) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        VideoView.LittleBitmap littleBitmap = PlaybackBitmapCache.readBitmap(mChannel);
                        if (littleBitmap != null) {
                            mVideoView.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(), littleBitmap.getHeight());
                        }
                    }
                }
            }, 10);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.setmCurrentState(VideoView.LOADING);
                    }
                }
            }, 10);
        }
        if (DEBUG) Log.d(TAG, "play(void)");
    }

    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler();

    /**
     * 回看结束
     */
    public void stop() {
        // Queued like the other commands: stops the stream, calls recycle on the video view, then
        // posts the STOP state back to the view.
        Log.i(TAG, "channel(" + mChannel + ") video stop...");
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (playbackVideoBiz != null) {
                    playbackVideoBiz.stop();
                }
                if (mVideoView != null) {
                    mVideoView.recycle();
                    mVideoView.post(new Runnable() {
                        @Override
                        public void run() {
                            mVideoView.setmCurrentState(VideoView.STOP);
                        }
                    });
                }
            }
        });
    }

    /**
     * Set by the owner to follow playback time; null means nobody is told.
     */
    private OnTimeTrackListener mOnTimeTrackListener;

    public void setOnTimeTrackListener(OnTimeTrackListener onTimeTrackListener) {
        this.mOnTimeTrackListener = onTimeTrackListener;
    }

    /**
     * Called with the time of each drawn frame, in seconds since midnight.
     */
    public static interface OnTimeTrackListener {
        public void onTrackListener(int seconds);
    }

    public int getmChannel() {
        return mChannel;
    }

    /**
     * Used by newInstance before the arguments exist; onCreate reads the bundle value back into
     * the field.
     */
    public void setmChannel(int mChannel) {
        this.mChannel = mChannel;
    }

    /**
     * Outer receiver for double taps. The fragment registers itself with its VideoView and
     * forwards the taps here when this is set.
     */
    private VideoView.OnVideoFrameDoubleTapListener mOnVideoFrameDoubleTapListener;

    public VideoView.OnVideoFrameDoubleTapListener getmOnVideoFrameDoubleTapListener() {
        return mOnVideoFrameDoubleTapListener;
    }

    public void setmOnVideoFrameDoubleTapListener(VideoView.OnVideoFrameDoubleTapListener mOnVideoFrameDoubleTapListener) {
        this.mOnVideoFrameDoubleTapListener = mOnVideoFrameDoubleTapListener;
    }

    /**
     * Forwards the channel unchanged; with no outer listener the tap is dropped.
     */
    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        if (mOnVideoFrameDoubleTapListener != null) {
            mOnVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(channel);
        }
    }

    /**
     * Written on the frame callback thread and read on the UI thread, hence volatile.
     */
    private volatile int mCurrentSeconds;// 当前时间
    /**
     * Holds the drag target while the bar moves, then the clamped target that seekDone stores.
     */
    private volatile int mSeekSeconds;// 拖动时间
    /**
     * Seek bar resolution: progress runs from 0 to 10000 over 0..mEndSeconds.
     */
    private final int SEEKBAR_PROGRESS_MAX = 10000;

    /**
     * Called from the UI thread and from the frame callback thread. View changes are posted, while
     * the activity is told the full timestamp directly on the calling thread.
     */
    public void setTimestampAndProgress(final int seconds, final int progress) {
        if (mPlaybackLinkageSeekBar != null) {
            mPlaybackLinkageSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    mPlaybackLinkageSeekBar.setProgress(progress);
                }
            });
        }
        if (mPlaybackLinkagePlayTimeTextView != null) {
            mPlaybackLinkagePlayTimeTextView.post(new Runnable() {
                @Override
                public void run() {
                    mPlaybackLinkagePlayTimeTextView.setText(Constant.getSecond2Timestamp(seconds, ":"));
                }
            });

        }

        // The start date's day plus these seconds, in the same form that seekDone sends to the
        // playback object.
        String currentTime;
        synchronized (mDateFormat) {
            currentTime = mDateFormat.format(mStartDate) + Constant.getSecond2Timestamp(seconds, "");
        }
        if (getActivity() != null) {
            PlaybackLinkageActivity activity = (PlaybackLinkageActivity) getActivity();
            activity.setChannelStartTime(mChannel, currentTime);
        }
    }

    /**
     * Copies the frame bytes so that the cached array is separate from the one the view returns.
     * play() reads this cache when it restores a paused channel.
     */
    public void saveNowBitmap() {
        VideoView.LittleBitmap littleBitmap = mVideoView.getLittleBitmap();
        byte[] dst = null;
        byte[] src = littleBitmap.getData();
        // If the frame has no data, the cached entry holds null data with the view's width and
        // height.
        if (src != null) {
            dst = new byte[src.length];
            System.arraycopy(src, 0, dst, 0, src.length);
        }
        PlaybackBitmapCache.wirteBitmap(mChannel, new VideoView.LittleBitmap(dst, littleBitmap.getWidth(), littleBitmap.getHeight()));
    }


}

/*
 * Runs a linked playback screen: a chart fragment at the top and a pager holding one video
 * fragment per channel whose bit is set in mBitChannel. Per-channel state (start time, voice,
 * pause, stop) lives in 32-slot arrays indexed by channel number. Fragments update these arrays
 * through the public setters, and they are kept across recreation through the instance state
 * bundle. They are also passed to the full-screen activity and read back from its result. onCreate
 * starts a background black box download and registers this activity as the IOTC listener, and
 * onDestroy undoes both. GPS frames become speed points for the chart, and video progress moves
 * the chart's cursor.
 */
package com.prirotor.mdvr.direct;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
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
import com.herocms.mdvr.direct.R;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.mdvr.BlackBox.DateTime;
import com.mdvr.BlackBox.GPSInfo;
import com.garritix.timeline.Timestamp;
import com.garritix.timeline.VideoTimestampManager;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.DepthPageTransformer;
import com.garritix.video.view.VideoView;
import com.prirotor.mdvr.direct.biz.BlackBoxImpl;
import com.prirotor.mdvr.direct.biz.IBlackBoxBiz;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackLinkageChart;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackLinkageMap;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackLinkageVideo;
import com.prirotor.mdvr.direct.util.PlaybackBitmapCache;
import com.prirotor.mdvr.direct.util.VideoTimeRangeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联动回放页面，包括曲线回放控制
 */
public class PlaybackLinkageActivity extends ActionBarActivity implements View.OnClickListener, IRegisterIOTCListener, FragmentPlaybackLinkageVideo.OnTimeTrackListener, ViewPager.OnPageChangeListener, VideoView.OnVideoFrameDoubleTapListener {

    private static final String TAG = "PlaybackLinkageActivity";
    /**
     * Gates most of the lifecycle logging; the logs in onTrackListener, onPageSelected and the
     * adapter are written regardless of this flag.
     */
    private static final boolean DEBUG = true;

    private FragmentPlaybackLinkageMap mFragmentPlaybackLinkageMap;

    private FragmentPlaybackLinkageChart mFragmentPlaybackLinkageChart;

    private FragmentPlaybackLinkageVideo mFragmentPlaybackLinkageVideo;

    /**
     * Channel bit mask: bit i set means channel i gets a video page. Only bits 0 to 31 are
     * examined.
     */
    private int mBitChannel;
    /**
     * Indexed by channel number, not by pager position, so it needs a slot for every channel that
     * can appear in mBitChannel.
     */
    private String[] mChannelStartTimeArray;

    private String mStartTime;
    private String mEndTime;

    /**
     * Passed through unchanged to the chart, the video fragments and the full-screen activity.
     */
    private int mStreamType;

    private ViewPager mViewPager;
    /**
     * Owns the black box download. It starts in onCreate and is stopped in onDestroy.
     */
    private IBlackBoxBiz blackBoxBiz = new BlackBoxImpl();
    /**
     * A channel number (0 to 31), not a pager index. onPageSelected and onActivityResult map
     * between the two by searching mFragmentPlaybackPreviewList.
     */
    private int mCurrentChannel;
    /**
     * onActivityResult only applies returned state for this code.
     */
    private static final int DEFAULT_REQUEST_CODE = 9999;

    /**
     * Per-channel playback flags, handed to each play() call so a channel resumes in the state it
     * was last left in.
     */
    private boolean[] mChannelVoiceStatusArray;
    private boolean[] mChannelPauseStatusArray;
    private boolean[] mChannelStopStatusArray;
    /**
     * Pages in adapter order. Position i holds the channel of the i-th set bit, e.g. mBitChannel =
     * 0b1010 gives channels 1 and 3 at positions 0 and 1.
     */
    private final List<FragmentPlaybackLinkageVideo> mFragmentPlaybackPreviewList = new ArrayList<FragmentPlaybackLinkageVideo>();;


    /**
     * Allocates all four arrays at 32 slots so every channel index from the bit mask is valid
     * before onCreate fills them.
     */
    public PlaybackLinkageActivity() {
        mChannelStartTimeArray = new String[32];
        mChannelVoiceStatusArray = new boolean[32];
        mChannelPauseStatusArray = new boolean[32];
        mChannelStopStatusArray = new boolean[32];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DEBUG) {
            Log.d(TAG, "onCreate()");
        }

        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /**
         * 百度地图sdk 接入
         */
        SDKInitializer.initialize(getApplicationContext());
        // The layout must be set before the chart container and the pager below can be found.
        setContentView(R.layout.device_playback_linkage);

        /**
         * 接收Intent携带的参数
         */
        Intent intent = getIntent();
        // If an extra is absent, the field's current value is kept, which is 0 on a fresh
        // instance.
        mCurrentChannel = intent.getIntExtra("currentChannel", mCurrentChannel);
        mBitChannel = intent.getIntExtra("channelBit", mBitChannel);
        mStreamType = intent.getIntExtra("streamType", mStreamType);
        mStartTime = intent.getStringExtra("startTime");
        mEndTime = intent.getStringExtra("endTime");

        /**
         * 初始状态下各通道起始时间为请求联动回放首个通道的开始时间
         */
        for (int i = 0; i < mChannelStartTimeArray.length; i++) {
            // Every slot gets the same string reference, so a channel only diverges once
            // setChannelStartTime or a returned result replaces its slot.
            mChannelStartTimeArray[i] = mStartTime;
        }

        /**
         * 初始状态下MDVR播放支持是否开启声音的播放标记位
         */
        for (int i = 0; i < mChannelVoiceStatusArray.length; i++) {
            mChannelVoiceStatusArray[i] = true;
        }

        /**
         * 初始状态下MDVR播放支持是否暂停播放的标记位
         */
        for (int i = 0; i < mChannelPauseStatusArray.length; i++) {
            mChannelPauseStatusArray[i] = false;
        }

        /**
         * 初始状态下MDVR播放支持是否停止播放的标记位
         */
        for (int i = 0; i < mChannelStopStatusArray.length; i++) {
            mChannelStopStatusArray[i] = false;
        }

        // Restored values override the intent. mStartTime is not stored in the bundle and still
        // comes from the intent, so the chart and the download use the original start time.
        if (savedInstanceState != null) {
            /**
             * 接收传递下来的参数
             */
            mBitChannel = savedInstanceState.getInt("channelBit");
            mStreamType = savedInstanceState.getInt("streamType");
            // The saved arrays replace the 32-slot ones outright, so their length is whatever was
            // saved in onSaveInstanceState.
            mChannelStartTimeArray = savedInstanceState.getStringArray("startTimeArray");
            mEndTime = savedInstanceState.getString("endTime");

            mCurrentChannel = savedInstanceState.getInt("currentChannel");
            mChannelVoiceStatusArray = savedInstanceState.getBooleanArray("voiceStatusArray");
            mChannelPauseStatusArray = savedInstanceState.getBooleanArray("pauseArray");
            mChannelStopStatusArray = savedInstanceState.getBooleanArray("isStopArray");
        }

        FragmentTransaction transaction;
        /** 回放曲线播放进度及状态 **/
        mFragmentPlaybackLinkageChart = FragmentPlaybackLinkageChart.newInstance(mBitChannel, mStreamType, mStartTime, mEndTime);

        // The chart fragment is replaced on every onCreate, so after recreation the container
        // holds the newly built instance that mFragmentPlaybackLinkageChart points to.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.playback_linkage_chart_container, mFragmentPlaybackLinkageChart);
        transaction.commit();

        /**
         * 从开始日期的零点起下载黑匣子数据
         */
    	BaseBiz.executeSingle(new Runnable() {

            @Override
            public void run() {
                // Keeps the first eight characters of mStartTime and appends six zeros, e.g.
                // "AAAAAAAAhhmmss" becomes "AAAAAAAA000000". This runs on the background task and
                // needs mStartTime non-null and at least eight characters long.
                blackBoxBiz.downloadBlackBoxData(mStartTime.substring(0, 8).concat("000000"), mEndTime);
            }
        });
        // Without this registration none of the receive* callbacks below arrive. onDestroy
        // unregisters.
        BaseBiz.registerIOTCListener(this);

        /** 视频播放、全屏、按通道滑动列表 **/
        mViewPager = (ViewPager) findViewById(R.id.playback_linkage_pager);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        // The adapter constructor fills mFragmentPlaybackPreviewList synchronously, so the search
        // loop right after can already read it.
        mViewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager()));

        /**
         * 设置初始化时ViewPager的位置
         */
        for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
            FragmentPlaybackLinkageVideo fragmentPlaybackLinkageVideo = mFragmentPlaybackPreviewList.get(i);
            // Finds the page showing mCurrentChannel, because the pager position differs from the
            // channel number whenever lower bits are clear.
            if (fragmentPlaybackLinkageVideo != null && fragmentPlaybackLinkageVideo.getmChannel() == mCurrentChannel) {
                //相对于Adapter中位置
                mViewPager.setCurrentItem(i);
                break;
            }
        }
        // The listener is attached after setCurrentItem, so the initial positioning does not run
        // onPageSelected's stop and play. Playback starts from onResume instead.
        mViewPager.setOnPageChangeListener(this);
        generateTimeRange();

    }

    /**
     * Takes the per-channel timestamp map from the timestamp manager and hands it to the range
     * manager.
     */
    public void generateTimeRange() {
        Map<Integer, List<Timestamp>> outMap = VideoTimestampManager.newInstance().get();
        VideoTimeRangeManager.newInstance().set(outMap);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the back image is handled. Any other clicked view falls through to default and does
        // nothing.
        switch (id) {
            /** 返回 **/
            case R.id.playback_linkage_back_imageview:
                back();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves through the normal back path, which ends in onDestroy's cleanup.
     */
    public void back() {
        onBackPressed();
    }

    @Override
    protected void onStart() {
        if (DEBUG) {
            Log.d(TAG, "onStart()");
        }
        super.onStart();
    }

    @Override
    protected void onStop() {

        if (DEBUG) {
            Log.d(TAG, "onStop()");
        }
        super.onStop();

    }

    @Override
    protected void onPause() {
        if (DEBUG) {
            Log.d(TAG, "onPause()");
        }
        super.onPause();

    }

    /**
     * 默认进入回放则播放一次
     */
    @Override
    protected void onResume() {
        if (DEBUG) {
            Log.d(TAG, "onResume()");
        }
        // Plays only the page for mCurrentChannel, using that channel's stored start time and
        // flags. Android delivers onActivityResult before onResume, so state returned from full
        // screen is already applied here.
        for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
            FragmentPlaybackLinkageVideo fragmentPlaybackLinkageVideo = mFragmentPlaybackPreviewList.get(i);
            if (fragmentPlaybackLinkageVideo != null && fragmentPlaybackLinkageVideo.getmChannel() == mCurrentChannel) {
                fragmentPlaybackLinkageVideo.play(
                        mCurrentChannel,
                        mStreamType,
                        mChannelStartTimeArray[mCurrentChannel],
                        mEndTime,
                        mChannelVoiceStatusArray[mCurrentChannel],
                        mChannelPauseStatusArray[mCurrentChannel],
                        mChannelStopStatusArray[mCurrentChannel]);
                break;
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        if (DEBUG) {
            Log.d(TAG, "onDestroy()");
        }
        super.onDestroy();

        // Cleanup runs after super.onDestroy(): stop receiving callbacks, halt the black box
        // download, then drop the cached playback bitmaps.
        BaseBiz.unregisterIOTCListener(this);

        this.blackBoxBiz.stopDownloadBlackBoxData();
        PlaybackBitmapCache.removeAllBitmap();
    }

    @Override
    public int receivePlaybackInfo(String deviceID, int channel, String playbackInfo) {
        return 0;
    }

    @Override
    public int receiveFrameData(int channel, int bufId, int type, int size, int flag, long frameCount) {
        return 0;
    }

    @Override
    public int receiveSessionInfo(int session, int status, String info) {
        return 0;
    }

    @Override
    public int receiveEventStatusInfo(int event, int status, int type) {
        return 0;
    }

    @Override
    public int receiveTransData(byte[] data, int size) {
        return 0;
    }

    @Override
    public int receiveHearbeatInfo(int version) {
        return 0;
    }

    @Override
    public int receiveParameter(String deviceID, String paramID) {
        return 0;
    }

    @Override
    public int receiveOBDInfo(OBDInfo obdInfo) {
        return 0;
    }

    @Override
    public int receiveAccelerateInfo(AccelInfo accelInfo) {
        return 0;
    }

    @Override
    public int receiveIOStatusInfo(IOInfo[] ioInfolist, AccInfo accInfo, PluseInfo pluseInfo) {
        return 0;
    }

    @Override
    public int receiveGPSInfo(SimpleGPSInfo gpsInfoList) {
        return 0;
    }

    @Override
    public int receiveStateInfo(StateInfo stateInfo) {
        return 0;
    }

    @Override
    public int receivePBInfo(PBInfo pbinfo) {
        return 0;
    }

    @Override
    public int receiveX6Info(X6Info x6info) {
        return 0;
    }

    @Override
    public int receiveSensorInfo(SensorInfo sensorInfo) {
        return 0;
    }

    @Override
    public int receivePunchCardInfo(PunchCardInfo punchCardInfo) {
        return 0;
    }

    /**
     * 回放曲线设置进度
     *
     * @param seconds 当前播放进度（秒）
     */
    @Override
    public void onTrackListener(int seconds) {

        Log.d(TAG, "onTrackListener" + "(" + seconds + ")");

        // Moves the chart's progress to the second reported by the video fragment through
        // OnTimeTrackListener.
        if (mFragmentPlaybackLinkageChart != null) {
            mFragmentPlaybackLinkageChart.setCurrentSecond(seconds);
        }

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected" + "(" + position + ")");

        /**
         * 界面滑动时关闭不需要显示的界面 mFragmentPlaybackPreviewList 为显示状态下的分页
         */
        for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
            FragmentPlaybackLinkageVideo fragmentPlaybackPreview = mFragmentPlaybackPreviewList.get(i);
            // Stops every page except the newly selected one. Both i and position are pager
            // indices.
            if (fragmentPlaybackPreview != null && i != position) {
                fragmentPlaybackPreview.stop();
            }
        }


        /**
         * 播放当前视频
         */
        FragmentPlaybackLinkageVideo fragmentPlaybackPreview = mFragmentPlaybackPreviewList.get(position);
        // mCurrentChannel switches to the selected page's channel, and that channel's stored state
        // drives play(). Swiping back to a page resumes from whatever the setters last recorded.
        if (fragmentPlaybackPreview != null) {
            mCurrentChannel = fragmentPlaybackPreview.getmChannel();
            Log.d(TAG, "play current channel:" + mCurrentChannel);
            fragmentPlaybackPreview.play(mCurrentChannel, mStreamType, mChannelStartTimeArray[mCurrentChannel], mEndTime,
                    mChannelVoiceStatusArray[mCurrentChannel], mChannelPauseStatusArray[mCurrentChannel],
                    mChannelStopStatusArray[mCurrentChannel]);
        }

        if (DEBUG) {
            Log.d(TAG, "onPageSelected(void)");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (DEBUG) {
            Log.d(TAG, "onPageScrollStateChanged" + "(" + state + ")");
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        /**
         * 双击时跳转全屏Activity
         */
        Intent intent = new Intent(PlaybackLinkageActivity.this, PlaybackPreviewActivity.class);
        // The extra keys match the ones onActivityResult reads back, so the full-screen activity
        // can return edited arrays under the same names.
        intent.putExtra("channelBit", mBitChannel);
        intent.putExtra("currentChannel", channel);
        intent.putExtra("streamType", mStreamType);
        intent.putExtra("startTimeArray", mChannelStartTimeArray);
        intent.putExtra("endTime", mEndTime);

        intent.putExtra("voiceStatusArray", mChannelVoiceStatusArray);
        intent.putExtra("pauseArray", mChannelPauseStatusArray);
        intent.putExtra("isStopArray", mChannelStopStatusArray);
        // The result arrives in onActivityResult with DEFAULT_REQUEST_CODE.
        startActivityForResult(intent, DEFAULT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) {
            Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
        }
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DEFAULT_REQUEST_CODE) {


            // The result code is taken as the channel first. A "currentChannel" extra, when
            // present, overrides it.
            mCurrentChannel = resultCode;
            if (data != null) {
                mCurrentChannel = data.getIntExtra("currentChannel", mCurrentChannel);//设置视频播放通道

                // Each array is replaced only when the result carries it, otherwise the current
                // array is kept.
                if (data.getStringArrayExtra("startTimeArray") != null) {
                    mChannelStartTimeArray = data.getStringArrayExtra("startTimeArray");

                }
                if (data.getBooleanArrayExtra("voiceStatusArray") != null) {
                    mChannelVoiceStatusArray = data.getBooleanArrayExtra("voiceStatusArray");
                }
                if (data.getBooleanArrayExtra("pauseArray") != null) {
                    mChannelPauseStatusArray = data.getBooleanArrayExtra("pauseArray");
                }
                if (data.getBooleanArrayExtra("isStopArray") != null) {
                    mChannelStopStatusArray = data.getBooleanArrayExtra("isStopArray");
                }
            }

            if (mViewPager != null) {

                /**
                 * 设置ViewPage的位置到当前视频
                 */
                for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
                    FragmentPlaybackLinkageVideo fragmentPlaybackLinkageVideo = mFragmentPlaybackPreviewList.get(i);
                    // There is no break, so the last match wins. Each channel is added to the list
                    // at most once, so at most one page matches.
                    if (fragmentPlaybackLinkageVideo != null && fragmentPlaybackLinkageVideo.getmChannel() == mCurrentChannel) {
                        //相对于Adapter中位置
                        mViewPager.setCurrentItem(i);
                    }
                }

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (DEBUG) {
            Log.d(TAG, "onSaveInstanceState()");
        }
        super.onSaveInstanceState(outState);
        // Substitutes a fresh bundle when none is passed, so the puts below run either way.
        if (outState == null) {
            outState = new Bundle();
        }

        // These keys match those read in onCreate's restore branch.
        outState.putInt("channelBit", mBitChannel);
        outState.putInt("streamType", mStreamType);
        outState.putStringArray("startTimeArray", mChannelStartTimeArray);
        outState.putString("endTime", mEndTime);

        outState.putInt("currentChannel", mCurrentChannel);
        outState.putBooleanArray("voiceStatusArray", mChannelVoiceStatusArray);
        outState.putBooleanArray("pauseArray", mChannelPauseStatusArray);
        outState.putBooleanArray("isStopArray", mChannelStopStatusArray);
    }

    /**
     * Fragment与Activity之间交互接口
     */
    public void setChannelStartTime(int channel, String startTime) {
        // Called by the fragments. The channel must index the current array (0 to 31 for the
        // arrays built in the constructor) or the store throws.
        mChannelStartTimeArray[channel] = startTime;
    }

    public void setChannelVoiceStatus(int channel, boolean isVoice) {
        if (DEBUG) {
            Log.d(TAG, "setChannelVoiceStatus(" + channel + "," + isVoice + ")");
        }
        // Takes effect on the next play() call for this channel, from onResume, onPageSelected or
        // the full-screen hand-off.
        mChannelVoiceStatusArray[channel] = isVoice;
    }

    public void setChannelPauseStatus(int channel, boolean isPause) {
        if (DEBUG) {
            Log.d(TAG, "setChannelPauseStatus(" + channel + "," + isPause + ")");
        }
        mChannelPauseStatusArray[channel] = isPause;
    }

    public void setChannelStopStatus(int channel, boolean isStop) {
        if (DEBUG) {
            Log.d(TAG, "setChannelPauseStatus(" + channel + "," + isStop + ")");
        }
        mChannelStopStatusArray[channel] = isStop;
    }

    /**
     * 回放分页适配器，为通道位图中每个开启的通道生成一个视频分页
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Rebuilds mFragmentPlaybackPreviewList from scratch on each construction, adding one page
         * per set bit in ascending channel order.
         */
        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentPlaybackPreviewList.clear();

            for (int i = 0; i < 32; i++) {
                // Tests bit i. For example, mBitChannel = 5 (0b101) passes for i = 0 and i = 2
                // only.
                if (((mBitChannel >> i) & 0b1) == 1) {
                    // The new fragment is built from this channel's start time, and a restored
                    // fragment with the same channel replaces it below.
                    mFragmentPlaybackLinkageVideo = FragmentPlaybackLinkageVideo.newInstance(i,
                            mStreamType, mChannelStartTimeArray[i], mEndTime);
                    // After recreation the pager shows the pages the fragment manager restored, so
                    // the restored page of this channel is the one kept.
                    for (Fragment restored : fm.getFragments()) {
                        if (restored instanceof FragmentPlaybackLinkageVideo && ((FragmentPlaybackLinkageVideo) restored).getmChannel() == i) {
                            mFragmentPlaybackLinkageVideo = (FragmentPlaybackLinkageVideo) restored;
                        }
                    }

                    // Listeners are set on new and restored instances alike, so progress and
                    // double-tap callbacks reach this activity instance after recreation.
                    mFragmentPlaybackLinkageVideo.setOnTimeTrackListener(PlaybackLinkageActivity.this);

                    mFragmentPlaybackLinkageVideo.setmOnVideoFrameDoubleTapListener(PlaybackLinkageActivity.this);
                    mFragmentPlaybackPreviewList.add(mFragmentPlaybackLinkageVideo);
                    Log.d(TAG, "list add :" + " channel(" + i + ")");
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the position instead of creating a new one,
            // keeping the pager's pages and mFragmentPlaybackPreviewList identical.
            return mFragmentPlaybackPreviewList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentPlaybackPreviewList.size();
        }

    }


    @Override
    public int receiveBlackBoxAccelFrame(int channel, BlackBoxAccelFrame[] arrayBBAcceFrame) {
        return 0;
    }


    @Override
    public int receiveBlackBoxAlarmFrame(int channel, BlackBoxAlarmFrame[] arrayBBAlarmFrame) {
        return 0;
    }

    /**
     * 处理回调的数据
     */
    @Override
    public int receiveBlackBoxGpsFrame(int channel, final BlackBoxGpsFrame[] bbFrameList) {
        // A null frame array is ignored and nothing reaches the chart.
        if (bbFrameList != null) {
            // Frame processing and the chart update run on the background task, not on the calling
            // thread.
            BaseBiz.executeSingle(new Runnable() {

                @Override
                public void run() {
                    List<Integer> secondsList = new ArrayList<Integer>();
                    List<Float> speedsList = new ArrayList<Float>();
                    for (BlackBoxGpsFrame bbf : bbFrameList) {
                        DateTime dt = bbf.datetime;
                        GPSInfo gpsInfo = bbf.gpsInfo;
                        // Logs every frame, including those skipped below.
                        Log.d(TAG, new StringBuilder()
                                .append("GPSState:" + (gpsInfo.cGpsStatus == 0x41) + "," + dt.cYear + "-" + dt.cMonth + "-" + dt.cDay + " " + dt.cHour + ":" + dt.cMinute + ":" + dt.cSecond + ".")
                                .append(dt.usMilliSecond + "," + dt.usMilliValidate + ",")
                                .append("lng:degree=" + gpsInfo.cLongitudeDegree + ",minute=" + gpsInfo.cLongitudeCent + ",second=" + gpsInfo.lLongitudeSec + ",")
                                .append("lat:degree=" + gpsInfo.cLatitudeDegree + ",minute=" + gpsInfo.cLatitudeCent + ",second=" + gpsInfo.lLatitudeSec + ",")
                                .append("angle=" + gpsInfo.usGpsAngle + ",")
                                .append("speed=" + gpsInfo.usSpeed)
                                .toString());
                        /****************************曲线值获取设置**********************************/
                        int seconds = dt.cHour * 60 * 60 + dt.cMinute * 60 + dt.cSecond;

                        // Only frames with cGpsStatus equal to 0x41 contribute a point. Their time
                        // is seconds of the day, e.g. 01:02:03 gives 3600 + 120 + 3 = 3723.
                        if (gpsInfo.cGpsStatus == 0x41) {
                            secondsList.add(seconds);
                            // Widens the short speed to float. This keeps speedsList the same
                            // length as secondsList, so index k in both refers to the same frame.
                            speedsList.add(Short.valueOf(gpsInfo.usSpeed).floatValue());
                        }
                    }

                    if (mFragmentPlaybackLinkageChart != null) {
                        // Both lists are passed in one call. With no qualifying frames they are
                        // empty but not null.
                        mFragmentPlaybackLinkageChart.setSeepValue(secondsList, speedsList);
                    }
                }
            });
        }


        return 0;
    }

    @Override
    public int receiveBlackBoxStateFrame(int channel, BlackBoxStateFrame[] arrayBBStateFrame) {
        return 0;
    }

}

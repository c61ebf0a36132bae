/*
 * Shows recorded playback for a device's channels as swipeable pages, one page per channel, and
 * plays only the page on screen. The channel bitmask, stream type, end time and current channel
 * come from the launching Intent, as do the per-channel start time, voice, pause and stop arrays;
 * after recreation they come from saved state instead, and onSaveInstanceState stores them again.
 * The pager adapter turns the bitmask into a list of fragments that onCreate, onResume and
 * onPageSelected all search, so the adapter must be built before they use the list. Fragments
 * report changes through the setChannel methods, which copy the arrays into the result Intent and
 * return it with the current channel as the result code.
 */
package com.prirotor.mdvr.direct;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.DepthPageTransformer;
import com.garritix.video.view.VideoView;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackPreview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PlaybackPreviewActivity extends ActionBarActivity implements
		ViewPager.OnPageChangeListener, VideoView.OnVideoFrameDoubleTapListener {

    private static final String TAG = PlaybackPreviewActivity.class.getSimpleName();
    /**
     * When true, lifecycle, page and state changes are written to the debug log.
     */
    private static boolean DEBUG = true;


    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mTimestampFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Bit i set means channel i gets a page. The default of -1 has all bits set, so if the Intent
     * has no "channelBit" extra, all 32 channels get a page.
     */
    private int mBitChannel = -1;
    private int mStreamType = -1;
    private String mStartTime;
    private String mEndTime;

    private View mLoadingView;
    /**
     * This is a channel number, not a pager position, and it indexes the per-channel arrays.
     */
    private int mCurrentChannel;
    /**
     * The per-channel arrays are indexed by channel number, not by page position. These initial
     * 32-element arrays are replaced by the Intent extras in onCreate.
     */
    private String[] mChannelStartTimeArray = new String[32];
    private boolean[] mChannelVoiceStatusArray = new boolean[32];
    private boolean[] mChannelPauseStatusArray = new boolean[32];
    private boolean[] mChannelStopStatusArray = new boolean[32];

    private final List<FragmentPlaybackPreview> mFragmentPlaybackPreviewList = new ArrayList<FragmentPlaybackPreview>();
    /**
     * Collects the arrays changed by the setChannel methods and is passed on every setResult, so
     * the caller gets the latest state when this activity finishes.
     */
    private Intent mResultIntent = new Intent();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.device_playback_preview);

        Intent intent = getIntent();
        // Intent values are read first, and the current field values act as defaults when an extra
        // is missing.
        mBitChannel = intent.getIntExtra("channelBit", mBitChannel);
        mStreamType = intent.getIntExtra("streamType", mStreamType);
        mChannelStartTimeArray = intent.getStringArrayExtra("startTimeArray");
        mEndTime = intent.getStringExtra("endTime");
        mCurrentChannel = intent.getIntExtra("currentChannel", mCurrentChannel);
        mChannelVoiceStatusArray = intent.getBooleanArrayExtra("voiceStatusArray");
        mChannelPauseStatusArray = intent.getBooleanArrayExtra("pauseArray");
        mChannelStopStatusArray = intent.getBooleanArrayExtra("isStopArray");

        // After recreation the saved values replace those from the Intent, so changes made while
        // the activity ran survive.
        if (null != savedInstanceState) {
            mBitChannel = savedInstanceState.getInt("channelBit");
            mStreamType = savedInstanceState.getInt("streamType");
            mChannelStartTimeArray = savedInstanceState.getStringArray("startTimeArray");
            mEndTime = savedInstanceState.getString("endTime");
            mCurrentChannel = savedInstanceState.getInt("currentChannel");
            mChannelVoiceStatusArray = savedInstanceState.getBooleanArray("voiceStatusArray");
            mChannelPauseStatusArray = savedInstanceState.getBooleanArray("pauseArray");
            mChannelStopStatusArray = savedInstanceState.getBooleanArray("isStopArray");
        }

        mLoadingView = findViewById(R.id.playback_progressBar);
        ViewPager vp = (ViewPager) findViewById(R.id.playback_perview_pager);
        vp.setPageTransformer(true, new DepthPageTransformer());
        // The adapter constructor fills mFragmentPlaybackPreviewList, so the search below only
        // finds pages after this call.
        vp.setAdapter(new MyFragmentStatePagerAdapter(
                getSupportFragmentManager()));
        // Page positions skip unset bits, so the page is found by its channel. Example: channelBit
        // 10 (binary 1010) gives pages for channels 1 and 3, and current channel 3 selects
        // position 1. If no page matches, the pager stays at position 0.
        for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
            FragmentPlaybackPreview fragmentPlaybackPreview = mFragmentPlaybackPreviewList.get(i);
            if (null != fragmentPlaybackPreview
                    && (fragmentPlaybackPreview.getmChannel() == mCurrentChannel)) {
                vp.setCurrentItem(i);
                break;
            }
        }
        // The listener is registered after setCurrentItem, so the initial selection does not reach
        // onPageSelected; onResume starts that playback instead.
        vp.setOnPageChangeListener(this);

    }

    @Override
    protected void onResume() {
        if (DEBUG) Log.d(TAG, "onResume()");
        super.onResume();
        if(DEBUG) Log.d(TAG, "play current channel:" + mCurrentChannel);
        // Starts only the current channel's fragment with its stored start time and flags. It also
        // sets the result code to that channel even before any setChannel method has run.
        for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
            FragmentPlaybackPreview fragmentPlaybackPreview = mFragmentPlaybackPreviewList.get(i);
            if (null != fragmentPlaybackPreview
                    && (fragmentPlaybackPreview.getmChannel() == mCurrentChannel)) {
                fragmentPlaybackPreview.play(mCurrentChannel, mStreamType,
                        mChannelStartTimeArray[mCurrentChannel], mEndTime,
                        mChannelVoiceStatusArray[mCurrentChannel],
                        mChannelPauseStatusArray[mCurrentChannel],
                        mChannelStopStatusArray[mCurrentChannel]);
                setResult(mCurrentChannel, mResultIntent);
                break;
            }
        }
        if (DEBUG) Log.d(TAG, "onResume(void)");
    }

    @Override
    protected void onStop() {
        if (DEBUG) Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (DEBUG) Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onStart() {
        if (DEBUG) Log.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (DEBUG) Log.d(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        if (null == outState) {
            outState = new Bundle();
        }
        // These keys match those read in onCreate, so changing one side alone loses that value
        // after recreation.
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
     * Public so other classes holding this activity can show the progress bar.
     */
    public void loadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the bar also stops taking up layout space.
     */
    public void unLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (DEBUG) Log.d(TAG, "onPageSelected(" + position + ")");
        // Every other page is stopped first, so only the selected page keeps playing.
        for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
            FragmentPlaybackPreview fragmentPlaybackPreview = mFragmentPlaybackPreviewList
                    .get(i);
            if (null != fragmentPlaybackPreview && i != position) {
                fragmentPlaybackPreview.stop();
            }
        }
        // The position indexes the list directly because the adapter serves the same list.
        // mCurrentChannel is then read from the fragment, since position and channel differ when
        // bits are skipped.
        FragmentPlaybackPreview fragmentPlaybackPreview = mFragmentPlaybackPreviewList
                .get(position);
        if (null != fragmentPlaybackPreview) {
            mCurrentChannel = fragmentPlaybackPreview.getmChannel();
            fragmentPlaybackPreview.play(mCurrentChannel, mStreamType,
                    mChannelStartTimeArray[mCurrentChannel], mEndTime,
                    mChannelVoiceStatusArray[mCurrentChannel],
                    mChannelPauseStatusArray[mCurrentChannel],
                    mChannelStopStatusArray[mCurrentChannel]);
            // The result code now follows the newly selected channel.
            setResult(mCurrentChannel, mResultIntent);
        }
        if (DEBUG) Log.d(TAG, "onPageSelected(void)");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (DEBUG) Log.d(TAG, "onPageScrollStateChanged(" + state + ")");

    }

    /**
     * Returns the channel bitmask read in onCreate.
     */
    public int getmBitChannel() {
        return mBitChannel;
    }

    @Override
    public void finish() {
        if (DEBUG) Log.d(TAG, "finish()");
        super.finish();
    }

    /**
     * Serves pages straight from mFragmentPlaybackPreviewList, so a list index and a pager
     * position are the same.
     */
    private class MyFragmentStatePagerAdapter extends
            FragmentStatePagerAdapter {

        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            // Cleared first so that building a new adapter does not append a second set of pages.
            mFragmentPlaybackPreviewList.clear();
            // Bits 0 to 31 are tested in increasing order, so pages are ordered by channel number.
            for (int i = 0; i < 32; i++) {
                if (((mBitChannel >> i) & 1) == 1) {
                    FragmentPlaybackPreview fragmentPlaybackPreview = FragmentPlaybackPreview.newInstance(i, mStreamType,
                            mChannelStartTimeArray[i], mEndTime, mChannelVoiceStatusArray[i],
                            mChannelPauseStatusArray[i], mChannelStopStatusArray[i]);
                    // After recreation the pager shows the pages the fragment manager restored, so
                    // the restored page of this channel is the one kept.
                    for (Fragment restored : fm.getFragments()) {
                        if (restored instanceof FragmentPlaybackPreview && ((FragmentPlaybackPreview) restored).getmChannel() == i) {
                            fragmentPlaybackPreview = (FragmentPlaybackPreview) restored;
                        }
                    }
                    // Set on both new and restored fragments, so a double tap on any page reaches
                    // this activity.
                    fragmentPlaybackPreview.setmOnVideoFrameDoubleTapListener(PlaybackPreviewActivity.this);
                    mFragmentPlaybackPreviewList.add(fragmentPlaybackPreview);
                }
            }
        }

        @Override
        public Fragment getItem(int pos) {
            return mFragmentPlaybackPreviewList.get(pos);
        }

        @Override
        public int getCount() {
            return mFragmentPlaybackPreviewList.size();
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        onBackPressed();
    }

    /**
     * The channel argument is a channel number. This setter also records the current channel in
     * the result Intent, which the other setters do not.
     */
    public void setChannelStartTime(int channel, String startTime) {
        mChannelStartTimeArray[channel] = startTime;
        mResultIntent.putExtra("currentChannel", mCurrentChannel);
        mResultIntent.putExtra("startTimeArray",
                mChannelStartTimeArray);
        setResult(mCurrentChannel, mResultIntent);
    }

    public void setChannelVoiceStatus(int channel, boolean isVoice) {
        if (DEBUG) Log.d(TAG, "setChannelVoiceStatus(" + channel + "," + isVoice + ")");
        // The whole array goes into the result, so the caller receives the voice flag of every
        // channel, not only this one.
        mChannelVoiceStatusArray[channel] = isVoice;
        mResultIntent.putExtra("voiceStatusArray",
                mChannelVoiceStatusArray);
        setResult(mCurrentChannel, mResultIntent);
    }

    public void setChannelPauseStatus(int channel, boolean isPause) {
        if (DEBUG) Log.d(TAG, "setChannelPauseStatus(" + channel + "," + isPause + ")");
        mChannelPauseStatusArray[channel] = isPause;
        mResultIntent.putExtra("pauseArray",
                mChannelPauseStatusArray);
        setResult(mCurrentChannel, mResultIntent);
    }

    public void setChannelStopStatus(int channel, boolean isStop) {
        if (DEBUG) Log.d(TAG, "setChannelStopStatus(" + channel + "," + isStop + ")");
        mChannelStopStatusArray[channel] = isStop;
        mResultIntent.putExtra("isStopArray",
                mChannelStopStatusArray);
        setResult(mCurrentChannel, mResultIntent);
    }

}

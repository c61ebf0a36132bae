/*
 * Shows one channel per page in a ViewPager. The arguments set by newInstance give the channel
 * count and start page, and onCreateView builds the pager, whose adapter creates every page
 * fragment at once and keeps them in mFragmentSingleList. Frame and refresh calls find their page
 * by using the channel as a list index. Alarm state and the gesture switch go to every page and
 * are also stored, so pages built later start with them. Page selection, scroll state and swipe
 * gestures travel up to the listeners and indicator set through the setters, while focus and
 * double taps go to mParentFragment.
 */
package com.garritix.video.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pager of single-channel pages (FragmentSingleVideo): page n shows channel n. It routes frames
 * and refreshes to the page of their channel, passes page events and swipe gestures up, and turns
 * a double tap back into the group view.
 */
public class FragmentSingleViewPager extends Fragment implements VideoView.OnVideoFrameFocusListener,
        VideoView.OnVideoFrameDoubleTapListener, RealPlayInterface, OnChannelUIRefresh,
        VideoView.OnVideoPreviewRevAlarmListener, VideoViewPager.VideoPagerGestureListener {
    private static final String TAG = "FragmentSingleViewPager";
    private static final boolean DEBUG = true;

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String PARAM_CHANNELS = "channels";
    private static final String PARAM_CURRENT_CHANNEL = "currentChannel";

    private int mChannels;// 总通道数 = 总页数
    /**
     * Read only in onCreateView, for the first page shown; page changes do not update it.
     */
    private int mCurrentChannel;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    /**
     * Built by the adapter constructor in onCreateView and null before that, which is why every
     * routing method checks it.
     */
    private List<FragmentSingleVideo> mFragmentSingleList;

    /**
     * Focus and double-tap events reach it only if it implements the matching interface; otherwise
     * they are dropped.
     */
    private Fragment mParentFragment;
    private IndicatorViewPager mIndicatorViewPager;
    private OnVideoPageChangeListener onVideoPageChangeListener;
    private VideoViewPager.VideoPagerGestureListener mVideoPagerGestureListener;
    /**
     * Kept so that a pager built after the setter is called still gets the value in onCreateView.
     */
    private int mUnableScreenX;

    /** Gestures default to on, as in FragmentSingleVideo. */
    private boolean isGesture = true;

    /**
     * Last alarm state passed in; 0 until the first call.
     */
    private int revMainStatus, revSubStatus, revMainType, revSubType;

    /**
     * @param channels number of channels, one page each
     * @param currentChannel channel of the page shown first
     */
    public static FragmentSingleViewPager newInstance(int channels, int currentChannel) {
        FragmentSingleViewPager fragment = new FragmentSingleViewPager();
        Bundle args = new Bundle();
        args.putInt(PARAM_CHANNELS, channels);
        args.putInt(PARAM_CURRENT_CHANNEL, currentChannel);
        // onCreate reads the arguments back, so they must be set before the fragment is added.
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentSingleViewPager() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both values stay 0, so the adapter builds no pages.
        if (getArguments() != null) {
            mChannels = getArguments().getInt(PARAM_CHANNELS);
            mCurrentChannel = getArguments().getInt(PARAM_CURRENT_CHANNEL);
            if (DEBUG)
                Log.d(TAG, "mChannels=" + mChannels + " mCurrentChannel=" + mCurrentChannel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_pager, container, false);

        mPager = (ViewPager) v.findViewById(R.id.pager);
        // Only a VideoViewPager from the layout reports gestures; a plain ViewPager gets neither
        // the listener nor the x limit.
        if (mPager instanceof VideoViewPager) {
            ((VideoViewPager) mPager).setVideoPagerGestureListener(this);
            ((VideoViewPager) mPager).setUnableScreenX(mUnableScreenX);
        }

        mPager.setPageTransformer(true, new DepthPageTransformer());
        // Building the adapter creates all page fragments and sets mFragmentSingleList, so routing
        // methods work from here on; each new view creates a new set of pages.
        mPagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Called after setAdapter, so the requested start page exists.
        mPager.setCurrentItem(mCurrentChannel);
        // Set after setCurrentItem, so selecting the start page is not reported to the listeners.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (DEBUG)
                    Log.d(TAG, "onPageSelected(" + position + ")");
                // The page number is the channel.
                if (onVideoPageChangeListener != null) {
                    // In single view the position is passed as the channel, so page 3 gives
                    // channel 3.
                    onVideoPageChangeListener.onVideoPageChangeListener(
                            VideoFrameType.SINGLE, position);
                }
                if (mIndicatorViewPager != null)
                    mIndicatorViewPager.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                if (mIndicatorViewPager != null)
                    mIndicatorViewPager.onPageScrolled(position,
                            positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mIndicatorViewPager != null)
                    mIndicatorViewPager.onPageScrollStateChanged(state);
            }
        });
        // An indicator set after this point is never bound to the pager here, but it still gets
        // page events from the listener above.
        if (mIndicatorViewPager != null)
            mIndicatorViewPager.setIndicatorViewPager(mPager);
        return v;
    }

    public void setmParentFragment(Fragment mParentFragment) {
        this.mParentFragment = mParentFragment;
    }

    /**
     * @param unableScreenX screen x from which on swipe gestures are not reported (see
     *            VideoViewPager)
     */
    public void setOnVideoPageChangeListener(OnVideoPageChangeListener onVideoPageChangeListener,
            int unableScreenX) {
        this.onVideoPageChangeListener = onVideoPageChangeListener;
        this.mUnableScreenX = unableScreenX;
        // Applied at once when the pager already exists; otherwise onCreateView applies the stored
        // value.
        if (mPager instanceof VideoViewPager) {
            ((VideoViewPager) mPager).setUnableScreenX(unableScreenX);
        }
    }

    public void setIndicatorViewPager(IndicatorViewPager mIndicatorViewPager) {
        this.mIndicatorViewPager = mIndicatorViewPager;
    }

    public void setVideoPagerGestureListener(VideoViewPager.VideoPagerGestureListener listener) {
        this.mVideoPagerGestureListener = listener;
    }

    @Override
    public void onGesture(int onGestureType) {
        // Gestures are dropped when no listener is set.
        if (mVideoPagerGestureListener != null) {
            mVideoPagerGestureListener.onGesture(onGestureType);
        }
    }

    /**
     * Turns touch gestures (zoom, pan, taps) of every page on or off.
     */
    public void setGesture(boolean isGesture) {
        // Stored first so that pages the adapter builds later start with the same setting.
        this.isGesture = isGesture;
        if (mFragmentSingleList != null) {
            // Iterating a synchronizedList needs its lock held, or another thread could change the
            // list in the middle of the loop.
            synchronized (mFragmentSingleList) {
                for (FragmentSingleVideo page : mFragmentSingleList) {
                    page.setGesture(isGesture);
                }
            }
        }
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        // instanceof is also false for null, so a missing parent drops the event.
        if (mParentFragment instanceof VideoView.OnVideoFrameFocusListener) {
            ((VideoView.OnVideoFrameFocusListener) mParentFragment)
                    .onVideoFrameFocusListener(channel);
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        if (DEBUG)
            Log.d(TAG, "onVideoFrameDoubleTapListener(" + channel + ")");
        // A double tap asks the parent to go back to the group view of that channel.
        if (mParentFragment instanceof OnVideoFrameChangedListener) {
            ((OnVideoFrameChangedListener) mParentFragment)
                    .onVideoFrameChangedListener(channel, VideoFrameType.GROUP);
        }
    }

    private FragmentSingleVideo queryPageByChannel(int channel) {
        // Channel n is list index n; out-of-range channels and calls before onCreateView give
        // null.
        if (mFragmentSingleList != null && channel >= 0
                && channel < mFragmentSingleList.size()) {
            return mFragmentSingleList.get(channel);
        }
        return null;
    }

    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height) {
        // A frame for a channel that has no page is dropped.
        FragmentSingleVideo page = queryPageByChannel(nChannel);
        if (page != null) {
            page.RealPlayRGBFrame(nChannel, data, width, height);
        }
    }

    @Override
    public void onChannelUIRefresh(int channel) {
        FragmentSingleVideo page = queryPageByChannel(channel);
        if (page != null) {
            page.onChannelUIRefresh(channel);
        }
    }

    @Override
    public void onVideoPreviewRevAlarmListener(int revMainStatus, int revSubStatus,
            int revMainType, int revSubType) {
        // Stored so that pages built later by the adapter receive the same state.
        this.revMainStatus = revMainStatus;
        this.revSubStatus = revSubStatus;
        this.revMainType = revMainType;
        this.revSubType = revSubType;
        if (mFragmentSingleList != null) {
            synchronized (mFragmentSingleList) {
                for (FragmentSingleVideo page : mFragmentSingleList) {
                    page.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus,
                            revMainType, revSubType);
                }
            }
        }
    }

    /**
     * Holds a fixed list of page fragments, one per channel. getItem returns these same instances.
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Runs once per onCreateView and builds all mChannels pages up front, each told its
         * channel, its parent and the current gesture and alarm state.
         */
        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            List<FragmentSingleVideo> mList = new ArrayList<>(mChannels);
            for (int i = 0; i < mChannels; ++i) {
                FragmentSingleVideo page = FragmentSingleVideo.newInstance(i);
                page.setParentFragment(FragmentSingleViewPager.this);
                page.setGesture(isGesture);
                page.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
                mList.add(page);
            }
            // Assigned only after the loop, so routing methods see either null or the full list.
            FragmentSingleViewPager.this.mFragmentSingleList = Collections.synchronizedList(mList);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built above rather than a new one, so the pager and the routing
            // list share the same page objects.
            return mFragmentSingleList.get(position);
        }

        @Override
        public int getCount() {
            // Equals mChannels.
            return mFragmentSingleList.size();
        }
    }
}

/*
 * Shows channels four to a page in a ViewPager. The arguments from newInstance give the page
 * count, the start page and how many channels the last page holds, and onCreateView builds the
 * pager and an adapter that creates every page fragment up front. A global channel is routed by
 * dividing it by MODE to find the page in mFragmentGroupList; for refresh and frame-colour calls,
 * the remainder gives the slot on that page. Alarm state is stored and sent to every page, and
 * page selection is reported as the first channel of the page. Swipe gestures, focus and double
 * taps travel up to the listeners and parent set through the setters.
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

import com.prirotor.videopreview.equipment.BaseFragmentgGroupViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pager of four-channel group pages (FragmentGroupVideo). It routes global channel numbers to the
 * page fragment that shows them and passes page events and swipe gestures up to the parent.
 */
public class FragmentgGroupViewPager extends BaseFragmentgGroupViewPager {
    private static final String TAG = "FragmentgGroupViewPager";
    private static final boolean DEBUG = true;

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String PARAM_PAGES = "pages";
    private static final String PARAM_CURRENT_PAGE = "currentPage";
    private static final String PARAM_COUNT_LAST_PAGE = "countLastPage";

    /** 每页显示数量 */
    private static final int MODE = 4;

    private int mPages;// 总页数
    /**
     * Index of the first page shown, read only in onCreateView.
     */
    private int mCurrentPage;
    private int mCountLastPage;// 最后一页显示数量

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    /**
     * Built by the adapter constructor in onCreateView and null before that, which is why every
     * routing method checks it.
     */
    private List<FragmentGroupVideo> mFragmentGroupList;

    /**
     * Set through setmParentFragment. Focus and double-tap events from the pages are forwarded to
     * it.
     */
    private Fragment mParentFragment;

    /**
     * Receives page selection and scroll events; it is bound to the pager only if set before
     * onCreateView runs.
     */
    private IndicatorViewPager mIndicatorViewPager;
    private OnVideoPageChangeListener onVideoPageChangeListener;
    private VideoViewPager.VideoPagerGestureListener mVideoPagerGestureListener;
    /**
     * Kept so that a pager built after the setter still gets the value.
     */
    private int mUnableScreenX;

    /**
     * Last alarm state passed in; 0 until the first call, and copied into each page the adapter
     * builds.
     */
    private int revMainStatus, revSubStatus, revMainType, revSubType;

    /**
     * @param countLastPage channels on the last page, -1 when it is full
     * @return A new instance of this fragment.
     */
    public static FragmentgGroupViewPager newInstance(int pages,
            int currentPage, int countLastPage) {
        FragmentgGroupViewPager fragment = new FragmentgGroupViewPager();
        Bundle args = new Bundle();
        args.putInt(PARAM_PAGES, pages);
        args.putInt(PARAM_CURRENT_PAGE, currentPage);
        args.putInt(PARAM_COUNT_LAST_PAGE, countLastPage);
        fragment.setArguments(args);
        // onCreate reads these back, so the arguments must be in place before the fragment is
        // added.
        return fragment;
    }

    public FragmentgGroupViewPager() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mPages stays 0 and the adapter builds no pages.
        if (getArguments() != null) {
            mPages = getArguments().getInt(PARAM_PAGES);
            // Pages are 0-based, so 0 shows channels 0 to 3.
            mCurrentPage = getArguments().getInt(PARAM_CURRENT_PAGE);
            // Passed only to the last page; -1 means that page is full, as newInstance documents.
            mCountLastPage = getArguments().getInt(PARAM_COUNT_LAST_PAGE);
            if (DEBUG)
                Log.d(TAG, "mPages=" + mPages + " mCurrentPage=" + mCurrentPage
                        + " mCountLastPage=" + mCountLastPage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_pager, container, false);

        mPager = (ViewPager) v.findViewById(R.id.pager);
        // Swipes up and down reach the parent through onGesture.
        if (mPager instanceof VideoViewPager) {
            ((VideoViewPager) mPager).setVideoPagerGestureListener(this);
            ((VideoViewPager) mPager).setUnableScreenX(mUnableScreenX);
        }

        mPager.setPageTransformer(true, new DepthPageTransformer());
        // Creates all page fragments and sets mFragmentGroupList; each new view gets a new set of
        // pages.
        mPagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Called after setAdapter, so the requested start page exists.
        mPager.setCurrentItem(mCurrentPage);
        // Set after setCurrentItem, so selecting the start page is not reported.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (DEBUG)
                    Log.d(TAG, "onPageSelected(" + position + ")");
                if (onVideoPageChangeListener != null) {
                    // Reports the first global channel of the selected page: page 2 gives channel
                    // 8.
                    onVideoPageChangeListener.onVideoPageChangeListener(
                            VideoFrameType.GROUP, position * MODE);
                }
                // IndicatorViewPager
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
        // An indicator set later is never bound to the pager here, though it still gets page
        // events.
        if (mIndicatorViewPager != null)
            mIndicatorViewPager.setIndicatorViewPager(mPager);
        return v;
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        if (DEBUG)
            Log.d(TAG, "onVideoFrameFocusListener(" + channel + ")");
        // instanceof is also false for null, so without a matching parent the focus event is
        // dropped.
        if (mParentFragment instanceof VideoView.OnVideoFrameFocusListener) {
            ((VideoView.OnVideoFrameFocusListener) mParentFragment)
                    .onVideoFrameFocusListener(channel);
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        if (DEBUG)
            Log.d(TAG, "onVideoFrameDoubleTapListener(" + channel + ")");
        // A double tap asks the parent to show that channel in single-channel view.
        if (mParentFragment instanceof OnVideoFrameChangedListener) {
            ((OnVideoFrameChangedListener) mParentFragment)
                    .onVideoFrameChangedListener(channel, VideoFrameType.SINGLE);
        }
    }

    /**
     * Returns the page fragment showing a global channel, or null.
     */
    private FragmentGroupVideo queryPageByChannel(int channel) {
        // The page is the channel divided by 4, rounded down: channel 9 gives page 2. A negative
        // channel gives a negative page and is rejected.
        int page = (int) Math.floor(channel * 1.0f / MODE);
        // The result is also null before onCreateView or past the last page: with 3 pages, channel
        // 12 gives page 3 and so null.
        if (mFragmentGroupList != null && page >= 0
                && page < mFragmentGroupList.size()) {
            return mFragmentGroupList.get(page);
        }
        return null;
    }

    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] data, int width,
            int height) {
        // The page's VideoLayout reduces the global channel to a slot itself.
        FragmentGroupVideo fragmentGroupVideo = queryPageByChannel(nChannel);
        // A frame for a channel that has no page is dropped.
        if (fragmentGroupVideo != null) {
            fragmentGroupVideo.RealPlayRGBFrame(nChannel, data, width, height);
        }
    }

    @Override
    public void setmParentFragment(Fragment mParentFragment) {
        this.mParentFragment = mParentFragment;
    }

    @Override
    public void setOnVideoPageChangeListener(
            OnVideoPageChangeListener onVideoPageChangeListener) {
        // Unlike the single pager, this setter takes no x limit; that value comes with
        // setVideoPagerGestureListener.
        this.onVideoPageChangeListener = onVideoPageChangeListener;
    }

    @Override
    public void setIndicatorViewPager(IndicatorViewPager mIndicatorViewPager) {
        if (DEBUG)
            Log.d(TAG, "setIndicatorViewPager()");
        this.mIndicatorViewPager = mIndicatorViewPager;
    }

    /**
     * Takes effect for a pager built later in onCreateView, and at once for an existing one.
     */
    @Override
    public void setVideoPagerGestureListener(
            VideoViewPager.VideoPagerGestureListener mVideoPagerGestureListener,
            int unableScreenX) {
        // The pager always reports to this fragment; onGesture then forwards to the listener
        // stored here.
        this.mVideoPagerGestureListener = mVideoPagerGestureListener;
        this.mUnableScreenX = unableScreenX;
        if (mPager instanceof VideoViewPager) {
            ((VideoViewPager) mPager).setUnableScreenX(unableScreenX);
        }
    }

    @Override
    public void onGesture(int gesture) {
        // Dropped when no listener is set.
        if (mVideoPagerGestureListener != null) {
            mVideoPagerGestureListener.onGesture(gesture);
        }
    }

    @Override
    public void onChannelUIRefresh(int channel) {
        // Finds the page by channel / MODE before the remainder picks the slot.
        FragmentGroupVideo fragmentGroupVideo = queryPageByChannel(channel);
        if (fragmentGroupVideo != null) {
            // For example, channel 9 becomes slot 1 on page 2.
            fragmentGroupVideo.onChannelUIRefresh(channel % MODE);// 需要取余数
        }
    }

    @Override
    public void setCheckedChannelFrameColor(int channel) {
        FragmentGroupVideo fragmentGroupVideo = queryPageByChannel(channel);
        if (fragmentGroupVideo != null) {
            // Channel 6 gives slot 2 on page 1.
            fragmentGroupVideo.setCheckedChannelFrameColor(channel % MODE);
        }
    }

    @Override
    public void restoreCheckedChannelFrameColor(int channel) {
        FragmentGroupVideo fragmentGroupVideo = queryPageByChannel(channel);
        if (fragmentGroupVideo != null) {
            // Uses the same reduction as setCheckedChannelFrameColor, so a channel is restored on
            // the same slot it was marked on.
            fragmentGroupVideo.restoreCheckedChannelFrameColor(channel % MODE);
        }
    }

    @Override
    public void onVideoPreviewRevAlarmListener(int revMainStatus,
            int revSubStatus, int revMainType, int revSubType) {
        // Stored so that pages built later by the adapter receive the same state.
        this.revMainStatus = revMainStatus;
        this.revSubStatus = revSubStatus;
        this.revMainType = revMainType;
        this.revSubType = revSubType;
        // Reaches only pages already built; before onCreateView the stored values wait for the
        // adapter.
        if (mFragmentGroupList != null) {
            for (FragmentGroupVideo v : mFragmentGroupList) {
                if (v != null) {
                    v.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus,
                            revMainType, revSubType);
                }
            }
        }
    }

    /**
     * Holds a fixed list of page fragments. getItem returns these same instances, and the routing
     * methods reach pages through that list.
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Runs once per onCreateView and creates all mPages pages before the pager asks for any.
         */
        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            FragmentGroupVideo fragmentGroupVideo;
            List<FragmentGroupVideo> mList = new ArrayList<>(mPages);
            for (int i = 0; i < mPages; ++i) {
                // Every page except the last gets -1, a full page of four; only the last page may
                // show fewer channels.
                if (i == mPages - 1) {
                    // With mPages 3, pages 0 and 1 get -1 and page 2 gets mCountLastPage.
                    fragmentGroupVideo = FragmentGroupVideo.newInstance(i, mCountLastPage);
                } else {
                    fragmentGroupVideo = FragmentGroupVideo.newInstance(i, -1);
                }
                mList.add(fragmentGroupVideo);
                // Lets the page report its events to this fragment.
                fragmentGroupVideo.setParentFragment(FragmentgGroupViewPager.this);
                // Hands over the alarm state stored so far before the page's views exist.
                fragmentGroupVideo.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
            }
            // Assigned after the loop, so routing methods see either null or the whole list.
            FragmentgGroupViewPager.this.mFragmentGroupList = Collections.synchronizedList(mList);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built above, so the pager shows the same objects that the
            // routing methods reach.
            return mFragmentGroupList.get(position);
        }

        @Override
        public int getCount() {
            // Equals mPages.
            return mFragmentGroupList.size();
        }
    }
}

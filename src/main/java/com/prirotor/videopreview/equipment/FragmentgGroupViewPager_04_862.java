/*
 * Pager fragment that shows mPages grid pages of six channels each in a ViewPager. The adapter's
 * constructor builds every page fragment up front; the last page gets mCountLastPage slots and
 * each other page is full. Calls that name a global channel (frames, cached-image refresh, frame
 * colour) go to page channel/6, and that page reduces the channel to a slot with channel%6.
 * Selecting a page reports its first channel to the OnVideoPageChangeListener and mirrors scroll
 * events to the IndicatorViewPager. The indicator must be set before onCreateView runs, or it is
 * never bound to the pager.
 */
package com.prirotor.videopreview.equipment;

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

import com.garritix.video.view.DepthPageTransformer;
import com.garritix.video.view.IndicatorViewPager;
import com.garritix.video.view.MyOnPageChangeListener;
import com.garritix.video.view.OnVideoFrameChangedListener;
import com.garritix.video.view.OnVideoPageChangeListener;
import com.garritix.video.view.R;
import com.garritix.video.view.VideoFrameType;
import com.garritix.video.view.VideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentgGroupViewPager_04_862 extends BaseFragmentgGroupViewPager {
    private static final String TAG = "FragmentgGroupViewPager_04_862";
    private static final boolean DEBUG = true;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String PARAM_PAGES = "pages";
    private static final String PARAM_CURRENT_PAGE = "currentPage";
    private static final String PARAM_COUNT_LAST_PAGE = "countLastPage";

    private int mPages;// 总页数
    /**
     * Page the pager opens on when the view is created.
     */
    private int mCurrentPage;
    /**
     * Slot count for the last page only; every earlier page shows six.
     */
    private int mCountLastPage;// 最后一页显示数量

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    /**
     * One fragment per page, indexed by page number. It stays null until onCreateView builds the
     * adapter, which is why every routing method checks it.
     */
    private List<FragmentGroupVideo_04_862> mFragmentGroupList;

    /**
     * Receives focus and double-tap events, which the pages forward here through their own parent
     * reference.
     */
    private Fragment mParentFragment;

    private IndicatorViewPager mIndicatorViewPager;
    private OnVideoPageChangeListener onVideoPageChangeListener;

    /**
     * Latest alarm status, copied into each page fragment when the adapter creates it.
     */
    private int revMainStatus, revSubStatus, revMainType, revSubType;

    /**
     * @return A new instance of this fragment.
     */
    public static FragmentgGroupViewPager_04_862 newInstance(int pages,
            int currentPage, int countLastPage) {
        FragmentgGroupViewPager_04_862 fragment = new FragmentgGroupViewPager_04_862();
        Bundle args = new Bundle();
        args.putInt(PARAM_PAGES, pages);
        args.putInt(PARAM_CURRENT_PAGE, currentPage);
        args.putInt(PARAM_COUNT_LAST_PAGE, countLastPage);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentgGroupViewPager_04_862() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPages = getArguments().getInt(PARAM_PAGES);
            mCurrentPage = getArguments().getInt(PARAM_CURRENT_PAGE);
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

        mPager.setPageTransformer(true, new DepthPageTransformer());
        // The adapter's constructor builds all page fragments at this point. It uses the child
        // fragment manager, so the pages are nested under this fragment.
        mPagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mCurrentPage);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (DEBUG)
                    Log.d(TAG, "onPageSelected(" + position + ")");
                if (onVideoPageChangeListener != null) {
                    // Reports the first channel of the selected page: page 3 gives channel 18.
                    onVideoPageChangeListener.onVideoPageChangeListener(
                            VideoFrameType.GROUP, position * 6);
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
        // The indicator is bound only if setIndicatorViewPager ran before this view was created. A
        // later call only stores the field, and the scroll callbacks then reach it without it
        // being bound to the pager.
        if (mIndicatorViewPager != null)
            mIndicatorViewPager.setIndicatorViewPager(mPager);
        return v;
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        if (DEBUG)
            Log.d(TAG, "onVideoFrameFocusListener(" + channel + ")");
        if (mParentFragment instanceof VideoView.OnVideoFrameFocusListener) {
            ((VideoView.OnVideoFrameFocusListener) mParentFragment)
                    .onVideoFrameFocusListener(channel);
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        if (DEBUG)
            Log.d(TAG, "onVideoFrameFocusListener(" + channel + ")");
        // A double tap is passed on as a change to a SINGLE frame for that channel, and only if
        // the parent implements OnVideoFrameChangedListener.
        if (mParentFragment instanceof OnVideoFrameChangedListener) {
            ((OnVideoFrameChangedListener) mParentFragment)
                    .onVideoFrameChangedListener(channel, VideoFrameType.SINGLE);
        }
    }

    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] data, int width,
            int height) {
        // Page from the global channel: 14 / 6 = 2.33, floored to page 2; the page itself then
        // takes 14 % 6 = 2 as the slot. Channel -1 floors to page -1 and is rejected by the range
        // check.
        int page = (int) Math.floor(nChannel * 1.0f / 6.0f);
        if (mFragmentGroupList != null && page >= 0
                && page < mFragmentGroupList.size()) {
            FragmentGroupVideo_04_862 fragmentGroupVideo = mFragmentGroupList
                    .get(page);
            if (fragmentGroupVideo != null) {
                fragmentGroupVideo.RealPlayRGBFrame(nChannel, data, width,
                        height);
            }
        }
    }

    @Override
    public void setmParentFragment(Fragment mParentFragment) {
        this.mParentFragment = mParentFragment;
    }

    @Override
    public void setOnVideoPageChangeListener(
            OnVideoPageChangeListener onVideoPageChangeListener) {
        this.onVideoPageChangeListener = onVideoPageChangeListener;
    }

    @Override
    public void setIndicatorViewPager(IndicatorViewPager mIndicatorViewPager) {
        if (DEBUG)
            Log.d(TAG, "setIndicatorViewPager()");
        this.mIndicatorViewPager = mIndicatorViewPager;
    }

    @Override
    public void onChannelUIRefresh(int channel) {
        // Same page lookup as for frames. The page's method expects a slot index, so the channel
        // is reduced here; channel 14 becomes slot 2 on page 2.
        int page = (int) Math.floor(channel * 1.0f / 6.0f);
        if (mFragmentGroupList != null && page >= 0
                && page < mFragmentGroupList.size()) {
            FragmentGroupVideo_04_862 fragmentGroupVideo = mFragmentGroupList
                    .get(page);
            if (fragmentGroupVideo != null) {
                fragmentGroupVideo.onChannelUIRefresh(channel % 6);// 需要取余数
            }
        }
    }

    @Override
    public void setCheckedChannelFrameColor(int channel) {
        // Page = channel/6 and slot = channel%6, as in onChannelUIRefresh; channel 7 marks slot 1
        // on page 1.
        int page = (int) Math.floor(channel * 1.0f / 6.0f);
        if (mFragmentGroupList != null && page >= 0
                && page < mFragmentGroupList.size()) {
            FragmentGroupVideo_04_862 fragmentGroupVideo = mFragmentGroupList
                    .get(page);
            if (fragmentGroupVideo != null) {
                fragmentGroupVideo.setCheckedChannelFrameColor(channel % 6);
            }
        }
    }

    @Override
    public void restoreCheckedChannelFrameColor(int channel) {
        // Page = channel/6 and slot = channel%6, as in onChannelUIRefresh; channel 7 restores slot
        // 1 on page 1.
        int page = (int) Math.floor(channel * 1.0f / 6.0f);
        if (mFragmentGroupList != null && page >= 0
                && page < mFragmentGroupList.size()) {
            FragmentGroupVideo_04_862 fragmentGroupVideo = mFragmentGroupList
                    .get(page);
            if (fragmentGroupVideo != null) {
                fragmentGroupVideo.restoreCheckedChannelFrameColor(channel % 6);
            }
        }
    }

    @Override
    public void onVideoPreviewRevAlarmListener(int revMainStatus,
            int revSubStatus, int revMainType, int revSubType) {
        Log.d("receiveParameter","FragmentgGroupViewPager onVideoPreviewRevAlarmListener("+revMainStatus+","+revSubStatus+","+revMainType+","+revSubType+")");
        this.revMainStatus = revMainStatus;
        this.revSubStatus = revSubStatus;
        this.revMainType = revMainType;
        this.revSubType = revSubType;
        // Before the adapter exists, only the fields are updated; the adapter later seeds each new
        // page from them.
        if (mFragmentGroupList != null) {
            for (FragmentGroupVideo_04_862 v : mFragmentGroupList) {
                // The loop stops at the first null entry, so pages after it do not receive this
                // update.
                if (v == null)
                    break;
                v.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus,
                        revMainType, revSubType);
            }
        }
    }

    /**
     * Pager adapter that hands out the prebuilt page fragments instead of creating them in
     * getItem.
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            FragmentGroupVideo_04_862 fragmentGroupVideo;
            // With mPages of 0, the list stays empty and the pager shows no page.
            List<FragmentGroupVideo_04_862> mList = new ArrayList<>(mPages);
            // For example, mPages=3 and mCountLastPage=4 give pages 0 and 1 a count of -1 (six
            // slots each) and page 2 four slots.
            for (int i = 0; i < mPages; ++i) {
                // only the last page may show fewer channels
                if (i == mPages - 1) {
                    fragmentGroupVideo = FragmentGroupVideo_04_862.newInstance(
                            i, mCountLastPage);
                } else {
                    fragmentGroupVideo = FragmentGroupVideo_04_862.newInstance(
                            i, -1);
                }
                mList.add(fragmentGroupVideo);
                fragmentGroupVideo.setParentFragment(FragmentgGroupViewPager_04_862.this);
                Log.d("receiveParameter","FragmentgGroupViewPager MyFragmentStatePagerAdapter("+revMainStatus+","+revSubStatus+","+revMainType+","+revSubType+")");
                // Seeds the page with the current alarm status so its onCreateView applies it when
                // the page is first shown.
                fragmentGroupVideo.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
            }
            // Wrapped so single get and size calls on the list are synchronized; it replaces any
            // list from an earlier onCreateView.
            FragmentgGroupViewPager_04_862.this.mFragmentGroupList = Collections.synchronizedList(mList);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance for a position every time, taken from the list built in
            // the constructor.
            return mFragmentGroupList.get(position);
        }

        @Override
        public int getCount() {
            // Page count equals mPages, fixed when the adapter is built.
            return mFragmentGroupList.size();
        }
    }
}

/*
 * Shows one page of live video frames in a VideoLayout, built from a page number and
 * visible-channel count that newInstance stores in the arguments and onCreate reads back. Focus
 * and double-tap events from the layout go to the parent fragment if it implements the matching
 * listener, and decoded frames go straight to the layout. onPause saves each child's small bitmap
 * in BitmapCache under key mPage * 4 + index and recycles the view. onResume reads the same keys
 * and redraws them shortly after. Alarm status values are kept in fields so a layout created later
 * still receives the latest values.
 */
package com.garritix.video.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;

/**
 * 创建该fragment对象的时候携带有效视频数量参数
 * 一页data
 * FragmentGroupVideo.newInstance(mPage, validChannelCountOfCurrentPage);
 */
public class FragmentGroupVideo extends Fragment implements VideoView.OnVideoFrameFocusListener, VideoView.OnVideoFrameDoubleTapListener, RealPlayInterface
        , OnChannelUIRefresh, VideoView.OnVideoPreviewRevAlarmListener {

    private static final String TAG = "FragmentGroupVideo";

    private static final String PARAM_PAGE = "page";
    private static final String PARAM_COUNT = "count";

    private static final boolean DEBUG = true;

    private Fragment mParentFragment;


    private VideoLayout mVideoLayout;

    /**
     * 页数
     */
    private int mPage;

    /**
     * 当前页的有效通道数
     */
    private int mCount;

    /**
     * Last alarm values received; onCreateView pushes them into each newly inflated layout, so
     * values delivered before the view exists are not lost. They stay 0 until the first callback.
     */
    private int revMainStatus;
    private int revSubStatus;
    private int revMainType;
    private int revSubType;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     */
    public static FragmentGroupVideo newInstance(int page, int validChannelCountOfCurrentPage) {
        FragmentGroupVideo fragment = new FragmentGroupVideo();

        // Page and count travel in the arguments bundle because the framework keeps arguments when
        // it recreates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putInt(PARAM_PAGE, page);
        args.putInt(PARAM_COUNT, validChannelCountOfCurrentPage);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all input must
     * come through the arguments set in newInstance.
     */
    public FragmentGroupVideo() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mPage and mCount stay 0, which selects page 0 with no visible
        // channels.
        if (getArguments() != null) {
            mPage = getArguments().getInt(PARAM_PAGE);
            mCount = getArguments().getInt(PARAM_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (DEBUG) Log.d(TAG, mPage + " onCreateView()");

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.video_group, container, false);
        mVideoLayout = (VideoLayout) v.findViewById(R.id.videoLayout);
        mVideoLayout.setmPage(mPage);
        mVideoLayout.setVideoFrameFocusListener(this);
        mVideoLayout.setVideoFrameDoubleTapListener(this);
        mVideoLayout.setVisibleChannelCountOfCurrentPage(mCount);
        // Replays the stored alarm status, which may have arrived before this layout was inflated.
        mVideoLayout.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
        Log.d("receiveParameter", "FragmentGroupVideo onCreateView("+revMainStatus+","+revSubStatus+","+revMainType+","+revSubType+")");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (DEBUG) Log.d(TAG, mPage + " onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.d(TAG, mPage + " onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (DEBUG) Log.d(TAG, mPage + " onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (DEBUG) Log.d(TAG, mPage + " onDetach()");
        super.onDetach();
    }

    @Override
    public void onStart() {
        if (DEBUG) Log.d(TAG, mPage + " onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        if (DEBUG) Log.d(TAG, mPage + " onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (DEBUG) Log.d(TAG, mPage + " onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        if (DEBUG) Log.d(TAG, mPage + " onResume()");
        super.onResume();

        // Relies on onCreateView having set mVideoLayout. Each child index is the channel slot
        // within this page, so onChannelUIRefresh turns it into a cache key.
        for (int i = 0; i < mVideoLayout.getChildCount(); i++) {
            onChannelUIRefresh(i);
        }

    }

    //onPause()---onStop()
    @Override
    public void onPause() {
        if (DEBUG) Log.d(TAG, mPage + " onPause()");
        super.onPause();
        if (mVideoLayout != null) {
            for (int i = 0; i < mVideoLayout.getChildCount(); i++) {
                VideoView videoView = (VideoView) mVideoLayout.getChildAt(i);
                // The cache key joins page and slot: page 2, child 1 gives 2 * 4 + 1 = 9, the key
                // onChannelUIRefresh(1) reads on page 2. The snapshot is taken before recycle() so
                // the image still exists when it is saved.
                BitmapCache.wirteBitmap(mPage * 4 + i, videoView.getLittleBitmap());
                if (videoView != null) {
                    videoView.recycle();
                }
            }
        }
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        if (DEBUG) Log.d(TAG, "onVideoFrameFocusListener(" + channel + ")");
        if (DEBUG) Log.d(TAG, "onVideoFrameFocusListener()" + (mParentFragment instanceof VideoView.OnVideoFrameFocusListener));
        // Events reach the parent only when setParentFragment was called with a fragment that
        // implements this listener; otherwise they are dropped after logging.
        if (mParentFragment instanceof VideoView.OnVideoFrameFocusListener) {
            VideoView.OnVideoFrameFocusListener listener = (VideoView.OnVideoFrameFocusListener) mParentFragment;
            listener.onVideoFrameFocusListener(channel);
        }
    }


    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        if (DEBUG) Log.d(TAG, "onVideoFrameDoubleTapListener(" + channel + ")");
        if (DEBUG) Log.d(TAG, "onVideoFrameDoubleTapListener()" + (mParentFragment instanceof VideoView.OnVideoFrameDoubleTapListener));
        if (mParentFragment instanceof VideoView.OnVideoFrameDoubleTapListener) {
            VideoView.OnVideoFrameDoubleTapListener listener = (VideoView.OnVideoFrameDoubleTapListener) mParentFragment;
            listener.onVideoFrameDoubleTapListener(channel);
        }
    }

    /**
     * Must be called for focus and double-tap events to leave this fragment. The reference is not
     * kept in the arguments.
     */
    public void setParentFragment(Fragment fragment) {
        mParentFragment = fragment;
    }

    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height) {
        // Frames that arrive before onCreateView has run are dropped.
        if (mVideoLayout != null) {
            mVideoLayout.RealPlayRGBFrame(nChannel, data, width, height);
        }
    }

    @Override
    public void onChannelUIRefresh(final int channel) {
        // Uses the same mPage * 4 + channel key as onPause; returns early when nothing was cached
        // for this slot or the view does not exist yet.
        final VideoView.LittleBitmap littleBitmap = BitmapCache.readBitmap(mPage * 4 + channel);
        if (littleBitmap == null || mVideoLayout == null) {
            return;
        }
        final VideoView videoView = (VideoView) mVideoLayout.getChildAt(channel);
        if (videoView != null) {
            // The bitmap is drawn in a runnable posted to the view about 10 ms later rather than
            // at once; the cached data and the view are captured as finals for that later run.
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(), littleBitmap.getHeight());
                }
            }, 10);
        }
    }

    /**
     * channel is the child index within this page; getChildAt returns null for an index out of
     * range, so such a call does nothing.
     */
    public void setCheckedChannelFrameColor(int channel) {
        if (DEBUG) Log.d(TAG, "setCheckedChannelFrameColor(" + channel + ")" + " page=" + mPage);
        if (mVideoLayout != null) {
            VideoView videoView = (VideoView) mVideoLayout.getChildAt(channel);
            if (videoView != null)
                videoView.setSelectedFrameColor();
        }
    }

    /**
     * Reverses setCheckedChannelFrameColor for the same child index, under the same null and range
     * checks.
     */
    public void restoreCheckedChannelFrameColor(int channel) {
        if (DEBUG) Log.d(TAG, "restoreCheckedChannelFrameColor(" + channel + ")" + " page=" + mPage);
        if (mVideoLayout != null) {
            VideoView videoView = (VideoView) mVideoLayout.getChildAt(channel);
            if (videoView != null)
                videoView.restoreDefaultFrameColor();
        }
    }

    @Override
    public void onVideoPreviewRevAlarmListener(int revMainStatus, int revSubStatus, int revMainType, int revSubType) {
        Log.d("receiveParameter", "FragmentGroupVideo onVideoPreviewRevAlarmListener("+revMainStatus+","+revSubStatus+","+revMainType+","+revSubType+")");
        // Stored first so onCreateView can replay the values if the layout is inflated later, then
        // forwarded at once when a layout already exists.
        this.revMainStatus = revMainStatus;
        this.revSubStatus = revSubStatus;
        this.revMainType = revMainType;
        this.revSubType = revSubType;
        if (mVideoLayout != null){
            mVideoLayout.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
        }
    }
}

/*
 * Shows one page of a six-slot video grid. The first mCount frames of the inflated layout get
 * channel numbers page*6+i, and their focus and double-tap events are forwarded to the parent
 * fragment. Decoded frames arrive through RealPlayRGBFrame and are drawn into slot channel%6. On
 * pause, each slot's small bitmap is written to BitmapCache under the key page*6+slot and the view
 * is recycled. On resume, the cached images are read back and drawn after a short delay. Alarm
 * status is stored when it arrives, so views inflated later still receive it in onCreateView.
 */
package com.prirotor.videopreview.equipment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;
import com.garritix.video.view.BitmapCache;
import com.garritix.video.view.OnChannelUIRefresh;
import com.garritix.video.view.R;
import com.garritix.video.view.VideoFrameType;
import com.garritix.video.view.VideoView;

public class FragmentGroupVideo_04_862 extends Fragment implements
        VideoView.OnVideoFrameFocusListener, VideoView.OnVideoFrameDoubleTapListener,
        RealPlayInterface, OnChannelUIRefresh,VideoView.OnVideoPreviewRevAlarmListener {
    private static final String TAG = "FragmentGroupVideo_04_862";
    private static final boolean DEBUG = true;
    /**
     * Argument keys written by newInstance and read back in onCreate, so page and count survive
     * recreation of the fragment.
     */
    private static final String PARAM_PAGE = "page";
    private static final String PARAM_COUNT = "count";

    private int mPage;// 当前页码
    private int mCount;// 某页显示数量

    /**
     * Also used as the page size in the BitmapCache key (mPage * mVideoView.length + i). This must
     * stay equal to mode, which is used to number the channels.
     */
    private VideoView mVideoView[] = new VideoView[6];
    /**
     * Ids in slot order: entry i is the view for slot i of the page.
     */
    private int[] mVideoViewId = new int[] { R.id.videoView_ch_01,
            R.id.videoView_ch_02, R.id.videoView_ch_03, R.id.videoView_ch_04,
            R.id.videoView_ch_05, R.id.videoView_ch_06 };

    /**
     * Slots per page. It is the default count when a negative count is passed, and the divisor
     * that maps a global channel to a slot.
     */
    private int mode = 6;

    private Fragment mParentFragment;

    /**
     * Last alarm status received, kept so onCreateView can apply it to views inflated after the
     * status arrived; all four are 0 until the first call.
     */
    private int revMainStatus, revSubStatus, revMainType, revSubType;
    /**
     * A negative count asks for a full page; for example, newInstance(1, -1) shows six channels, 6
     * to 11.
     */
    public static FragmentGroupVideo_04_862 newInstance(int page, int count) {
        FragmentGroupVideo_04_862 fragment = new FragmentGroupVideo_04_862();
        Bundle args = new Bundle();
        args.putInt(PARAM_PAGE, page);
        args.putInt(PARAM_COUNT, count);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, required so the framework can recreate the fragment; page and
     * count come back through the arguments.
     */
    public FragmentGroupVideo_04_862() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPage = getArguments().getInt(PARAM_PAGE);
            mCount = getArguments().getInt(PARAM_COUNT);
            if (DEBUG)
                Log.d(TAG, "mPage=" + mPage + " mCount=" + mCount);

            // Any negative count becomes a full page of mode (6) slots. A count of 0 stays 0, and
            // then no slot is configured.
            if (mCount < 0) {
                mCount = this.mode;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (DEBUG)
            Log.d(TAG, mPage + " onCreateView()");

        View v = inflater.inflate(R.layout.video_group_04_862, container, false);

        // All six views are looked up, but only the first mCount are set up. For example, with
        // mPage=1 and mCount=4, slots 0 to 3 get channels 6 to 9, and slots 4 and 5 get neither a
        // channel nor listeners.
        for (int i = 0; i < mVideoView.length; i++) {
            mVideoView[i] = (VideoView) v.findViewById(mVideoViewId[i]);
            if ((i + 1) <= mCount) {
                mVideoView[i].setGesture(true);
                mVideoView[i].setmChannel(mPage * this.mode + i);
                mVideoView[i].setVideoFrameFocusListener(this);
                mVideoView[i].setVideoFrameDoubleTapListener(this);
                mVideoView[i].setRevAlarmStatus(revMainStatus, revSubStatus,
						revMainType, revSubType, VideoFrameType.GROUP);
            }
        }
        Log.d("receiveParameter","FragmentGroupVideo onCreateView("+revMainStatus+","+revSubStatus+","+revMainType+","+revSubType+")");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (DEBUG)
            Log.d(TAG, mPage + " onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        if (DEBUG)
            Log.d(TAG, mPage + " onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (DEBUG)
            Log.d(TAG, mPage + " onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (DEBUG)
            Log.d(TAG, mPage + " onDetach()");
        super.onDetach();
    }

    @Override
    public void onStart() {
        if (DEBUG)
            Log.d(TAG, mPage + " onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        if (DEBUG)
            Log.d(TAG, mPage + " onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (DEBUG)
            Log.d(TAG, mPage + " onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        if (DEBUG)
            Log.d(TAG, mPage + " onResume()");
        super.onResume();
        // 刷新所有当前页图像
        for (int i = 0; i < mVideoView.length; i++) {
            // i is a slot index (0 to 5), not a global channel; onChannelUIRefresh adds the page
            // offset itself.
            onChannelUIRefresh(i);
        }
    }

    @Override
    public void onPause() {
        if (DEBUG)
            Log.d(TAG, mPage + " onPause()");
        super.onPause();

        for (int i = 0; i < mVideoView.length; i++) {
            // The cache is written first and the view recycled afterwards. The key mPage*6+i is
            // the one onChannelUIRefresh reads on resume; for example, page 2, slot 3 gives key
            // 15.
            if (mVideoView[i] != null) {
                // 缓存
                BitmapCache.wirteBitmap(mPage * mVideoView.length + i,
                        mVideoView[i].getLittleBitmap());
                if (mVideoView[i] != null) {
                    mVideoView[i].recycle();
                }
            }
        }
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        if (DEBUG)
            Log.d(TAG, "onVideoFrameFocusListener(" + channel + ")");
        // When no parent has been set, the instanceof check fails on null and the event is
        // dropped.
        if (mParentFragment instanceof VideoView.OnVideoFrameDoubleTapListener) {
            ((VideoView.OnVideoFrameFocusListener) mParentFragment)
                    .onVideoFrameFocusListener(channel);
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        if (DEBUG)
            Log.d(TAG, "onVideoFrameDoubleTapListener(" + channel + ")");
        if (DEBUG)
            Log.d(TAG,
                    "onVideoFrameDoubleTapListener()"
                            + (mParentFragment instanceof VideoView.OnVideoFrameDoubleTapListener));
        // The event reaches the parent only if it implements the double-tap listener; otherwise it
        // ends here.
        if (mParentFragment instanceof VideoView.OnVideoFrameDoubleTapListener) {
            ((VideoView.OnVideoFrameDoubleTapListener) mParentFragment)
                    .onVideoFrameDoubleTapListener(channel);
        }
    }

    /**
     * Must be called before any callbacks can leave this page; the pager adapter calls it as it
     * builds each page.
     */
    public void setParentFragment(Fragment mParentFragment) {
        this.mParentFragment = mParentFragment;
    }

    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] data, int width,
            int height) {
        // Maps a global channel to its slot on this page: channel 14 gives 14 % 6 = 2. Slots whose
        // view is not inflated yet are null and skipped.
        nChannel = nChannel % this.mode;;
        if (mVideoView[nChannel] != null) {
            mVideoView[nChannel].setBitmap(data, width, height);
        }
    }

    @Override
    public void onChannelUIRefresh(final int channel) {
        // channel here is a slot index; the cache key adds the page offset, so page 1, slot 2
        // reads key 8.
        final VideoView.LittleBitmap littleBitmap = BitmapCache.readBitmap(mPage
                * mVideoView.length + channel);
        if (littleBitmap != null && mVideoView[channel] != null)
            mVideoView[channel].postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoView[channel].setBitmap(littleBitmap.getData(),
                            littleBitmap.getWidth(), littleBitmap.getHeight());
                }
            }, 10);
    }

    /**
     * channel is a slot index 0 to 5; slots not yet inflated are null and are skipped.
     */
    public void setCheckedChannelFrameColor(int channel) {
        if (mVideoView[channel] != null)
            mVideoView[channel].setSelectedFrameColor();
    }

    public void restoreCheckedChannelFrameColor(int channel) {
        if (mVideoView[channel] != null)
            mVideoView[channel].restoreDefaultFrameColor();
    }

	@Override
	public void onVideoPreviewRevAlarmListener(int revMainStatus,
			int revSubStatus, int revMainType, int revSubType) {
		Log.d("receiveParameter","FragmentGroupVideo onVideoPreviewRevAlarmListener("+revMainStatus+","+revSubStatus+","+revMainType+","+revSubType+")");
        // The values are stored so views inflated later pick them up in onCreateView, and they are
        // pushed to every view that already exists.
        this.revMainStatus = revMainStatus;
        this.revSubStatus = revSubStatus;
        this.revMainType = revMainType;
        this.revSubType = revSubType;
        for(int i=0;i<mVideoView.length;i++){
            if(mVideoView[i]!=null)
                mVideoView[i].setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType, VideoFrameType.GROUP);
        }
		
	}
}

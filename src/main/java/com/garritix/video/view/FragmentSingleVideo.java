/*
 * Shows a single channel in one VideoView, whose channel index newInstance places in the
 * arguments. Focus and double-tap events go to the parent fragment if it implements the matching
 * listener, and frames are drawn directly onto the view. onPause saves the view's small bitmap in
 * BitmapCache under the channel index and recycles the view, and onResume redraws the cached image
 * shortly after. The gesture flag and alarm values are kept in fields and applied again in
 * onCreateView, with the frame marked as SINGLE.
 */
package com.garritix.video.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;

public class FragmentSingleVideo extends Fragment implements VideoView.OnVideoFrameFocusListener
        , VideoView.OnVideoFrameDoubleTapListener, RealPlayInterface, OnChannelUIRefresh
        , VideoView.OnVideoPreviewRevAlarmListener {

    private static final String TAG = "FragmentSingleVideo";

    private static final boolean DEBUG = true;

    private static String INDEX = "index";

    private VideoView mVideoView;

    private Fragment mParentFragment;
    private int mIndex;
    /**
     * Defaults to true. A value set before the view exists is applied in onCreateView.
     */
    private boolean isGesture = true;

    /**
     * Latest alarm values, replayed into each newly inflated view; they stay 0 until the first
     * callback.
     */
    private int revMainStatus;
    private int revSubStatus;
    private int revMainType;
    private int revSubType;

    public static FragmentSingleVideo newInstance(int index) {
        FragmentSingleVideo fragmentSingleVideo = new FragmentSingleVideo();
        Bundle args = new Bundle();
        args.putInt(INDEX, index);
        fragmentSingleVideo.setArguments(args);
        return fragmentSingleVideo;
    }

    public FragmentSingleVideo() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIndex = getArguments().getInt(INDEX);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_view, container, false);
        mVideoView = (VideoView) v.findViewById(R.id.videoView);
        mVideoView.setmChannel(mIndex);
        mVideoView.setVideoFrameFocusListener(this);
        mVideoView.setVideoFrameDoubleTapListener(this);

		mVideoView.setGesture(isGesture);
        // Replays stored alarm values, marking this frame as SINGLE rather than part of a group
        // page.
        mVideoView.setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType, VideoFrameType.SINGLE);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes mIndex as the channel, the same key onPause writes.
        onChannelUIRefresh(mIndex);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The key is the bare index, while the group page uses page * 4 + slot, so index 5 here
        // shares a cache entry with page 1, slot 1 there. The snapshot is taken before recycle()
        // releases the view's image.
        BitmapCache.wirteBitmap(mIndex, mVideoView.getLittleBitmap());
        if (mVideoView != null) {
            mVideoView.recycle();
        }
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
		Log.v(TAG,"onVideoFrameFocusListener channel ="+channel);
        // Events reach the parent only when setParentFragment was called with a fragment
        // implementing this listener.
        if (mParentFragment instanceof VideoView.OnVideoFrameFocusListener) {
            VideoView.OnVideoFrameFocusListener listener = (VideoView.OnVideoFrameFocusListener) mParentFragment;
            listener.onVideoFrameFocusListener(channel);
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        if (mParentFragment instanceof VideoView.OnVideoFrameDoubleTapListener) {
            VideoView.OnVideoFrameDoubleTapListener listener = (VideoView.OnVideoFrameDoubleTapListener) mParentFragment;
            listener.onVideoFrameDoubleTapListener(channel);
        }
    }

    /**
     * Must be called for focus and double-tap events to leave this fragment.
     */
    public void setParentFragment(Fragment fragment) {
        mParentFragment = fragment;
    }

    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height) {
        // Frames arriving before onCreateView are dropped.
        if (mVideoView != null) {
            mVideoView.setBitmap(data, width, height);
        }
    }

    /**
     * Stores the flag for later inflations and applies it at once if the view already exists.
     */
    public void setGesture(boolean isGesture){
        this.isGesture = isGesture;
        if (mVideoView != null) {
            mVideoView.setGesture(isGesture);
        }
    }

    @Override
    public void onChannelUIRefresh(int channel) {
        final VideoView.LittleBitmap littleBitmap = BitmapCache.readBitmap(channel);
        // Nothing is drawn when no bitmap is cached under this channel or the view does not exist
        // yet.
        if (littleBitmap != null && mVideoView != null) {
            mVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the runnable runs about 10 ms after it is posted.
                    if (mVideoView != null) {
                        mVideoView.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(), littleBitmap.getHeight());
                    }
                }
            }, 10);
        }
    }

    @Override
    public void onVideoPreviewRevAlarmListener(int revMainStatus, int revSubStatus, int revMainType, int revSubType) {
        Log.d(TAG, "onVideoPreviewRevAlarmListener("+revMainStatus+","+revSubStatus+","+revMainType+","+revSubType+")");
        // Stored so onCreateView can replay the values, then forwarded at once when the view
        // exists.
        this.revMainStatus = revMainStatus;
        this.revSubStatus = revSubStatus;
        this.revMainType = revMainType;
        this.revSubType = revSubType;
        if (mVideoView != null){
            mVideoView.setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType, VideoFrameType.SINGLE);
        }
    }
}

/*
 * Shows a grid of IPCVideoView tiles and runs one preview stream for each entity that IPCManager
 * returns. onCreate builds a PreviewBizImpl per entity with this fragment as frame and audio
 * receiver, records each original channel and starts playback, and onDestroy stops every stream.
 * onCreateView inflates mChannel tiles. It marks a tile as IPC when its index matches a recorded
 * channel and sets the rest to STOP. Frames pass through BaseBiz.executeSingle before reaching the
 * layout, and audio data is ignored.
 */
package com.garritix.video.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.AudioTrackInterface;
import com.dvr.avstream.RealPlayInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FragmentIPCVideoView extends Fragment implements RealPlayInterface, AudioTrackInterface {

    private static final String TAG = "FragmentIPCVideoView";

    private static final boolean DEBUG = true;

    private static final String CHANNEL = "channel";

    /**
     * Original channel numbers of the streamed entities. onCreateView tests tile indexes against
     * it, so a tile counts as IPC only when its index equals an entity's original channel.
     */
    private List<Integer> mChannelList = new ArrayList<>();

    private IPCVideoLayout mIpcVideoLayout;
    private int mChannel;

    private LayoutInflater mLayoutInflater;

    private IPreviewBiz[] iPreviewBizs;


    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     */
    public static FragmentIPCVideoView newInstance(int channel) {
        FragmentIPCVideoView fragmentVideoView = new FragmentIPCVideoView();
        Bundle args = new Bundle();
        args.putInt(CHANNEL, channel);
        fragmentVideoView.setArguments(args);
        return fragmentVideoView;
    }

    public FragmentIPCVideoView() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mChannel = getArguments().getInt(CHANNEL);
        }

        // Cleared so a repeated onCreate does not keep channels from an earlier pass.
        mChannelList.clear();

        // The array is sized by IPCManager.size() and filled from queryAll(), one slot per entity,
        // so the two must agree on the count. Slots left empty stay null and are skipped below.
        iPreviewBizs = new PreviewBizImpl[IPCManager.size()];
        Collection<IPCEntity> coEntities = IPCManager.queryAll();
        Iterator<IPCEntity> iterator = coEntities.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            IPCEntity ipcEntity = iterator.next();
            int ipcChannel = ipcEntity.getOriginalChannel();
            // Each stream uses the phone stream type and the 8 kHz sample-rate constant, and sends
            // its frames and audio back to this fragment.
            iPreviewBizs[count] = new PreviewBizImpl(ipcChannel, StreamType.PHONE_STREAM_TYPE, this, this, PreviewBizImpl.sampleRateInHz_8);
            mChannelList.add(ipcChannel);
            count++;
        }
        if (iPreviewBizs != null) {
            for (int i = 0; i < iPreviewBizs.length; i++) {
                if (iPreviewBizs[i] != null) {
                    iPreviewBizs[i].playVideo();
                }
            }
        }


        // Kept for inflating the tiles in onCreateView.
        mLayoutInflater = LayoutInflater.from(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) Log.d(TAG, "onCreateView()");
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.video_ipc, container, false);
        mIpcVideoLayout = (IPCVideoLayout) v.findViewById(R.id.videoLayout);
        mIpcVideoLayout.setChannel(mChannel);
        // Old tiles are removed so a recreated view does not stack a second set on top of the
        // first.
        mIpcVideoLayout.removeAllViews();
        for (int i = 0; i < mChannel; i++) {
            IPCVideoView videoView = (IPCVideoView) mLayoutInflater.inflate(R.layout.video_ipc_item, null, false);
            mIpcVideoLayout.addView(videoView);
        }

        for (int i = 0; i < mChannel; i++) {
            IPCVideoView ipcVideoView = (IPCVideoView) mIpcVideoLayout.getChildAt(i);
            ipcVideoView.setmChannel(i);
            // contains(i) boxes i and compares values. Example: entities on channels 0 and 2 with
            // mChannel 4 make tiles 0 and 2 IPC, and tiles 1 and 3 STOP.
            if (mChannelList.contains(i)) {
                ipcVideoView.setIPC(true);
                ipcVideoView.setTag(i);
            } else {
                ipcVideoView.setmCurrentState(VideoView.STOP);
            }
        }
        return v;
    }


    @Override
    public void onAttach(Activity activity) {
        if (DEBUG) Log.d(TAG, "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        if (DEBUG) Log.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        if (DEBUG) Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        if (DEBUG) Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (DEBUG) Log.d(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (DEBUG) Log.d(TAG, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.d(TAG, "onDestroy()");
        super.onDestroy();

        // Streams start in onCreate and stop only here, so they keep running while the fragment is
        // paused, stopped or has its view destroyed.
        if (iPreviewBizs != null) {
            for (int i = 0; i < iPreviewBizs.length; i++) {
                if (iPreviewBizs[i] != null) {
                    iPreviewBizs[i].stopVideo();
                }
            }
        }
    }

    @Override
    public void InputAudioData(int nChannel, byte[] mAudioBuffer, int nLen) {
    }

    @Override
    public void RealPlayRGBFrame(final int nChannel, final byte[] data, final int width, final int height) {
        // Drawing goes through BaseBiz.executeSingle. The layout is checked inside the runnable
        // because it runs after this method returns.
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (mIpcVideoLayout != null) {
                    mIpcVideoLayout.RealPlayRGBFrame(nChannel, data, width, height);
                }
            }
        });

    }


}

/*
 * Controls live preview for one channel. playVideo wires an AVStream to the frame and audio
 * callbacks given to the constructor and asks mDvrNet for live data, and stopVideo tears this
 * down. Voice goes through one AuTrack whose mute follows setMute, and pause and switchStream send
 * control codes through mDvrNet.
 */
package com.garritix.video.view;

import android.media.AudioFormat;
import android.util.Log;

import com.dvr.avstream.AVStream;
import com.dvr.avstream.AuTrack;
import com.dvr.avstream.AudioTrackInterface;
import com.dvr.avstream.RealPlayInterface;

public class PreviewBizImpl extends BaseBiz implements IPreviewBiz{
	private static final String TAG = "PreviewBizImpl";
	private static boolean DEBUG = true;
 	/**
 	 * Sample rates offered for the constructor's sampleRateInHz, which is passed straight to
 	 * AuTrack.
 	 */
 	public static final int sampleRateInHz_8 = 8000;
	public static final int sampleRateInHz_44 = 44100;
 	private static final int  channelConfig = AudioFormat.CHANNEL_OUT_MONO;
 	private static final int  audioFormat =  AudioFormat.ENCODING_PCM_16BIT;//16位编码
 	@SuppressWarnings("unused")
	private int bufferSize;
 	private int mChannel;
 	private AVStream mAvstream;
 	private boolean isPlay;
 	private RealPlayInterface mMyCallInterface;
 	private AudioTrackInterface mMyAudioTrackInterface;
 	private StreamType mStreamType;
 	private boolean mIsMute;
 	private AuTrack mAuTrack;
 	private int sampleRateInHz;
	/**
	 * Allocates the stream and audio track up front; nothing starts until playVideo.
	 */
	public PreviewBizImpl(int channel,
			StreamType streamType,
			RealPlayInterface myCallInterface,
			AudioTrackInterface myAudioTrackInterface,int sampleRateInHz) {
		super();
		this.mChannel = channel;
		this.mStreamType = streamType;
		this.mMyCallInterface = myCallInterface;
		this.mMyAudioTrackInterface = myAudioTrackInterface;
		mAvstream = new AVStream();
		mAuTrack = new AuTrack(sampleRateInHz);
		this.sampleRateInHz = sampleRateInHz;
	}
	/**
	 * Takes a stream handle for the channel, starts it, attaches the frame and audio callbacks,
	 * registers it with mDvrNet and requests live data with the stream type's code. The audio
	 * track then plays, unmuted unless setMute(true) came first. isPlay turns repeat calls into
	 * no-ops.
	 */
	@Override
	public void playVideo() {
		if (DEBUG) Log.d(TAG,mChannel+" playVideo()"+" mIsMute="+mIsMute);
		if (!isPlay) {
			// stopVideo drops the stream, so a play after a stop takes a new one.
			if (mAvstream == null) {
				mAvstream = new AVStream();
			}
			mAvstream.GetHandle(mChannel);
			mAvstream.StartPlay();
			mAvstream.SetVideoInterface(mMyCallInterface);
			mAvstream.SetAudioInterface(mMyAudioTrackInterface);
			mDvrNet.SetAVStream(mChannel, mAvstream);
			mDvrNet.StartRealAv(mChannel, mStreamType.get());
			mAuTrack.SwitchChannels(mChannel);
			mAuTrack.mPlayer.play();
			if (!mIsMute) {
				openVoice();
			}	
			isPlay = true;
			if (DEBUG) Log.d(TAG,mChannel+" playVideo(void) channel="+mChannel);
	 }
	}

	/**
	 * Reverses playVideo: it unregisters the stream and stops live data in mDvrNet before
	 * detaching the callbacks and closing the stream, then stops audio playback.
	 */
	@Override
	public void stopVideo() {
		if (DEBUG) Log.d(TAG,mChannel+" stopVideo() channel="+mChannel);
		if (isPlay) {
			isPlay = false;
			if (mDvrNet != null) {
				mDvrNet.SetAVStream(mChannel, null);
				mDvrNet.StopRealAv(mChannel);
			}	
			if (mAvstream != null) {
				mAvstream.SetVideoInterface(null);
				mAvstream.SetAudioInterface(null);
				mAvstream.StopPlay();
				mAvstream.CloseHandle();
				mAvstream = null;
			}
			mAuTrack.mPlayer.Stop();
			if (DEBUG) Log.d(TAG,mChannel+" stopVideo(void) channel="+mChannel);
	 }
	}

	@Override
	public void openVoice() {
		if (DEBUG) Log.d(TAG,mChannel+" openVoice()");
		mAuTrack.SetMute(false);
	}

	@Override
	public void closeVoice() {
		if (DEBUG) Log.d(TAG,mChannel+" closeVoice()");
		mAuTrack.SetMute(true);
	}

	@Override
	public void setMute(boolean mute) {
		if (DEBUG) Log.d(TAG,mChannel+" setMute("+mute+")");
		mIsMute = mute;
		if (mAuTrack != null) {
			mAuTrack.SetMute(mute);
		}
	}

	/**
	 * Picture settings have no effect here, and every getter returns 0.
	 */
	@Override
	public void setLight(int nValue) {

	}

	@Override
	public int getLight() {	
		return 0;
	}

	@Override
	public void setColority(int nValue) {
		
	}

	@Override
	public int getColotiry() {
		return 0;
	}

	@Override
	public void setSaturation(int nValue) {
		
	}

	@Override
	public int getSaturation() {
		return 0;
	}

	@Override
	public void setContrast(int nValue) {
		
	}

	@Override
	public int getContrast() {
		return 0;
	}

	@Override
	public void pause() {
		if (DEBUG) Log.d(TAG,mChannel+" pause()");
		mDvrNet.RealPlayControl(mChannel, mStreamType.get(), 2);
	}

	/**
	 * The same type sends control code 1. A new type is stored and sent with code 3, so a later
	 * pause uses it.
	 */
	@Override
	public void switchStream(StreamType streamType) {
		if (DEBUG) Log.d(TAG,mChannel+" switchStream()");
		if (streamType == mStreamType) {
			mDvrNet.RealPlayControl(mChannel, streamType.get(), 1);
		}else {
			mStreamType = streamType;
			mDvrNet.RealPlayControl(mChannel, streamType.get(), 3);
		}
	}
	@Override
	public void writeVoiceData(byte[] pcmBuffer, int nSize) {
		mAuTrack.InputAudioData(mChannel, pcmBuffer, nSize);
	}
	@Override
	public int getCaptureSnapshot(String fileFullPath) {
		// A stopped channel has no stream and so no picture: 38, as the stream answers without a frame.
		AVStream avstream = mAvstream;
		return avstream != null ? avstream.Capture(fileFullPath) : 38;
	}
}

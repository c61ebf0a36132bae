/* Stand-in for the recorder's SDK (com.dvr.avstream): written from the app's callers; the recorder itself is com.dvr.net.DvrNet. */
package com.dvr.avstream;

/**
 * Audio output of a live channel: keeps the channel it plays, its mute state and the PCM bytes it
 * was given while playing and not muted (the stand-in has no loudspeaker).
 */
public class AuTrack implements AudioTrackInterface {
	public final Player mPlayer = new Player();
	private int mChannel = -1;
	private boolean mMute;
	private long mPlayedBytes;

	public AuTrack(int sampleRateInHz) {
	}

	public synchronized int SwitchChannels(int channel) {
		mChannel = channel;
		return 0;
	}

	public synchronized void SetMute(boolean mute) {
		mMute = mute;
	}

	@Override
	public synchronized void InputAudioData(int nChannel, byte[] mAudioBuffer, int nLen) {
		if (mPlayer.mPlaying && !mMute && nChannel == mChannel && mAudioBuffer != null) {
			mPlayedBytes += Math.min(nLen, mAudioBuffer.length);
		}
	}

	/**
	 * The track's player: play() starts, Stop() stops.
	 */
	public class Player {
		private volatile boolean mPlaying;

		public void play() {
			mPlaying = true;
		}

		public void Stop() {
			mPlaying = false;
		}
	}
}

/* Stand-in for the recorder's SDK (com.dvr.avstream): written from the app's callers; the recorder itself is com.dvr.net.DvrNet. */
package com.dvr.avstream;

/**
 * Receiver of decoded PCM (mono, 16 bit).
 */
public interface AudioTrackInterface {
	void InputAudioData(int nChannel, byte[] mAudioBuffer, int nLen);
}

/* Stand-in for the recorder's SDK (com.dvr.net): written from the app's callers; the recorder itself is com.dvr.net.DvrNet. */
package com.dvr.net;

/**
 * Receiver of playback frames: RGB565 of nWidth*nHeight*2 bytes, nParams = second of the day.
 */
public interface MultiplaybackInterface {
	void MultiplayCallback(int nUserData, int nChannel, int nFrameType, byte[] pRGB565, int nWidth, int nHeight, int nParams);
}

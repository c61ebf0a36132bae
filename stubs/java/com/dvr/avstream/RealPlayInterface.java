/* Stand-in for the recorder's SDK (com.dvr.avstream): written from the app's callers; the recorder itself is com.dvr.net.DvrNet. */
package com.dvr.avstream;

/**
 * Receiver of live frames: RGB565 of width*height*2 bytes.
 */
public interface RealPlayInterface {
	void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height);
}

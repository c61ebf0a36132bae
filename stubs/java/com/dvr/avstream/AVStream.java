/* Stand-in for the recorder's SDK (com.dvr.avstream): written from the app's callers; the recorder itself is com.dvr.net.DvrNet. */
package com.dvr.avstream;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Decoder of one live channel. DvrNet.SetAVStream attaches it; the recorder then hands it the
 * channel's frames, which it passes on to its RealPlayInterface while it holds that channel's handle
 * and plays. It keeps the last frame for Capture.
 */
public class AVStream implements RealPlayInterface, AudioTrackInterface {
	private int mChannel = -1;
	private boolean mPlaying;
	private RealPlayInterface mVideoInterface;
	private AudioTrackInterface mAudioInterface;
	private byte[] mLastFrame;
	private int mLastWidth;
	private int mLastHeight;

	public AVStream() {
	}

	public synchronized int GetHandle(int channel) {
		mChannel = channel;
		return 0;
	}

	public synchronized int StartPlay() {
		if (mChannel < 0) {
			return -1;
		}
		mPlaying = true;
		return 0;
	}

	public synchronized int StopPlay() {
		mPlaying = false;
		return 0;
	}

	public synchronized int CloseHandle() {
		mPlaying = false;
		mChannel = -1;
		mLastFrame = null;
		return 0;
	}

	public synchronized void SetVideoInterface(RealPlayInterface cb) {
		mVideoInterface = cb;
	}

	public synchronized void SetAudioInterface(AudioTrackInterface cb) {
		mAudioInterface = cb;
	}

	/**
	 * Writes the channel's last frame to fileFullPath (JPEG when the name ends in .jpg/.jpeg, else
	 * PNG). 0 on success, 38 (picture failed) when there is no frame or the file can't be written.
	 */
	public int Capture(String fileFullPath) {
		byte[] frame;
		int width;
		int height;
		synchronized (this) {
			frame = mLastFrame;
			width = mLastWidth;
			height = mLastHeight;
		}
		if (frame == null || fileFullPath == null) {
			return 38;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame));
		String lower = fileFullPath.toLowerCase();
		Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		OutputStream out = null;
		try {
			out = new FileOutputStream(fileFullPath);
			return bitmap.compress(format, 90, out) ? 0 : 38;
		} catch (IOException e) {
			return 38;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	/** A decoded frame of the recorder's stream for nChannel. */
	@Override
	public void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height) {
		RealPlayInterface cb;
		synchronized (this) {
			if (!mPlaying || nChannel != mChannel) {
				return;
			}
			mLastFrame = data;
			mLastWidth = width;
			mLastHeight = height;
			cb = mVideoInterface;
		}
		if (cb != null) {
			cb.RealPlayRGBFrame(nChannel, data, width, height);
		}
	}

	/** Decoded PCM of the recorder's stream for nChannel. */
	@Override
	public void InputAudioData(int nChannel, byte[] mAudioBuffer, int nLen) {
		AudioTrackInterface cb;
		synchronized (this) {
			if (!mPlaying || nChannel != mChannel) {
				return;
			}
			cb = mAudioInterface;
		}
		if (cb != null) {
			cb.InputAudioData(nChannel, mAudioBuffer, nLen);
		}
	}
}

/*
 * Operations of a preview controller for one channel: start and stop video, voice on/off, PCM
 * writes and mute, picture get/set pairs, pause, stream switching, and snapshot capture to a file
 * path returning an int code.
 */
package com.garritix.video.view;

public interface IPreviewBiz extends IBaseBiz {
	public void playVideo();
    public void stopVideo();
    public void openVoice();
    public void writeVoiceData(byte[] pcmBuffer, int nSize);
    public void closeVoice();
    public void setMute(boolean mute);
    public void setLight(int nValue);
    public int getLight();
    public void setColority(int nValue);
    public int getColotiry();
    public void setSaturation(int nValue);
    public int getSaturation();
    public void setContrast(int nValue);
    public int getContrast();
    public void pause();
    public void switchStream(StreamType streamType);
    public int getCaptureSnapshot(String fileFullPath);
}

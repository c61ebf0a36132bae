/*
 * Drives multi-channel playback on the device through mDvrNet and plays its audio locally as 8 kHz
 * mono 16-bit PCM. play registers the video and audio callbacks, starts playback and opens a fresh
 * AudioTrack. The speed, frame, seek and pause calls do nothing until play has run, and stop
 * undoes it and resets the speed, which is kept as an index into ITEM and moved one step at a
 * time. queryByMonth turns the device's calendar records into per-day arrays of per-channel
 * recording flags, and the backup, unlock, export and cancel calls are forwarded to the device.
 */
package com.prirotor.mdvr.direct.biz;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.dvr.avstream.AudioTrackInterface;
import com.dvr.net.CalendarData;
import com.dvr.net.MultiplaybackInterface;
import com.garritix.timeline.ExportDataType;

import java.util.HashMap;
import java.util.Map;

/**
 * Operation implement class of video playback
 */
public class PlaybackVideoImpl implements IPlaybackVideoBiz {

    private static final boolean DEBUG = true;
    private static final String TAG = "PlaybackVideoImpl";
    // Index into ITEM of the current playback speed
    private int mCurrentItem = 2;
    /**
     * Set by play and cleared by stop; while false, play may start and the control calls are
     * ignored.
     */
    private boolean isPlay;
    /**
     * Only a record of the last requested state; stop sets it true, so a stopped player reports
     * paused.
     */
    private boolean isPause;
    /**
     * Replaced by each openVoice call and released by stop or closeVoice.
     */
    private AudioTrack trackplayer;
    // Sample rate : 8000Hz
    private static final int sampleRateInHz = 8000;
    // Channel : mono
    private static final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    // Sampling accuracy : 16bit
    private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    // Minimum buffer size from AudioTrack.getMinBufferSize
    private static final int bufferSize = AudioTrack
            .getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
    // Playback speeds
    private static final int[] ITEM = new int[]{-4, -2, 1, 2, 4};

    public PlaybackVideoImpl() {
        super();
        if (DEBUG)
            Log.d(TAG, "PlaybackVideoImpl()");
        if (DEBUG)
            Log.d(TAG, "PlaybackVideoImpl(void)");
    }

    @Override
    public void play(MultiplaybackInterface multiplaybackInterface,
                     AudioTrackInterface audioTrackInterface, int channel,
                     int stream, String startDate, String endDate) {
        if (DEBUG)
            Log.d(TAG, "play() isPlay=" + isPlay);
        // A second play while playing is ignored, so switching channel or time needs stop first.
        if (!isPlay) {
            isPlay = true;
            isPause = false;
            // The callbacks are set before MultiPlay so they are in place when the stream starts.
            mDvrNet.SetMultiplayInterface(multiplaybackInterface);
            mDvrNet.SetAudioInterface(audioTrackInterface);
            mDvrNet.MultiPlay(channel, stream, startDate);
            // Voice
            openVoice();
            if (DEBUG)
                Log.d(TAG, "play(void)");
        }

    }

    @Override
    public void stop() {
        if (isPlay) {
            isPlay = false;
            isPause = true;
            // Reset to normal speed
            mCurrentItem = 2;
            mDvrNet.MultiPlayStop();
            // Release only when initialized; a track that failed to initialize is left alone.
            if (trackplayer != null && (trackplayer.getState()) == AudioTrack.STATE_INITIALIZED) {
                trackplayer.release();
            }
        }
    }

    @Override
    public void fastReverse() {
    }

    @Override
    public void fastForward() {
        if (isPlay) {
            // At the last index the call changes nothing, so speed stays at 4.
            if (mCurrentItem < ITEM.length - 1) {
                mCurrentItem++;
                mDvrNet.MuitiPlaySetSpeed(ITEM[mCurrentItem]);
            }
        }
    }

    @Override
    public void slowPlay() {
        if (isPlay) {
            // At index 0 the call changes nothing, so speed stays at -4.
            if (mCurrentItem > 0) {
                mCurrentItem--;
                mDvrNet.MuitiPlaySetSpeed(ITEM[mCurrentItem]);
            }
        }

    }

    @Override
    public void framePlay() {
        if (isPlay) {
            mDvrNet.MultiPlayNextFrame();
        }
    }

    @Override
    public int seek(String seekTime) {
        // Returns -1 without reaching the device when nothing is playing.
        int result = -1;
        if (isPlay) {
            // Only the index is reset, so getPlaySpeed reports 1 after a seek.
            mCurrentItem = 2;
            result = mDvrNet.MultiPlaySeek(seekTime);
        }
        return result;
    }

    @Override
    public void pause(boolean isPause) {
        if (isPlay) {
            // The flag is stored before the device call, so isPauseVideo reflects the request.
            this.isPause = isPause;
            if (DEBUG)
                Log.d(TAG, "MultiPlayPause(" + isPause + ")");
            mDvrNet.MultiPlayPause(isPause);
        }
    }

    @Override
    public Map<Integer, int[]> queryByMonth(int year, int month, int channel, int streamType) {
        if (DEBUG)
            Log.d(TAG, "queryByMonth(" + year + "," + month + "," + channel + "," + streamType + ")");
        Map<Integer, int[]> map = new HashMap<Integer, int[]>();
        CalendarData[] data = mDvrNet.SearchMonth(year, month, channel, streamType, 0x43);
        // A null answer from the device yields an empty map.
        if (null != data) {
            for (int i = 0; i < data.length; i++) {
                CalendarData cData = data[i];
                if (DEBUG)
                    Log.d(TAG, cData.nYear + "-" + cData.nMonth + "-" + cData.nDay + ",property:" + cData.Property + ",channelSate:" + cData.nChannelState);
                // Stays null when the record has no channel states, and that null is stored for
                // the day.
                int[] channelSate = null;
                int day = cData.nDay;
                // One entry per channel
                if (null != cData.nChannelState) {
                    channelSate = new int[cData.nChannelState.length];
                    for (int j = 0; j < cData.nChannelState.length; j++) {
                        // Recording state of one channel in one day
                        int singleChannelSate = cData.nChannelState[j];
                        // Weight the recording type bits
                        int result = 0;
                        int r;
                        // Bit 0 sets 1, bits 1, 2 and 4 set 2, bit 6 sets 4; other bits are
                        // ignored. Example: 0x13 (bits 0, 1, 4) gives 3. Results range 0 to 7,
                        // one bit per kind: normal, alarm, locked.
                        for (int k = 0; k < 7; k++) {
                            r = (singleChannelSate >> k) & 0x01;
                            if (r == 1) {
                                if (k == 0) {
                                    result |= 1;
                                } else if (k == 1 || k == 2 || k == 4) {
                                    result |= 2;
                                } else if (k == 6) {
                                    result |= 4;
                                }
                            }
                        }
                        if (DEBUG)
                            Log.d(TAG, "day=" + day + ",ch=" + j + "," + result);
                        channelSate[j] = result;
                    }
                }
                // Records with the same day overwrite each other, so the last one wins.
                map.put(day, channelSate);
            }
        }
        if (DEBUG)
            Log.d(TAG, "queryByMonth(void) " + map);
        return map;
    }

    @Override
    public void openVoice() {
        // Each call builds a new streaming track; if it fails to initialize it is not started and
        // later writes are skipped.
        trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, audioFormat,
                bufferSize,
                AudioTrack.MODE_STREAM);
        if (trackplayer != null && (trackplayer.getState()) == AudioTrack.STATE_INITIALIZED) {
            trackplayer.play();
        }
    }

    @Override
    public void writeVoiceData(byte[] audio, int bufferLen) {
        if (trackplayer != null && (trackplayer.getState()) == AudioTrack.STATE_INITIALIZED) {
            // Writes bufferLen bytes from the start of audio, which must hold at least that many.
            trackplayer.write(audio, 0, bufferLen);
        }
    }

    @Override
    public void closeVoice() {
        if (trackplayer != null && (trackplayer.getState()) == AudioTrack.STATE_INITIALIZED) {
            // After release the track is no longer initialized, so later writes are skipped and
            // isPlayVoice returns false until openVoice runs again.
            trackplayer.release();
        }
    }

    @Override
    public int backup(int channel, int stream, String startTime,
                      String endTime, int[] recordbackupid, ExportDataType exportType) {
        // Values 0 and 1 are swapped, so 0 is sent as 1; any other value passes unchanged.
        int newStream = stream;
        // Swap main/sub stream numbering for the device interface
        if (newStream == 0) {
            newStream = 1;
        } else if (newStream == 1) {
            newStream = 0;
        }
        // recordbackupid must hold at least one element, since the log reads index 0.
        if (DEBUG)
            Log.d(TAG, "backup(" + channel + "," + newStream + "," + startTime + "," + endTime + "," + recordbackupid[0] + ")");
        int result = 0;
        // VIDEO_AVI uses one fixed argument set and every other export type uses the other.
        if (exportType == ExportDataType.VIDEO_AVI) {
            result = mDvrNet.SetRecFileBackup(channel, newStream, 2, 1, startTime, endTime, 1, recordbackupid);
        } else {
            result = mDvrNet.SetRecFileBackup(channel, newStream, 3, 0, startTime, endTime, 1, recordbackupid);
        }
        return result;
    }

    @Override
    public int unlock(int channelBit, int streamType, String startTime, String endTime) {
        if (DEBUG)
            Log.d(TAG, "unlock(" + channelBit + "," + streamType + "," + startTime + "," + endTime + ")");
        int result = 0;
        // The first two arguments are fixed at zero; the channel bits, stream and time range come
        // from the caller.
        result = mDvrNet.SetLock(0, 0, channelBit, streamType, startTime, endTime);
        return result;
    }

    @Override
    public boolean isPlayVoice() {
        boolean result = false;
        // Sound is audible only while the track is initialized and playing
        if (trackplayer != null && (trackplayer.getState()) == AudioTrack.STATE_INITIALIZED && (trackplayer.getPlayState()) == AudioTrack.PLAYSTATE_PLAYING) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isPauseVideo() {
        return isPause;
    }

    @Override
    public int getPlaySpeed() {
        // Reads the stored index, not the device, so it reflects only speed calls made through
        // this class.
        return ITEM[this.mCurrentItem];
    }

    /**
     * Export black box data
     *
     * @param taskId    task id
     * @param stime     start time
     * @param etime     stop time
     */
    @Override
    public int exportBlackBoxFile(int[] taskId, String stime, String etime) {
        if (DEBUG)
            Log.d(TAG, "exportBlackBoxFile(" + taskId[0] + ")");
        // taskId[0] is logged again after the call, where it holds the returned task id; the array
        // needs at least one element.
        int result = mDvrNet.SetDownload(30, stime, etime, 1, taskId);
        if (DEBUG)
            Log.d(TAG, "exportBlackBoxFile(void)  taskId = " + taskId[0]);
        return result;
    }

    @Override
    public int cancelBackup(int taskId) {
        // Passes the task id straight to the device and returns its result.
        return mDvrNet.StopTask(taskId);
    }
}

package com.prirotor.mdvr.direct.biz;

import com.dvr.avstream.AudioTrackInterface;
import com.dvr.net.MultiplaybackInterface;
import com.garritix.timeline.ExportDataType;
import com.garritix.video.view.IBaseBiz;

import java.util.Map;

/**
 * Operation interface of video playback
 */
public interface IPlaybackVideoBiz extends IBaseBiz {
	/**
	 * Play
	 *
	 * @param multiplaybackInterface multi-screen callback interface.
	 * @param audioTrackInterface Audio Callback Interface.
	 * @param channel Channel state
	 * @param streamType Stream type
	 * @param startTime The start time of the playback
	 * @param endTime The end time of the playback
	 */
	void play(MultiplaybackInterface multiplaybackInterface,
			AudioTrackInterface audioTrackInterface, int channel,
			int streamType, String startTime, String endTime);

	/**
	 * Stop Video
	 */
	void stop();

	/**
	 * Fast reverse
	 */
	void fastReverse();

	/**
	 * Fast Play
	 */
	void fastForward();

	/**
	 * Slow Play
	 */
	void slowPlay();

	/**
	 * Play next frame
	 */
	void framePlay();

	/**
	 * 从某一时刻开始搜索播放，Seek to a particular moment.
	 *
	 * @param seekTime:搜索的时刻,Search moment.
	 * @return 错误码,Error Code
	 */
	int seek(String seekTime);

	/**
	 * Pause
	 *
	 * @param isPause true:pause,false:stop pause
	 */
	void pause(boolean isPause);

	/**
	 * 根据月份来查询哪几天有录像，Query which days of a month have recordings.
	 *
	 * @param year:年，Year.
	 * @param month:月,month.
	 * @param channel:channel
	 * @param streamType:stream type
	 * @return Map(key：day, value：recording state per channel)
	 */
	Map<Integer, int[]> queryByMonth(int year, int month, int channel,
			int streamType);

	/**
	 * Open Voice
	 */
	void openVoice();

	/**
	 * Write Voice Data
	 * @param audio Audio
	 * @param bufferLen Buffer len
	 */
	void writeVoiceData(byte[] audio, int bufferLen);

	/**
	 * close voice
	 */
	void closeVoice();

	/**
	 * backup file
	 * @param channelBit Channel state
	 * @param streamType Stream type
	 * @param startTime The start time.
	 * @param endTime The end time.
	 * @param recordbackupid Record backup id.
	 * @param exportType Export type
	 * @return error code
	 */
	int backup(int channelBit, int streamType, String startTime, String endTime,
			int[] recordbackupid, ExportDataType exportType);

	/**
	 * unlock file clip
	 * @param channelBit Channel Bit
	 * @param streamType Stream type
	 * @param startTime The start time.
	 * @param endTime The end time.
	 * @return error code
	 */
	int unlock(int channelBit, int streamType, String startTime, String endTime);

	/**
	 * Determine whether the current play sound.
	 */
	boolean isPlayVoice();

	/**
	 * Determine whether the current pause.
	 */
	boolean isPauseVideo();

	/**
	 * Get current play speed.
	 */
	int getPlaySpeed();

	/**
	 * export black box data.
	 * @param taskId:Returns the task ID.
	 * @param startTime:The start time.
	 * @param endTime:The end time.
	 */
	int exportBlackBoxFile(int[] taskId, String startTime, String endTime);

	/**
	 * cancel backup.
	 * @param taskId: The task Id.
	 * @return Error Code
	 */
	int cancelBackup(int taskId);
}

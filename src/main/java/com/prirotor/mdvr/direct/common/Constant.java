/*
 * Holds app-wide static values: stream type codes, broadcast action names, keys used for intent
 * extras and saved user data, task status and progress values, result colours, colour resource ids
 * and storage directories. It also holds one helper that renders a count of seconds as hours,
 * minutes and seconds. Nothing here is instantiated.
 */
package com.prirotor.mdvr.direct.common;

import android.graphics.Color;
import android.os.Environment;

import com.herocms.mdvr.direct.R;

public class Constant {
    public final static boolean isScanST = true;
	/** 播放类型  子码流 0  主码流 1 第二码流2  */
	public final static int SUB_STREAM = 0;
	public final static int MAIN_STREAM = 1;
	public final static int PHONE_STREAM = 2;
	public final static String ACTION_RECONECT_WIFI ="com.prirotor.mdvr.direct.reconnect.wifi";
	public final static String ACTION_EXIT = "com.prirotor.mdvr.direct.exit";
	public final static int NO_RESULT = 9999;
	public final static String DEVICE_PORT = "devicePort";
	public final static String CHANNEL = "channel";
	public final static String DEVICE_IP = "deviceIp";
	public final static String DEVICE_MODEL = "type";
	public final static String USER_NAME = "userName";
	public final static String PASSWORD = "password";
	public static final String USER_SHARE = "userInfo";
	public static final String KEEP_SATE = "keepSate";
	public static final String ESSID = "essid";
	public static final String DEVICE_SUB_TYPE = "stype";
	public static final String SERIALNUM = "serialnum";
	public static final String LEVEL = "level";
	public static final String DEVCLASS = "devclass";
	public static final String DEVICE_MAIN_TYPE = "mtype";
	
	// default ：0
	public final static int DEFAUTL_STATUS = 0;
	// begin： 1
	public final static int BEING_STATUS = DEFAUTL_STATUS + 1;
	// complete： 2
	public final static int COMPLETE_STATUS = BEING_STATUS + 1;
	
	
	public static final int COMPLETE_PROGRESS = 100;
    /**
     * This value marks the absence of a task, as opposed to a real task id.
     */
    public static final int NO_TASK = -1;
    /**
     * These are ARGB colour ints from android.graphics.Color, not status codes, so they can be
     * applied directly as text or view colours.
     */
    public static final int EXECUTE_SUCCESS = Color.GREEN;    // 成功  绿色
    public static final int EXECUTE_FAILED  = Color.RED;      // 失败  红色
    
    /** 当前播放的channel 位数组的key */
	public static final String PARAM_CURRENT_CHANNEL = "currentChannel";
	public static final String PARAM_BIT_CHANNEL = "channelBit";
    /** 播放状态的key */
	public static final String PARAM_PLAY_STATE = "playState";
	public static final String PARAM_IS_STOP = "isStop";
	public static final String PARAM_START_TIME = "startTime";
	public static final String PARAM_END_TIME = "endTime";
	public static final String PARAM_PAUSE = "pause";
	public static final String PARAM_VOICE_STATUS = "voiceStatus";
	public static final String PARAM_STREAM_TYPE = "streamType";
	public static final String PARAM_START_TIME_ARRAY = "startTimeArray";
	public static final String PARAM_IS_STOP_ARRAY = "isStopArray";
	public static final String PARAM_PAUSE_ARRAY = "pauseArray";
	public static final String PARAM_VOICE_STATUS_ARRAY = "voiceStatusArray";
        
	/**
	 * Ten colour resource ids. blue_dark appears at both index 0 and index 1, so those two
	 * positions share a colour.
	 */
	public static int[] colors = new int[]{
			R.color.blue_dark, R.color.blue_dark, 
			R.color.red_dark, R.color.red_light,
			R.color.green_dark, R.color.green_light,
			R.color.orange_dark, R.color.orange_light, 
			R.color.purple_dark, R.color.purple_light
	};
             
	/** 操作播放的广播 INTENT.ACTION */
	public static final String VIDEO_CONTROL_ACTION = "video.control";
	/** 回放视频时间条以秒为单位前进或倒退的间隔 */
	public static final int PLAYBACK_MOVE_PERIOD = 5;
    
	/**
	 * Read once, when the class is first loaded. VIDEO_DIR and IMAGE_DIR are built from it at the
	 * same moment.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** 显示全路径 */
	public static final String VIDEO_DIR = ROOT_PATH + "/wcms4/prirotor/video";
	public static final String IMAGE_DIR = ROOT_PATH + "/wcms4/prirotor/image";
	
	/*************
	 * 将秒转换成时间格式
	 */
	public static String getSecond2Timestamp(float second, String seperate) {
		// The input is rounded once per field, so 3725.4 becomes 3725, giving s = 5, m = 62 % 60 =
		// 2 and h = 1. That prints as 01:02:05 with a colon separator.
		int s = Math.round(second) % 60;
		int m = (Math.round(second) / 60) % 60;
		int h = (Math.round(second) / 60) / 60;
		// Only an hour value of exactly 24 is shown as 00, so 86400 seconds prints as 00:00:00. A
		// value of 25 hours still prints as 25.
		return String.format("%02d", h == 24 ? 0 : h) + seperate + String.format("%02d", m) + seperate + String.format("%02d", s);
	}

}

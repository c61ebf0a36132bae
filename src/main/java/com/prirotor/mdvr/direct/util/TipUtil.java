package com.prirotor.mdvr.direct.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * 提示工具
 */
public class TipUtil {
	/**
	 * 震动
	 * 
	 * @param context 上下文
	 * @param milliseconds 震动时长 毫秒
	 */
	public static void vibrate(Context context,long milliseconds) {
		// Requires the VIBRATE permission. The duration is given in milliseconds.
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// 震任务时长
		vib.vibrate(milliseconds);
	}
}

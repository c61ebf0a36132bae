/*
 * A started, unbound service that polls the status of every task registered in TaskManager. It
 * polls at once and then every five seconds, from onCreate until onDestroy. For each task it
 * queries BaseBiz, records the error code and any higher progress on the stored TaskEntity, and
 * broadcasts the entity under TaskManager.ACTION_TASK.
 */
package com.prirotor.mdvr.direct.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.TaskEntity;

import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleService extends Service {
	
	private static final String TAG = "ScheduleService";
	private static final boolean DEBUG = true;
	
	/**
	 * Polling interval in milliseconds: 1000 × 5 = 5000, so five seconds.
	 */
	private static final int period = 1000 * 5;
	
	private TimerTask mTimerTask;
	private Timer mTimer = new Timer();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// This is the live key view of TaskManager's concurrent map, so tasks added or
				// removed during the pass do not cause a ConcurrentModificationException.
				Set<Integer> taskIdSet = TaskManager.queryAllTaskId();
				Iterator<Integer> iterator = taskIdSet.iterator();
				while (iterator.hasNext()) {
					int taskId = iterator.next();
					int[] progress = new int[1];
					// The one-element array is an out parameter: queryEventStatus writes the
					// progress into progress[0] and returns the error code.
					int errorCode = BaseBiz.queryEventStatus(taskId, progress);
					if (errorCode == ErrorCode.NOT_MATCH_RESULTS.getCode()) {
						// A NOT_MATCH_RESULTS code ends the whole pass, not just this task, so
						// later tasks in iteration order wait until the next tick.
						break;
					}
					if (DEBUG) {
						Log.d(TAG, "taskId=" + taskId + ",progress="
								+ progress[0]);
					}
					TaskEntity task = TaskManager.queryProgressByTaskId(taskId);
					if (task == null) {
						// A task removed between reading its id and this lookup also ends the
						// pass.
						break;
					}
					task.setErrorCode(errorCode);
					// Progress only moves forward. If 40 is stored and 30 is reported, 40 is kept,
					// while the error code is always overwritten.
					if (progress[0] > task.getProgress()) {
						task.setProgress(progress[0]);
					}

					Intent intent = new Intent();
					intent.setAction(TaskManager.ACTION_TASK);
					intent.putExtra(TaskManager.INTENT_TASK, task);
					sendBroadcast(intent);
				}
			}
		};
		// A delay of 0 runs the first poll at once, then every period ms.
		mTimer.schedule(mTimerTask, 0, period);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public void onDestroy() {
		if (DEBUG) {
			Log.d(TAG, "onDestroy()");
		}
		super.onDestroy();
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			// A cancelled Timer cannot be reused; a recreated service gets a new one from the
			// field initializer.
			mTimer = null;
		}
	}

}

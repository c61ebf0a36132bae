/*
 * Keeps one ongoing backup-progress notification per export, with all of its state held in static
 * fields shared by every caller. createNofity posts the notification under the first task's id and
 * stores a state map in mNotifyCache under a list of task ids: the notification, the timeline
 * fragment, the export and download types, and both file sizes. A later follow-up task is appended
 * to that list. setProgress finds the group that holds a task id and redraws the notification's
 * RemoteViews, while removeTask, removeNotify and removeAllNotify tear groups down. The buttons
 * broadcast back to onClickReceiver, which sends cancel clicks to removeTask and OK clicks to
 * removeNotify.
 */
package com.garritix.timeline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.garritix.video.view.BaseBiz;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NotifyManager {

	private static final String TAG = "NotifyManager";
	private static final boolean DEBUG = true;
	// Context
	private static Context mContext;
	// Cache Notification, keyed by the task ids sharing it
	private static ConcurrentHashMap<List<Integer>, Map<String, Object>> mNotifyCache = new ConcurrentHashMap<List<Integer>, Map<String, Object>>();
	// NotificationManager
	private static NotificationManager mNotificationManager;

	// Const
	private static final String BACKUP_TASKID = "backTaskId";
	/**
	 * Action strings for the three notification PendingIntents; each is also a filter action of
	 * onClickReceiver, so a rename here changes both sides together.
	 */
	private static final String BACKUP_CANCEL_CLICK_ACTION = "BACKUP_CANCEL_CLICK_ACTION";
	private static final String BACKUP_OK_CLICK_ACTION = "BACKUP_OK_CLICK_ACTION";
	private static final String BACKUP_DELETE_CLICK_ACTION = "BACKUP_DELETE_CLICK_ACTION";
	/**
	 * Appended to the package name at registration, giving the permission string that a sender
	 * must hold for onClickReceiver to get its broadcast.
	 */
	private static final String BACKUP_CLICK_PERMISSION = ".permission.BACKUP_CLICK";
	/**
	 * MAX and MIN bound the progress bar; setProgress treats a progress of exactly MAX as the end
	 * of a stage.
	 */
	private static final int MAX = 100;
	private static final int MIN = 0;
	/**
	 * Keys of the per-group state map; setProgress casts each value back to the type createNofity
	 * stored, so the two sites must agree.
	 */
	private static final String NOTIFICATION = "notification";
	private static final String FRAGMENT_TIMEl_LINE = "mFragmentTimeLine";
	private static final String CURRENT_DOWNLOAD_TYPE = "mCurrentDownloadType";
	private static final String EXPORT_DATA_TYPE = "mExportDataType";
	private static final String VIDEO_FILE_SIZE = "videoFileSize";
	private static final String BLACKBOX_FILE_SIZE = "blackboxFileSize";
	/**
	 * Shared formatter for the creation time shown on the notification, used once per created
	 * notification.
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Creates the backup notification, or attaches a follow-up task to an
	 * existing one when the two task ids differ.
	 * 
	 * @param notificationManager
	 * @param cancelTaskID
	 *            id of the task owning the notification
	 * @param taskID
	 *            id of the new task
	 * @param context
	 * @param fragmentTimeLine
	 * @param type
	 *            export data type
	 * @param videoFileSize
	 * @param blackboxFileSize
	 * @param currentDownloadType
	 */
	@SuppressWarnings("deprecation")
	public static void createNofity(NotificationManager notificationManager, int cancelTaskID, int taskID,
			Context context, FragmentTimeLine fragmentTimeLine, ExportDataType type, long videoFileSize,
			long blackboxFileSize, DownloadType currentDownloadType) {

		boolean flag = false;
		// Only the first manager passed in is kept, until removeAllNotify sets the field back to
		// null.
		if (null == mNotificationManager) {
			mNotificationManager = notificationManager;
		}

		// Only the first caller's application context is kept and it is never reset; setProgress
		// and removeTask read strings through it, while later context arguments only supply the
		// package name and PendingIntents.
		if (null == mContext) {
			mContext = context.getApplicationContext();
		}
		Log.d(TAG, "createNofity() taskid=" + String.valueOf(cancelTaskID) + " newtaskid="+ taskID);

		// Differing ids mean taskID follows the task that already owns the notification, for
		// example a blackbox export after the video export; no new notification is built and the
		// new id just joins the existing group.
		flag = (cancelTaskID != taskID);
		if (flag) {
			Set<Entry<List<Integer>, Map<String, Object>>> entrys = mNotifyCache.entrySet();
			for (Entry<List<Integer>, Map<String, Object>> entry : entrys) {
				List<Integer> taskIDs = entry.getKey();
				Map<String, Object> map = entry.getValue();
				if (taskIDs.contains(cancelTaskID)) {
					// setProgress picks its stage formula from this type, so the follow-up's type
					// must be recorded before its progress arrives.
					map.put(CURRENT_DOWNLOAD_TYPE, currentDownloadType);
					// Appending taskID lets setProgress find this group by the follow-up's id,
					// while the notification keeps the owner's id.
					taskIDs.add(taskID);
					return;
				}

			}

			// If no group holds cancelTaskID, the call does nothing.
			return;

		}

		// Only one backup notification is kept: every earlier group is cancelled and the cache
		// emptied before the new one is built.
		removeNotify();

		// The receiver is registered each time a new notification is created, listening for the
		// two button actions and the delete action.
		IntentFilter intentFilterBoolean = new IntentFilter();
		intentFilterBoolean.addAction(BACKUP_CANCEL_CLICK_ACTION);
		intentFilterBoolean.addAction(BACKUP_OK_CLICK_ACTION);
		intentFilterBoolean.addAction(BACKUP_DELETE_CLICK_ACTION);
		// Registered on the kept application context, and only for broadcasts sent with the app's
		// own signature permission (declared in the manifest): the notification's buttons, not
		// other apps.
		mContext.registerReceiver(onClickReceiver, intentFilterBoolean, context.getPackageName() + BACKUP_CLICK_PERMISSION, null);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.notify);

		// The custom layout starts at 0 of 100 with the creation time; setProgress later edits
		// this same RemoteViews through notification.contentView.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_item);
		views.setProgressBar(R.id.notify_progressbar, MAX, MIN, false);
		views.setTextViewText(R.id.notify_progress, MIN + "%");
		views.setTextViewText(R.id.notify_timestamp_textview, mDateFormat.format(new Date()));

		// All three PendingIntents use request code 0, but their actions differ, so each gets its
		// own PendingIntent; FLAG_UPDATE_CURRENT replaces the task id extra of an existing one
		// with cancelTaskID.
		Intent cancelBtnIntent = new Intent(BACKUP_CANCEL_CLICK_ACTION);
		cancelBtnIntent.putExtra(BACKUP_TASKID, cancelTaskID);
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelBtnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.notify_cancel, cancelPendingIntent);

		Intent okBtnIntent = new Intent(BACKUP_OK_CLICK_ACTION);
		okBtnIntent.putExtra(BACKUP_TASKID, cancelTaskID);
		PendingIntent okPendingIntent = PendingIntent.getBroadcast(context, 0, okBtnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.notify_ok, okPendingIntent);

		mBuilder.setContent(views);

		Intent intent = new Intent(BACKUP_DELETE_CLICK_ACTION);
		intent.putExtra(BACKUP_TASKID, cancelTaskID);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		// Sets the pending intent to be sent when the notification is cleared
		mBuilder.setDeleteIntent(pendingIntent);

		// An ongoing notification cannot be swiped away by the user, so it leaves only through its
		// buttons or the remove methods.
		mBuilder.setOngoing(true);

		mBuilder.setTicker("Backup task running on background.");
		Notification notification = mBuilder.build();
		// Posted under cancelTaskID; setProgress and removeTask later repost this same
		// Notification object under ids taken from the group.
		mNotificationManager.notify(cancelTaskID, notification);

		// Stored state for setProgress; the two file sizes are autoboxed to Long, which matches
		// the (Long) casts there.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(NOTIFICATION, notification);
		map.put(FRAGMENT_TIMEl_LINE, fragmentTimeLine);
		map.put(CURRENT_DOWNLOAD_TYPE, currentDownloadType);
		map.put(EXPORT_DATA_TYPE, type);
		map.put(VIDEO_FILE_SIZE, videoFileSize);
		map.put(BLACKBOX_FILE_SIZE, blackboxFileSize);

		// A fresh list holding only the owner's id; a follow-up createNofity appends to it.
		List<Integer> taskIDs = new ArrayList<Integer>();
		taskIDs.add(cancelTaskID);
		mNotifyCache.put(taskIDs, map);

		// Marks a backup as running; setProgress and removeTask clear the flag when the export
		// finishes, fails or is cancelled.
		if (null != fragmentTimeLine) {
			fragmentTimeLine.setHasBackupTask(true);
		}

	}

	// set progress
	public static void setProgress(int taskID, int progress, String errorMsg, int errorCode) {
		Log.d(TAG, "setProgress(" + taskID + "," + progress + "," + errorMsg + "," + errorCode + ")");
		boolean flag = false;

		Map<String, Object> map = null;
		List<Integer> taskIDs = null;
		// Scans for the first key list containing taskID. taskIDs keeps the matched list so the
		// blackbox stage can find the owner's id. If nothing matches, map stays null and the call
		// does nothing.
		Set<Entry<List<Integer>, Map<String, Object>>> entrys = mNotifyCache.entrySet();
		for (Entry<List<Integer>, Map<String, Object>> entry : entrys) {
		    taskIDs = entry.getKey();
			flag = taskIDs.contains(taskID);
			if (flag) {
				map = entry.getValue();
				break;
			}
		}
		
		if (null != map) {
			Notification notification = (Notification) map.get(NOTIFICATION);
			FragmentTimeLine fragmentTimeLine = (FragmentTimeLine) map.get(FRAGMENT_TIMEl_LINE);

			DownloadType currentDownloadType = (DownloadType) map.get(CURRENT_DOWNLOAD_TYPE);
			ExportDataType exportDataType = (ExportDataType) map.get(EXPORT_DATA_TYPE);

			// Both sizes were autoboxed by createNofity; the casts unbox them.
			long videoFileSize = (Long) map.get(VIDEO_FILE_SIZE);
			long blackboxFileSize = (Long) map.get(BLACKBOX_FILE_SIZE);

			int progressCount = 0;
			double progressNumerator = 0.0;
			double progressDenominator = 0.0;

			if (null != notification) {
				RemoteViews remoteViews = notification.contentView;

				// AVI export has a single stage, so the reported progress goes straight to the
				// bar; an export type other than AVI or pool updates nothing.
				if (ExportDataType.VIDEO_AVI == exportDataType) {

					Log.v(TAG, "AVI Progress:" + progress);
					remoteViews.setProgressBar(R.id.notify_progressbar, MAX, progress, false);
					remoteViews.setTextViewText(R.id.notify_progress, progress + "%");
					// Reaching MAX marks the export done: the subtitle turns green, OK replaces
					// cancel and the timeline's backup flag is cleared.
					if (progress == MAX) {

						remoteViews.setTextViewText(R.id.notify_sub_title, mContext.getText(R.string.exported));
						remoteViews.setTextColor(R.id.notify_sub_title, Color.GREEN);

						remoteViews.setViewVisibility(R.id.notify_cancel, View.GONE);
						remoteViews.setViewVisibility(R.id.notify_ok, View.VISIBLE);

						if (null != fragmentTimeLine) {
							fragmentTimeLine.setHasBackupTask(false);
						}

					}

					// This runs after the completion block, so an error reported together with
					// progress MAX overwrites the green label with the red error message.
					if (errorCode != 0) {
						remoteViews.setTextViewText(R.id.notify_sub_title, errorMsg);
						remoteViews.setTextColor(R.id.notify_sub_title, Color.RED);
						remoteViews.setViewVisibility(R.id.notify_cancel, View.GONE);
						remoteViews.setViewVisibility(R.id.notify_ok, View.VISIBLE);

						if (null != fragmentTimeLine) {
							fragmentTimeLine.setHasBackupTask(false);
						}

					}

					// Reposting under the same id makes the system redraw the edited RemoteViews.
					mNotificationManager.notify(taskID, notification);

				} else if (ExportDataType.VIDEO_POOL == exportDataType) {

					// Pool export has two stages, video then blackbox, shown as one bar weighted
					// by the two file sizes.
					if (DownloadType.VIDEO == currentDownloadType) {

						// With videoFileSize 300 and blackboxFileSize 100, progress 50 gives a
						// numerator of 0.5*300 = 150, a denominator of 400 and a progressCount of
						// (int)(150*100/400) = 37; at progress 100 the bar stops at 75, the video
						// share.
						progressNumerator = 1.0 * progress / MAX * videoFileSize;

						progressDenominator = videoFileSize + blackboxFileSize;
						// If both sizes are 0, the division yields NaN and the int cast turns it
						// into 0.
						progressCount = (int) (progressNumerator * MAX / progressDenominator);

						Log.v(TAG, "Pool Video Progress:" + progress + ",All Progress:" + progressCount);
						remoteViews.setProgressBar(R.id.notify_progressbar, MAX, progressCount, false);
						remoteViews.setTextViewText(R.id.notify_progress, progressCount + "%");

						// The end of the video stage switches the stored download type, so later
						// calls use the blackbox formula.
						if (progress == MAX) {
							// for blackbox
							map.put(CURRENT_DOWNLOAD_TYPE, DownloadType.BLACKBOX);
							// The blackbox export is started through the timeline with this task
							// id; with no blackbox data, the whole export is already done here.
							if (blackboxFileSize > 0) {
								if (null != fragmentTimeLine) {
									fragmentTimeLine.exportBlackbox(ShowPanel.NOTIFIACTION, taskID);
								}
							} else {
								remoteViews.setTextViewText(R.id.notify_sub_title, mContext.getText(R.string.exported));
								remoteViews.setTextColor(R.id.notify_sub_title, Color.GREEN);

								remoteViews.setViewVisibility(R.id.notify_cancel, View.GONE);
								remoteViews.setViewVisibility(R.id.notify_ok, View.VISIBLE);

								if (null != fragmentTimeLine) {
									fragmentTimeLine.setHasBackupTask(false);
								}
							}
						}

						if (errorCode != 0) {
							remoteViews.setTextViewText(R.id.notify_sub_title, errorMsg);
							remoteViews.setTextColor(R.id.notify_sub_title, Color.RED);
							remoteViews.setViewVisibility(R.id.notify_cancel, View.GONE);
							remoteViews.setViewVisibility(R.id.notify_ok, View.VISIBLE);

							if (null != fragmentTimeLine) {
								fragmentTimeLine.setHasBackupTask(false);
							}
						}

						mNotificationManager.notify(taskID, notification);

					} else if (DownloadType.BLACKBOX == currentDownloadType) {

						// The video share counts as complete and blackbox progress is added on
						// top: with sizes 300 and 100, progress 50 gives 300 + 0.5*100 = 350 and a
						// progressCount of (int)(350*100/400) = 87, which reaches 100 at progress
						// 100.
						progressNumerator = videoFileSize + 1.0 * progress / MAX * blackboxFileSize;

						progressDenominator = videoFileSize + blackboxFileSize;
						progressCount = (int) (progressNumerator * MAX / progressDenominator);

						Log.v(TAG, "Pool Blackbox Progress:" + progress + ",All Progress:" + progressCount);

						remoteViews.setProgressBar(R.id.notify_progressbar, MAX, progressCount, false);
						remoteViews.setTextViewText(R.id.notify_progress, progressCount + "%");

						if (progress == MAX) {
							remoteViews.setTextViewText(R.id.notify_sub_title, mContext.getText(R.string.exported));
							remoteViews.setTextColor(R.id.notify_sub_title, Color.GREEN);
							remoteViews.setViewVisibility(R.id.notify_cancel, View.GONE);
							remoteViews.setViewVisibility(R.id.notify_ok, View.VISIBLE);

							if (null != fragmentTimeLine) {
								fragmentTimeLine.setHasBackupTask(false);
							}

						}

						if (errorCode != 0) {
							remoteViews.setTextViewText(R.id.notify_sub_title, errorMsg);
							remoteViews.setTextColor(R.id.notify_sub_title, Color.RED);
							remoteViews.setViewVisibility(R.id.notify_cancel, View.GONE);
							remoteViews.setViewVisibility(R.id.notify_ok, View.VISIBLE);

							if (null != fragmentTimeLine) {
								fragmentTimeLine.setHasBackupTask(false);
							}
						}

						Log.d(TAG, "taskId:"+ taskIDs);
						// taskIDs is the group matched by the scan above. For a group [owner,
						// follow-up] with taskID equal to the follow-up, the owner's id is used,
						// so the existing notification is updated instead of a second one being
						// posted.
						if (null != taskIDs) {
							// update the notification under the first id other than the blackbox task's
							for (Integer id : taskIDs) {
								if (id != taskID) {
								    mNotificationManager.notify(id, notification);
								    break;
								}
							}
						}

					}

				}

			}

		}

	}

	/**
	 * Cancels every id of every group when a manager is set, then drops both the manager and the
	 * cache, so the next createNofity starts from nothing.
	 */
	public static void removeAllNotify() {
		List<Integer> taskIDs = null;
	     
	    Set<Entry<List<Integer>, Map<String, Object>>> entrys = mNotifyCache.entrySet();
		for (Entry<List<Integer>, Map<String, Object>> entry : entrys) {
	        taskIDs = entry.getKey();
	        
	        if (null != mNotificationManager) {
	        	for (Integer taskID : taskIDs) {
	        		Log.d(TAG, "removeAllNotify("+ taskID+ ")");
	        		mNotificationManager.cancel(taskID);
				}
	        }
		}
				
		mNotificationManager = null;
		mNotifyCache.clear();
	}

	/**
	 * Cancels the notification under each id of each group and empties the cache. The manager is
	 * called without a null check, so mNotificationManager must already have been set by
	 * createNofity.
	 */
	public static void removeNotify() {
		Log.d(TAG, "mNotifyCache.size()=" + mNotifyCache.size());
		List<Integer> taskIDs = null;
	     
	    Set<Entry<List<Integer>, Map<String, Object>>> entrys = mNotifyCache.entrySet();
		for (Entry<List<Integer>, Map<String, Object>> entry : entrys) {
	        taskIDs = entry.getKey();
	        
	        for (Integer taskID : taskIDs) {
	        	Log.d(TAG, "removeNotify("+ taskID+ ")");
	    		mNotificationManager.cancel(taskID);
			}
			// Removing during iteration is allowed because ConcurrentHashMap iterators are weakly
			// consistent and do not throw ConcurrentModificationException.
			mNotifyCache.remove(taskIDs);
		}
				
		mNotifyCache.clear();
		Log.d(TAG, "mNotifyCache.size(void)=" + mNotifyCache.size());

	}

	/**
	 * Runs on a cancel click. For each id of each group it shows a cancelling state, schedules
	 * dismissal and asks the timeline to cancel the backup task with that id. The cache is then
	 * emptied at once, so later progress reports find no group.
	 */
	public static void removeTask() {
		Log.d(TAG, "mNotifyCache.size()=" + mNotifyCache.size());

		List<Integer> taskIDs = null;
	     
	    Set<Entry<List<Integer>, Map<String, Object>>> entrys = mNotifyCache.entrySet();
		for (Entry<List<Integer>, Map<String, Object>> entry : entrys) {
	        taskIDs = entry.getKey();
	        
	        for (Integer taskID : taskIDs) {
	        	Map<String, Object> map = entry.getValue();
	    		if (null != map) {

	    			Notification notification = (Notification) map.get(NOTIFICATION);

	    			if (null != notification) {
	    				Log.d(TAG, "removeTask("+ taskID+ ")");
	    				final int rId = taskID;
	    				RemoteViews remoteViews = notification.contentView;
	    				// The same RemoteViews is edited: a red cancelling subtitle and the cancel
	    				// progress bar replace the cancel button, and the result is reposted under
	    				// each id in the group.
	    				remoteViews.setTextViewText(R.id.notify_sub_title,mContext.getResources().getString(R.string.cancel_exporting));
	    				remoteViews.setTextColor(R.id.notify_sub_title, Color.RED);
	    				remoteViews.setViewVisibility(R.id.notify_cancel, View.GONE);
	    				remoteViews.setViewVisibility(R.id.notify_cannel_progressbar, View.VISIBLE);
	    				mNotificationManager.notify(taskID, notification);
	    				
	    				final FragmentTimeLine fragmentTimeLine = (FragmentTimeLine) map.get(FRAGMENT_TIMEl_LINE);
	    				// removeAllNotify may null the field before the Runnable runs.
	    				final NotificationManager manager = mNotificationManager;
	    				// new Handler() binds to the calling thread's Looper; the receiver is
	    				// registered without a scheduler, so onReceive calls this on the main
	    				// thread. The delay of 20 * 1000 ms keeps the cancelling state visible for
	    				// 20 seconds.
	    				Handler handler = new Handler();
	    				// dismiss the cancelling notification after a delay
	    				handler.postDelayed(new Runnable() {

	    					@Override
	    					public void run() {
	    						 Log.d(TAG, "mNotificationManager.cancel("+ rId+ ")");
	    						 manager.cancel(rId);
	    						if (null != fragmentTimeLine) {
	    							fragmentTimeLine.setHasBackupTask(false);
	    						}

	    					}
	    				}, 20 * 1000);

	    			}

	    			// The backup cancel is requested whether or not a notification exists, once
	    			// per id in the group; rId copies the loop variable so the Runnable can
	    			// capture it.
	    			final FragmentTimeLine fragmentTimeLine = (FragmentTimeLine) map.get(FRAGMENT_TIMEl_LINE);
					final int rId = taskID;
					if (null != fragmentTimeLine) {
						
						// cancelBackupTask is handed to BaseBiz.executeSingle rather than called
						// directly here.
						BaseBiz.executeSingle(new Runnable() {
							
							@Override
							public void run() {
								fragmentTimeLine.cancelBackupTask(rId);
							}
						});
						
					}

	    	     }
			}
			
			mNotifyCache.remove(taskIDs);
		}
		
		mNotifyCache.clear();
		Log.d(TAG, "mNotifyCache.size(void)=" + mNotifyCache.size());
	}

	/**
	 * Receives the actions registered in createNofity. The task id extra, which defaults to -1, is
	 * only logged: cancel and OK act on every group, not just this id, and delete only logs.
	 */
	public static BroadcastReceiver onClickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			int taskID = intent.getIntExtra(BACKUP_TASKID, -1);
			Log.d(TAG, "onReceive("+ taskID+ ")");

		     
			if (intent.getAction().equals(BACKUP_CANCEL_CLICK_ACTION)) {
				Log.d(TAG, "onReceive( cancel )");
				NotifyManager.removeTask();
		    } else if (intent.getAction().equals(BACKUP_OK_CLICK_ACTION)) {
		    	Log.d(TAG, "onReceive( ok )");
		    	removeNotify();
		    } else if (intent.getAction().equals(BACKUP_DELETE_CLICK_ACTION)) {
		    	Log.d(TAG, "onReceive( delete )");
		    }
			
			
		}

	};

}

/*
 * A static registry of TaskEntity objects keyed by task id. Other code adds and removes tasks
 * here, and ScheduleService reads the ids and entities every five seconds. A ConcurrentHashMap
 * lets the service's timer thread and other threads use it at the same time.
 */
package com.prirotor.mdvr.direct.util;

import android.util.Log;

import com.prirotor.mdvr.direct.entity.TaskEntity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TaskManager {
	public static final String INTENT_TASK = "intentTask";
	public static final String ACTION_TASK = "taskManager";
	private static final String TAG="TaskManager";
	private static final boolean DEBUG = true;
	private static ConcurrentMap<Integer, TaskEntity> cache = new ConcurrentHashMap<Integer, TaskEntity>();

	public static void addTask(TaskEntity task) {
		// A task with an id already present replaces the earlier entry.
		cache.put(task.getTaskId(), task);
	}

	public static void removeTask(int taskId) {
		if(DEBUG){
			Log.d(TAG, "removeTask("+taskId+") "+cache);
		}
		cache.remove(taskId);
		if(DEBUG){
			Log.d(TAG, "removeTask(void) "+cache);
		}
	}

	public static TaskEntity queryProgressByTaskId(int taskId) {
		return cache.get(taskId);
	}

	public static Set<Integer> queryAllTaskId() {
		// Returns the map's live key-set view, not a copy: later additions and removals show up in
		// it, and removing a key through it removes the task.
		return cache.keySet();
	}
	
	public static void removeAll(){
		cache.clear();
	}

}

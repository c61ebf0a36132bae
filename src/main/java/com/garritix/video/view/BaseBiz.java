/*
 * Builds two static thread pools when the class loads and exposes them only through static
 * helpers: executeSingle and executeMulti queue a Runnable, and getMultiExe hands the
 * several-thread pool to callers that need an Executor. Both pools get the same shape from
 * newExecutor: equal core and maximum sizes, an unbounded queue and daemon threads that end when
 * idle. cancelAllTask empties both queues at once without stopping either pool. The remaining
 * static methods pass straight through to mDvrNet, the connection that every IBaseBiz
 * implementation shares.
 */
package com.garritix.video.view;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.dvr.net.IRegisterIOTCListener;

/**
 * Base of the biz implementations. Holds the two executors the app runs its background work on:
 * one serial worker (frames, biz calls, seeks and logout run there in the order they were queued)
 * and a pool of several threads (AsyncTasks, and futures together with the pollers that wait on
 * them). Also forwards listener registration, task status and the web port to the recorder
 * connection.
 */
public abstract class BaseBiz implements IBaseBiz {
	/**
	 * Core and maximum are both this size and the queue has no bound, so a ninth task that arrives
	 * while eight are running waits in the queue instead of getting a new thread.
	 */
	private static final int MULTI_THREADS = 8;
	private static final ThreadPoolExecutor mSingleExe = newExecutor(1, "BaseBiz-single");
	private static final ThreadPoolExecutor mMultiExe = newExecutor(MULTI_THREADS, "BaseBiz-multi");

	public BaseBiz() {
	}

	private static ThreadPoolExecutor newExecutor(int threads, final String name) {
		// Kept per pool, so threads are named BaseBiz-multi-1, BaseBiz-multi-2 and so on; idle
		// threads end and new ones start, so the number keeps rising.
		final AtomicInteger count = new AtomicInteger();
		ThreadPoolExecutor exe = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, name + "-" + count.incrementAndGet());
						// Daemon threads do not keep the JVM alive on their own.
						t.setDaemon(true);
						return t;
					}
				});
		// Idle threads end after a while and are started again on the next task.
		exe.allowCoreThreadTimeOut(true);
		return exe;
	}

	/**
	 * The pool of several threads, for AsyncTask.executeOnExecutor.
	 */
	public static Executor getMultiExe() {
		return mMultiExe;
	}

	/**
	 * Queues the runnable on the one serial worker: tasks run one after another, in order.
	 */
	public static void executeSingle(Runnable runnable) {
		// There is only one thread, so a task that blocks here holds up every task queued after
		// it.
		mSingleExe.execute(runnable);
	}

	/**
	 * Runs the runnable on the pool of several threads.
	 */
	public static void executeMulti(Runnable runnable) {
		mMultiExe.execute(runnable);
	}

	/**
	 * Drops the work still waiting on both executors, cancelling dropped futures (other than an
	 * AsyncTask's) so that nothing waits on them. Running tasks finish; both executors stay usable.
	 */
	public static void cancelAllTask() {
		List<Runnable> dropped = new ArrayList<Runnable>();
		// drainTo takes only tasks still waiting in the queue; a task that a thread has already
		// picked up is not in it.
		mSingleExe.getQueue().drainTo(dropped);
		mMultiExe.getQueue().drainTo(dropped);
		for (Runnable r : dropped) {
			// An AsyncTask's own future is only dropped: cancelled behind the task's back, it
			// would hand onPostExecute a null result.
			if (r instanceof Future && r.getClass().getEnclosingClass() != AsyncTask.class) {
				((Future<?>) r).cancel(false);
			}
		}
	}

	public static void registerIOTCListener(IRegisterIOTCListener listener) {
		mDvrNet.RegisterIOTCListener(listener);
	}

	public static void unregisterIOTCListener(IRegisterIOTCListener listener) {
		mDvrNet.UnregisterIOTCListener(listener);
	}

	/**
	 * Status of a recorder task: returns its error code (0 while running or done, 13 when the
	 * task is unknown) and writes its progress (0..100) into progress[0].
	 */
	public static int queryEventStatus(int taskId, int[] progress) {
		return mDvrNet.GetTaskStatus(taskId, progress);
	}

	/**
	 * Port of the recorder's settings web page.
	 */
	public static int getWebPort() {
		return mDvrNet.GetWebPort();
	}
}

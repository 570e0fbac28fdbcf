/*
 * Lazily creates one daemon worker thread and one Handler on the main looper, then routes
 * runnables to either. dispatch queues work on the worker, and dispatchToApp runs work on the main
 * thread.
 */
package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

/**
 * Class Description:
 * 
 * Owns the SDK's worker thread. SDK tasks run there one after another; callbacks to the
 * application run on the application's main looper.
 */
public class ThreadManager {

	/**
	 * The single instance
	 */
	private static ThreadManager instance;

	/**
	 * The SDK worker thread
	 */
	private WorkerThread workerThread;

	/**
	 * Handler on the application's main looper
	 */
	private Handler appHandler;

	private ThreadManager() {
		workerThread = new WorkerThread("SDKWorker");
		// A daemon thread, so the worker never keeps the process alive on its own.
		workerThread.setDaemon(true);
		workerThread.start();
		// getMainLooper returns the main thread's looper from any thread, so the handler posts to
		// the main thread whichever thread first calls getInstance.
		appHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Synchronized so that two threads calling it first at the same time still start only one
	 * worker thread.
	 */
	public static synchronized ThreadManager getInstance() {
		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	/**
	 * Runs the runnable on the SDK worker thread, after the tasks already queued there.
	 * 
	 * @param runnable
	 *            the runnable
	 */
	public void dispatch(Runnable runnable) {
		workerThread.dispatchTask(runnable);
	}

	/**
	 * Runs the runnable on the application's main looper: at once when called there, so that a
	 * caller on the main thread that waits for it (as VideoView does) is not blocked for ever.
	 * 
	 * @param runnable
	 *            the runnable
	 */
	public void dispatchToApp(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			appHandler.post(runnable);
		}
	}

	/**
	 * @return true when called on the SDK worker thread
	 */
	public boolean isCurrentWorkerThread() {
		// Compares thread identity, so code can check whether it is already on the worker before
		// dispatching.
		return Thread.currentThread() == workerThread;
	}
}

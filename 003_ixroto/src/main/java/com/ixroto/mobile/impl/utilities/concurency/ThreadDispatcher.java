package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

/**
 * Class Description:
 * 
 * This class is responsible for the Thread dispatching.
 */
public class ThreadDispatcher {
	/**
	 * Thread manager used to dispatch tasks and to dispatch on the APP thread
	 */
	protected ThreadManager threadManager;



	/**
	 * Instantiates a new thread dispatcher.
	 */
	public ThreadDispatcher() {
		threadManager = ThreadManager.getInstance();
	}

	/**
	 * Dispatch task.
	 * 
	 * @param runnable
	 *            the runnable
	 */
	public void dispatchTask (Runnable runnable) {
		threadManager.dispatch(runnable);
	}

	/**
	 * The dispatches the runnable into desired Looper
	 * 
	 * @param looper
	 *            The desired Looper to dispatch the runnable
	 * @param runnable
	 *            The runnable to be dispatch into desired looper
	 */
	public void dispatchToThisLooper (Looper looper, Runnable runnable) {
		// Without a looper each call starts its own new thread, so such runnables have no ordering
		// among themselves.
		if (null == looper) {
			new Thread(runnable).start();
		}
		else {
			// Runnables posted to the same looper run there in the order they were posted.
			new Handler(looper).post(runnable);
		}
	}

	/**
	 * Dispatches callbacks on the APP thread context
	 * 
	 * @param runnable
	 *            the runnable
	 */
	public void dispatchCallback (Runnable runnable) {
		// Callbacks and notifications both go through dispatchToApp, so they differ only in name.
		threadManager.dispatchToApp(runnable);
	}

	/**
	 * Dispatches notifications on the APP thread context
	 * 
	 * @param runnable
	 *            the runnable
	 */
	public void dispatchNotification (Runnable runnable) {
		threadManager.dispatchToApp(runnable);
	}
}

package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.concurrent.CountDownLatch;

/**
 * Class Description:
 * 
 * This background thread runs a looper on which tasks are dispatched.
 * 
 */
public class WorkerThread extends Thread {
	/**
	 * The TAG
	 */
	private static String TAG = "WorkerThread";

	/**
	 * Hold the reference of handler
	 */
	private Handler handler;

	/**
	 * The Looper for this thread
	 */
	public Looper myLooper;

	/**
	 * Latch released once the handler of this thread has been created
	 */
	private CountDownLatch threadRunLatch;

	/**
	 * Flag indicating whether Thread get stopped.
	 */
	private boolean stopped;

	/**
	 * Constructor
	 */
	public WorkerThread(String name) {
		handler = null;
		setName(name);
		// TAG is static, so each new worker appends its name to the shared tag, and a second
		// worker's tag holds both names.
		TAG = TAG + "-" + name;
		threadRunLatch = new CountDownLatch(1);
		stopped = false;
	}

	@Override
	public void run () {
		Looper.prepare();

		// The handler must exist before the latch opens, because dispatchTask posts to it as soon
		// as its await returns.
		handler = new Handler();
		threadRunLatch.countDown();

		myLooper = Looper.myLooper();
		runLooper();
	}

	/**
	 * Runs the Android {@link Looper}, and it controls the message loop.
	 */
	private void runLooper () {
		assert myLooper != null;
		LogManager.log(Constants.LogLevel.INFO, TAG, "Entering the loop");
		try {
			Looper.loop();
			LogManager.log(Constants.LogLevel.INFO, TAG, "Exited successfully.");
		} catch (Exception ex) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Exception is occurred on looper.",
					ex);
			LogManager.log(Constants.LogLevel.INFO, TAG, "Re-initializing the looper.");
			// After an exception the same looper is entered again, so the thread keeps serving
			// tasks, with one more nested call per exception.
			runLooper();
		}
	}

	/**
	 * Request stop method requests to stop the thread.
	 */
	protected void requestStop () {
		if (!stopped) {
			// The quit runs on this thread after tasks already queued, and stopped becomes true
			// only then.
			handler.post(new Runnable() {
				@Override
				public void run () {
					LogManager.log(Constants.LogLevel.INFO, TAG, "Exiting by request...");
					myLooper.quit();
					stopped = true;
				}
			});
		}
	}

	/**
	 * Defines a thread-safe mechanism to dispatch runnable tasks on this thread's looper.
	 * 
	 * @param runnable
	 *            The runnable to execute
	 */
	public void dispatchTask (Runnable runnable) {
		try {
			// Blocks until run() has created the handler; after an interrupt it logs and still
			// posts.
			threadRunLatch.await();
		} catch (InterruptedException e) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "WorkerThread Run Latch InterruptedException ", e);
		}
		handler.post(runnable);
	}
}

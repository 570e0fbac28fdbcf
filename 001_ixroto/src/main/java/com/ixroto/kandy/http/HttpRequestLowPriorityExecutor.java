/*
 * Keeps one lazily created singleton, guarded by a lock on getInstance, that wraps an ExecutorPool
 * of size 3 for requests sent with executor type 2; shutDown stops that pool and at once installs
 * a fresh instance.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.util.KandyLog;

import java.util.concurrent.ExecutorService;

/**
 * Executor for low priority http requests
 */

public final class HttpRequestLowPriorityExecutor {

    // static members
    private static HttpRequestLowPriorityExecutor instance = null;

    private static final int LOW_PRIORITY_THREAD_POOL_SIZE = 3;

    // class members
    private ExecutorPool executor;

    private HttpRequestLowPriorityExecutor() {
        KandyLog.d("HttpRequestLowPriorityExecutor", "initialize HttpRequestLowPriorityExecutor");
        this.executor = new ExecutorPool(LOW_PRIORITY_THREAD_POOL_SIZE);
    }

    /**
     * Get instance
     * @return HttpRequestLowPriorityExecutor
     */
    public synchronized static HttpRequestLowPriorityExecutor getInstance() {
        if (instance == null) {
            instance = new HttpRequestLowPriorityExecutor();
        }

        return instance;
    }

    /**
     * Get executor service
     * @return ExecutorService
     */
    public final ExecutorService getExecutor() {
        return this.executor.getExecutorService();
    }

    /**
     * Shut down
     */
    public static void shutDown() {

        // shutdownNow discards queued tasks and interrupts running ones; the replacement instance
        // lets getInstance keep returning a working pool afterwards.
        getInstance().executor.getExecutorService().shutdownNow();
        instance = new HttpRequestLowPriorityExecutor();
    }
}

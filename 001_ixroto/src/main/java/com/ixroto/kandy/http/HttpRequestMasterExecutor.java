/*
 * Keeps the main request pool as a lazily created singleton around an ExecutorPool of size 5.
 * Besides the plain ExecutorService, it lets callers run, cancel and check work by UUID, each step
 * delegated to the pool.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.util.KandyLog;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

public final class HttpRequestMasterExecutor {

    // static members
    private static HttpRequestMasterExecutor instance = null;

    private static final int DEFAULT_THREAD_POOL_SIZE = 5;

    // class members
    private ExecutorPool executor;

    private HttpRequestMasterExecutor() {
        KandyLog.d("HttpRequestMasterExecutor", "initialize HttpRequestMasterExecutor");
        this.executor = new ExecutorPool(DEFAULT_THREAD_POOL_SIZE);
    }
    
    public synchronized static HttpRequestMasterExecutor getInstance() {
        if (instance == null) {
            instance = new HttpRequestMasterExecutor();
        }

        return instance;
    }


    public final ExecutorService getExecutor() {
        return this.executor.getExecutorService();
    }

    /**
     * The id is what cancelRequest and isPending look up later; work submitted through getExecutor
     * carries no id.
     */
    public final void executeWithId(UUID id, Runnable runnable) {
        this.executor.execute(id, runnable);
    }

    public final void cancelRequest(UUID id, KandyResponseCancelListener callback) {
        this.executor.cancel(id, callback);
    }

    public static void shutDown() {

        // Queued and running work is stopped with shutdownNow, and later calls go to a new pool
        // instance.
        getInstance().executor.getExecutorService().shutdownNow();
        instance = new HttpRequestMasterExecutor();
    }

    public final boolean isPending(UUID id) {
        return this.executor.isPending(id);
    }
}

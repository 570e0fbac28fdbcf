/*
 * Exposes CancelableExecutor's queueing, cancelling and tracking methods under the names the
 * request executors call. Every method forwards to its inherited counterpart, so the pool size and
 * all task state live in the base class.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * A thread pool of its own for 001's request executors, whose tasks queued with an id can be
 * cancelled: a CancelableExecutor under the names they call.
 */
public class ExecutorPool extends CancelableExecutor {

    public ExecutorPool(int poolSize) {
        super(poolSize);
    }

    public ExecutorService getExecutorService() {
        return getExecutor();
    }

    public void execute(UUID id, Runnable runnable) {
        cancelableExecute2(id, runnable);
    }

    public void cancel(UUID id, KandyResponseCancelListener listener) {
        cancel2(id, listener);
    }

    /**
     * True while the base executor still tracks the id.
     */
    public boolean isPending(UUID id) {
        return isTracked(id);
    }
}

/*
 * Runs background tasks on a shared fixed pool of three threads and keeps each cancelable task's
 * Future in a map keyed by UUID so it can be canceled later. cancelableExecute2 submits a wrapper
 * that runs the task and then removes its entry, and cancel2 looks the Future up, cancels it and
 * reports the result to the listener. Every read or write of the map happens while holding this
 * instance's lock.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.util.KandyLog;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CancelableExecutor {

    private static final String TAG = CancelableExecutor.class.getSimpleName();

    /**
     * Created lazily by getInstance, which is static synchronized, so concurrent first calls still
     * yield one instance.
     */
    private static CancelableExecutor instance = null;

    // Create an ExecutorService
    private ExecutorService executor;

    /**
     * An entry lives from submission until the wrapper removes it after a normal return or cancel2
     * removes it. If the task throws, the wrapper never reaches removeFuture.
     */
    private HashMap<UUID, Future<?>> futures;

    private CancelableExecutor() {
        executor = Executors.newFixedThreadPool(3);
        futures = new HashMap<UUID, Future<?>>();
    }

    /**
     * A pool of its own, of the given number of threads, for 001's request executors.
     */
    protected CancelableExecutor(int poolSize) {
        executor = Executors.newFixedThreadPool(poolSize);
        futures = new HashMap<UUID, Future<?>>();
    }

    public static synchronized CancelableExecutor getInstance() {
        if (instance == null) {
            instance=new CancelableExecutor();
        }

        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public synchronized void removeFuture(UUID uuid) {
        if (futures.remove(uuid) != null) {
            KandyLog.debug(TAG, "cancel:remove(): removed message uuid: " + uuid.toString());
        } else {
            KandyLog.debug(TAG, "cancel:remove() message: " + uuid.toString()
                    + " already canceled or completed");
        }
    }

    public synchronized void addFuture(UUID uuid, Future<?> future) {
        KandyLog.debug(TAG, "cancel:add() uuid: " + uuid.toString());
        // Reusing a UUID replaces the earlier Future, which can then no longer be canceled through
        // this map.
        futures.put(uuid, future);
    }

    /**
     * The lock is held across submit and addFuture. A fast task's removeFuture must wait for that
     * lock, so it cannot run before its entry is added and leave it behind.
     */
    public synchronized void cancelableExecute2(final UUID uuid, final Runnable runnable) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                KandyLog.debug(TAG, "cancelableExecute(): run: on Thread: " + Thread.currentThread().getId() + " For message: " + uuid.toString());
                removeFuture(uuid);
            }
        };

        addFuture(uuid, executor.submit(wrapper));
    }

    public void cancel2(final UUID uuid, KandyResponseCancelListener listener) {
        KandyLog.debug(TAG, "cancel:cancel() message uuid: " + uuid.toString());
        Future<?> future;
        // Only the lookup is locked, so cancel and the listener callbacks run without holding this
        // instance's lock.
        synchronized (this) {
            future = futures.get(uuid);
        }
        // A null Future means the UUID was never tracked or its entry was already removed.
        if (future == null) {
            KandyLog.debug(TAG, "cancel:cancel() Future instance is null, task already completed or canceled");
            if (listener != null){
                listener.onRequestFailed(70000, "Task already canceled or completed");
            }
            return;

        }

        // cancel(true) interrupts a running thread and returns false if the task already finished
        // or was canceled. After a successful cancel, a running wrapper may still finish and call
        // removeFuture, which then only logs.
        if (future.cancel(true)) {
            removeFuture(uuid);
            KandyLog.debug(TAG, "cancel(): succeeded for message: " + uuid.toString());
            if (listener != null){
                listener.onCancelSucceded();
            }

        } else {
            KandyLog.debug(TAG, "cancel(): failed for message: " + uuid.toString() + " Cann't complete the cancel task");
            if (listener != null) {
                listener.onRequestFailed(70000, "Cann't complete the cancel download task");
            }
        }

    }

    public synchronized boolean isTracked(UUID uuid) {
        return uuid!=null && futures.get(uuid)!=null;
    }

   }

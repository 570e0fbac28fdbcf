/*
 * Stand-in for the WebRTC media engine's org.webrtc.SurfaceTextureHelper (the engine can't run
 * here): owns the thread on which a capturer delivers its frames.
 */
package org.webrtc;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SurfaceTextureHelper {

    private final ScheduledThreadPoolExecutor thread;

    private SurfaceTextureHelper(final String threadName) {
        thread = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread t = new Thread(runnable, threadName);
            t.setDaemon(true);
            return t;
        }, new ThreadPoolExecutor.DiscardPolicy());
        // The thread ends when no capture is scheduled on it for a while.
        thread.setKeepAliveTime(1, TimeUnit.SECONDS);
        // When idle, the thread ends and a later task gets a new one; WebRTC's handler thread
        // lives until dispose.
        thread.allowCoreThreadTimeOut(true);
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    /**
     * Ends the thread once its queued tasks have run; tasks given to it later are dropped.
     */
    public void dispose() {
        thread.shutdown();
    }

    ScheduledThreadPoolExecutor getThread() {
        return thread;
    }
}

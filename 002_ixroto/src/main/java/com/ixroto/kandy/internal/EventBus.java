/*
 * Lazily created singleton whose post only writes the event to the debug log through KandyLog. It
 * keeps no subscribers and delivers events to no one.
 */
package com.ixroto.kandy.internal;

import com.ixroto.kandy.internal.model.SdkEvent;
import com.ixroto.kandy.util.KandyLog;

/**
 * Where the SDK reports what happens in it (SdkEvent): calls, registration and pushes, each under
 * its unique id. Reported events go to the SDK's log.
 */
public class EventBus {

    private static final String TAG = EventBus.class.getSimpleName();

    private static EventBus instance = null;

    private EventBus() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Reports the event; a null event is ignored.
     */
    public void post(SdkEvent event) {
        // The logged text comes from SdkEvent.toString.
        if (event != null) {
            KandyLog.debug(TAG, "post: " + event);
        }
    }
}

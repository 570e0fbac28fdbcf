/*
 * Answers every wake-up request for a call's destination with a failure and never contacts a
 * server. The one shared instance only logs the destination and session id, then reports
 * ERROR_EVENT_TYPE_NOT_SUPPORTED to the listener.
 */
package com.ixroto.kandy.modules.calls.passive;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.util.KandyLog;

/**
 * Wakes a call's destination before the call is made, where the client settings ask for it. The
 * API server offers no such request, so a wake-up fails and the call goes ahead without it.
 */
public class WakeupService {

    private static final String TAG = WakeupService.class.getSimpleName();

    private static WakeupService instance = null;

    private WakeupService() {
    }

    /**
     * Synchronized so that two threads making the first call at once share one instance.
     */
    public static synchronized WakeupService getInstance() {
        if (instance == null) {
            instance = new WakeupService();
        }
        return instance;
    }

    public void wakeupDestination(KandyRecord destination, String sessionId, KandyResponseListener listener) {
        KandyLog.debug(TAG, "wakeupDestination: destination: " + destination + " sessionId: " + sessionId);
        // A null listener is allowed; the request then ends with only the log line.
        if (listener != null) {
            listener.onRequestFailed(KandyErrorCodes.ERROR_EVENT_TYPE_NOT_SUPPORTED, "Waking up the destination is not supported");
        }
    }
}

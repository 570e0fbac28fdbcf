/*
 * Holds one shared Listener that call service code fetches with getListener and hands base-layer
 * errors to. That listener only writes each error's code and message to the error log.
 */
package com.ixroto.kandy.modules.spidr.calls.errors;

import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Where the call service reports the base layer's errors on call operations, which are also
 * passed to the operation's own listener.
 */
public class CallErrorReporter {

    private static final String TAG = CallErrorReporter.class.getSimpleName();

    /** Takes the errors that the call service reports. */
    public interface Listener {
        void onInternalError(MobileError error);
    }

    private static final Listener listener = new Listener() {
        @Override
        public void onInternalError(MobileError error) {
            // A null error is logged as "null" instead of throwing.
            KandyLog.error(TAG, "onInternalError: " + (error == null ? null : error.getErrorCode() + " " + error.getErrorMessage()));
        }
    };

    public static Listener getListener() {
        return listener;
    }
}

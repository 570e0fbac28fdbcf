/*
 * Stand-in for the WebRTC media engine's org.webrtc.Logging (the engine can't run here): the
 * engine's log, which goes to the injected Loggable at or above its severity, and otherwise to the
 * Android log.
 */
package org.webrtc;

import android.util.Log;

public class Logging {

    public enum Severity {
        LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE
    }

    private static volatile Loggable loggable;
    private static volatile Severity loggableSeverity = Severity.LS_NONE;

    static void injectLoggable(Loggable injectedLoggable, Severity severity) {
        loggable = injectedLoggable;
        loggableSeverity = severity;
    }

    public static void d(String tag, String message) {
        log(Severity.LS_INFO, tag, message);
    }

    /**
     * Unlike the library's Logging, which throws IllegalArgumentException on a null tag or
     * message, this stub passes them on.
     */
    static void log(Severity severity, String tag, String message) {
        Loggable target = loggable;
        if (target != null) {
            if (severity.ordinal() >= loggableSeverity.ordinal()) {
                target.onLogMessage(message, severity, tag);
            }
        } else {
            Log.d(tag, message);
        }
    }
}

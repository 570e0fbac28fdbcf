/*
 * Stand-in for the vendor build's org.webrtc.MobileSDKLogger of the WebRTC media engine (the
 * engine can't run here): the Loggable through which the engine's log reaches the mobile SDK's
 * LogManager, at its TRACE_WEBRTC level.
 */
package org.webrtc;

import com.ixroto.mobile.api.utilities.LogManager;

public class MobileSDKLogger implements Loggable {

    private static final MobileSDKLogger instance = new MobileSDKLogger();

    public static MobileSDKLogger getInstance() {
        return instance;
    }

    @Override
    public void onLogMessage(String message, Logging.Severity severity, String tag) {
        LogManager.logWebRTC(severity + " " + tag + ": " + message);
    }
}

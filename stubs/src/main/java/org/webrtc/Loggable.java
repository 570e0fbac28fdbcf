/*
 * Stand-in for the WebRTC media engine's org.webrtc.Loggable (the engine can't run here): takes
 * the engine's log messages once injected through PeerConnectionFactory.initialize.
 */
package org.webrtc;

public interface Loggable {

    void onLogMessage(String message, Logging.Severity severity, String tag);
}

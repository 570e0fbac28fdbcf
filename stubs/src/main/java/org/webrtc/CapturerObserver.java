/*
 * Stand-in for the WebRTC media engine's org.webrtc.CapturerObserver (the engine can't run here):
 * what a capturer reports to, called on the capturer's thread.
 */
package org.webrtc;

public interface CapturerObserver {

    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}

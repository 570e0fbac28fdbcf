/*
 * Stand-in for the WebRTC media engine's org.webrtc.StatsObserver (the engine can't run here):
 * receives the reports of PeerConnection.getStats on the signaling thread.
 */
package org.webrtc;

public interface StatsObserver {

    void onComplete(StatsReport[] reports);
}

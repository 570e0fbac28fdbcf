/*
 * Stand-in for the WebRTC media engine's org.webrtc.SdpObserver (the engine can't run here): the
 * results of creating and setting a session description, called on the signaling thread.
 */
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}

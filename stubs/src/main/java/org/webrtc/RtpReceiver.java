/*
 * Stand-in for the WebRTC media engine's org.webrtc.RtpReceiver (the engine can't run here). It
 * appears only as a parameter type of PeerConnection.Observer.onAddTrack, which the stand-in, a
 * Plan B peer connection, reports through onAddStream instead.
 */
package org.webrtc;

/**
 * Has none of WebRTC's receiver methods, such as track and id.
 */
public class RtpReceiver {
}

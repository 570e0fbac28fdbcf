/*
 * Stand-in for the WebRTC media engine's org.webrtc.RtpSender (the engine can't run here): sends
 * one local track; an audio sender has a DTMF sender.
 */
package org.webrtc;

public class RtpSender {

    private final PeerConnection peerConnection;
    private final MediaStreamTrack track;

    RtpSender(PeerConnection peerConnection, MediaStreamTrack track) {
        this.peerConnection = peerConnection;
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public DtmfSender dtmf() {
        // Makes a new DtmfSender per call; WebRTC returns one kept sender.
        return track instanceof AudioTrack ? new DtmfSender(peerConnection, track) : null;
    }
}

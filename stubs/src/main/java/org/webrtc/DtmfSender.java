/*
 * Stand-in for the WebRTC media engine's org.webrtc.DtmfSender (the engine can't run here): takes
 * tones once the call is negotiated with telephone-event; no media flows, so the tones go nowhere.
 */
package org.webrtc;

public class DtmfSender {

    private final PeerConnection peerConnection;
    private final MediaStreamTrack track;

    DtmfSender(PeerConnection peerConnection, MediaStreamTrack track) {
        this.peerConnection = peerConnection;
        this.track = track;
    }

    public boolean canInsertDtmf() {
        return peerConnection.canInsertDtmf(track);
    }

    public boolean insertDtmf(String tones, int duration, int interToneGap) {
        if (!canInsertDtmf()) {
            return false;
        }
        // Only logs and returns true, where WebRTC queues the tones to be sent in the audio
        // stream.
        Logging.d("DtmfSender", "Tones " + tones + " inserted, " + duration + " ms each, " + interToneGap + " ms apart");
        return true;
    }
}

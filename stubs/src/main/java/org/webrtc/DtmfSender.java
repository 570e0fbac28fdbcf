/*
 * Stand-in for the WebRTC media engine's org.webrtc.DtmfSender (the engine can't run here): takes
 * tones (0-9, A-D, *, #, and "," for a pause) with the limits the engine sets (duration 40 to
 * 6000 ms, gap at least 30 ms) once the call is negotiated with telephone-event; no media flows,
 * so the tones go nowhere.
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
        if (!canInsertDtmf() || tones == null || !tones.matches("[0-9A-Da-d*#,]*") || duration < 40 || duration > 6000
                || interToneGap < 30) {
            return false;
        }
        Logging.d("DtmfSender", "Tones " + tones + " inserted, " + duration + " ms each, " + interToneGap + " ms apart");
        return true;
    }
}

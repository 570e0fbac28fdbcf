/*
 * Stand-in for the WebRTC media engine's org.webrtc.AudioTrack (the engine can't run here): no
 * audio device is opened, so the track carries no sound.
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return "audio";
    }
}

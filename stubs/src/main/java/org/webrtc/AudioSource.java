/*
 * Stand-in for the WebRTC media engine's org.webrtc.AudioSource (the engine can't run here): the
 * microphone source of an audio track; no audio device is opened.
 */
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }
}

/*
 * Stand-in for the WebRTC media engine's org.webrtc.audio.AudioDeviceModule (the engine can't run
 * here): the audio device a peer connection factory plays and records with.
 */
package org.webrtc.audio;

public interface AudioDeviceModule {

    void release();
}

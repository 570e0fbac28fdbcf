/*
 * Stand-in for the WebRTC media engine's org.webrtc.VideoSink (the engine can't run here):
 * receives the frames of a video track.
 */
package org.webrtc;

public interface VideoSink {

    void onFrame(VideoFrame frame);
}

/*
 * Stand-in for the WebRTC media engine's org.webrtc.VideoSource (the engine can't run here): its
 * capturer observer hands each captured frame to the source's tracks.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {

    private final boolean isScreencast;
    private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile boolean disposed;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            // Only logs; WebRTC's source sets its state to live or ended from success.
            Logging.d("VideoSource", "Capturer started: " + success + (isScreencast ? " (screencast)" : ""));
        }

        @Override
        public void onCapturerStopped() {
            Logging.d("VideoSource", "Capturer stopped");
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (!disposed) {
                for (VideoTrack track : tracks) {
                    track.onFrame(frame);
                }
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    void removeTrack(VideoTrack track) {
        tracks.remove(track);
    }

    public void dispose() {
        disposed = true;
        tracks.clear();
    }
}

/*
 * Stand-in for the WebRTC media engine's org.webrtc.VideoTrack (the engine can't run here): hands
 * its source's frames to its sinks while it is enabled. A remote track has no source, since no
 * media flows between peers.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {

    private final VideoSource source;
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
        if (source != null) {
            source.addTrack(this);
        }
    }

    @Override
    public String kind() {
        return "video";
    }

    public void addSink(VideoSink sink) {
        // A null sink is added here; WebRTC throws IllegalArgumentException for it.
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void onFrame(VideoFrame frame) {
        if (enabled()) {
            for (VideoSink sink : sinks) {
                sink.onFrame(frame);
            }
        }
    }

    @Override
    public void dispose() {
        if (source != null) {
            source.removeTrack(this);
        }
        sinks.clear();
        super.dispose();
    }
}

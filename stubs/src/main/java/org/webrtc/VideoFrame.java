/*
 * Stand-in for the WebRTC media engine's org.webrtc.VideoFrame (the engine can't run here): one
 * captured frame as NV21 bytes, the layout a Camera1 capturer without textures delivers, with its
 * size, rotation and capture time in nanoseconds.
 */
package org.webrtc;

/**
 * Holds bytes, not WebRTC's Buffer, so it has no getBuffer, retain or release.
 */
public class VideoFrame {

    private final byte[] data;
    private final int width;
    private final int height;
    private final int rotation;
    private final long timestampNs;

    VideoFrame(byte[] data, int width, int height, int rotation, long timestampNs) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}

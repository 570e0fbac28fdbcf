/*
 * Stand-in for the vendor build's org.webrtc.CustomVideoTrackSourceObserver of the WebRTC media
 * engine (the engine can't run here): sits between a camera capturer and its video source's
 * observer, passing everything on to that delegate, and hands the next captured frame to a
 * snapshot callback when one is asked for.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomVideoTrackSourceObserver implements CapturerObserver {

    /**
     * Receives one frame as NV21 bytes with its size, rotation and capture time in nanoseconds.
     */
    public interface SnapshotCallback {
        void onSnapshot(byte[] data, int width, int height, int rotation, long timestampNs);
    }

    private volatile CapturerObserver delegate;
    private final List<SnapshotCallback> snapshotCallbacks = new CopyOnWriteArrayList<>();

    public void setDelegate(CapturerObserver delegate) {
        this.delegate = delegate;
    }

    /**
     * The callback runs on the capturer's thread with the next frame.
     */
    public void takeSnapshot(SnapshotCallback callback) {
        snapshotCallbacks.add(callback);
    }

    @Override
    public void onCapturerStarted(boolean success) {
        CapturerObserver target = delegate;
        if (target != null) {
            target.onCapturerStarted(success);
        }
    }

    @Override
    public void onCapturerStopped() {
        CapturerObserver target = delegate;
        if (target != null) {
            target.onCapturerStopped();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        for (SnapshotCallback callback : snapshotCallbacks) {
            if (snapshotCallbacks.remove(callback)) {
                callback.onSnapshot(frame.getData().clone(), frame.getWidth(), frame.getHeight(), frame.getRotation(),
                        frame.getTimestampNs());
            }
        }
        CapturerObserver target = delegate;
        if (target != null) {
            target.onFrameCaptured(frame);
        }
    }
}

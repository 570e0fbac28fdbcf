/*
 * Stand-in for the WebRTC media engine's org.webrtc.MediaStreamTrack (the engine can't run here):
 * a track's id, kind and enabled flag, and the SSRC the stand-in writes for it in local SDP.
 */
package org.webrtc;

import java.util.concurrent.ThreadLocalRandom;

public abstract class MediaStreamTrack {

    private final String id;
    private volatile boolean enabled = true;
    private volatile boolean disposed;
    final long ssrc = ThreadLocalRandom.current().nextLong(1, 0xFFFFFFFFL);

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public abstract String kind();

    public boolean enabled() {
        return enabled;
    }

    /**
     * A disposed track refuses the change.
     */
    public boolean setEnabled(boolean enable) {
        if (disposed) {
            return false;
        }
        enabled = enable;
        return true;
    }

    public void dispose() {
        disposed = true;
    }
}

/*
 * Stand-in for the WebRTC media engine's org.webrtc.DataChannel (the engine can't run here). The
 * stand-in negotiates no data channels, so none is ever handed to an observer.
 */
package org.webrtc;

public class DataChannel {

    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}

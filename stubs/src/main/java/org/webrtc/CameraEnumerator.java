/*
 * Stand-in for the WebRTC media engine's org.webrtc.CameraEnumerator (the engine can't run here):
 * names the device's cameras and makes capturers for them.
 */
package org.webrtc;

public interface CameraEnumerator {

    /**
     * Unlike WebRTC's interface, this one declares no getSupportedFormats.
     */
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}

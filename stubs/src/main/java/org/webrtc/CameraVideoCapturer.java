/*
 * Stand-in for the WebRTC media engine's org.webrtc.CameraVideoCapturer (the engine can't run
 * here): a capturer of one of the device's cameras that can switch to the next camera.
 */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    /**
     * Camera events; the SDK passes none.
     */
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    /**
     * Moves capture to the next camera; the handler hears the result on the capturer's thread.
     */
    void switchCamera(CameraSwitchHandler switchEventsHandler);
}

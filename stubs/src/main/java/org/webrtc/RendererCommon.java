/*
 * Stand-in for the WebRTC media engine's org.webrtc.RendererCommon (the engine can't run here):
 * the renderer events and scaling types of SurfaceViewRenderer.
 */
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }
}

/*
 * Stand-in for the WebRTC media engine's org.webrtc.SurfaceViewRenderer (the engine can't run
 * here): a SurfaceView that takes a track's frames without drawing them, and reports the first
 * frame and each change of frame size or rotation to its renderer events, on the frame's thread.
 */
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    private volatile RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private boolean firstFrameRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    /**
     * Ignores sharedContext; WebRTC makes its EGL rendering context from it.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        synchronized (this) {
            firstFrameRendered = false;
            frameWidth = 0;
            frameHeight = 0;
        }
    }

    public void release() {
        rendererEvents = null;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        // Stored only, with no effect on any frame, unlike WebRTC, which lays out and draws by it.
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events = rendererEvents;
        if (events == null) {
            return;
        }
        boolean resolutionChanged;
        boolean first;
        synchronized (this) {
            resolutionChanged = frame.getWidth() != frameWidth || frame.getHeight() != frameHeight
                    || frame.getRotation() != frameRotation;
            frameWidth = frame.getWidth();
            frameHeight = frame.getHeight();
            frameRotation = frame.getRotation();
            first = !firstFrameRendered;
            firstFrameRendered = true;
        }
        if (resolutionChanged) {
            events.onFrameResolutionChanged(frame.getWidth(), frame.getHeight(), frame.getRotation());
        }
        if (first) {
            events.onFirstFrameRendered();
        }
    }
}

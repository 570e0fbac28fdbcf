/*
 * Callback a renderer uses to report that its video aspect ratio changed.
 */
package com.ixroto.mobile.core.webrtc.view;

public interface SMSurfaceViewRendererListener
{
    void videoViewResolutionChanged();
}

/*
 * Stand-in for the WebRTC media engine's org.webrtc.ScreenCapturerAndroid (the engine can't run
 * here): a screencast capturer; no screen is projected, and it sends blank frames like the camera
 * stand-in.
 */
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid extends FrameCapturer {

    /**
     * Ignores both arguments; WebRTC keeps them to start a media projection.
     */
    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}

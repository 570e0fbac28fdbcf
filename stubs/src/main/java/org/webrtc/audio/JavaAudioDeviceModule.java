/*
 * Stand-in for the WebRTC media engine's org.webrtc.audio.JavaAudioDeviceModule (the engine can't
 * run here): the Android audio device; no microphone or speaker is opened, so releasing it has
 * nothing to close.
 */
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {

    public static class Builder {
        private Builder() {
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    /**
     * Context is ignored here, unlike WebRTC's builder, which uses it for audio.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    @Override
    public void release() {
    }
}

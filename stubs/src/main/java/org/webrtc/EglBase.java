/*
 * Stand-in for the WebRTC media engine's org.webrtc.EglBase (the engine can't run here): an EGL
 * context for the codec factories and renderers; nothing is drawn, so it holds no GL state.
 */
package org.webrtc;

public class EglBase {

    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    /**
     * Empty here, while WebRTC's release frees its EGL context and surface.
     */
    public void release() {
    }
}

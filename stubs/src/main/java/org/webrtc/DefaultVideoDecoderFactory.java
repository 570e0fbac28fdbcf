/*
 * Stand-in for the WebRTC media engine's org.webrtc.DefaultVideoDecoderFactory (the engine can't
 * run here): hardware video decoders with software fallback; no video is coded here.
 */
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {

    /**
     * eglContext is ignored, unlike WebRTC's factory, and no decoders are made.
     */
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}

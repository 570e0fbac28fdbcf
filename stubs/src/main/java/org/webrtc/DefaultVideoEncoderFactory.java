/*
 * Stand-in for the WebRTC media engine's org.webrtc.DefaultVideoEncoderFactory (the engine can't
 * run here): hardware video encoders with software fallback; no video is coded here.
 */
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {

    /**
     * All three arguments are ignored, unlike WebRTC's factory, and no encoders are made.
     */
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}

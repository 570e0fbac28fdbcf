/*
 * Stand-in for the WebRTC media engine's org.webrtc.VideoEncoderFactory (the engine can't run here): the
 * video encoders a peer connection factory is built with; no video is coded here.
 */
package org.webrtc;

/**
 * Lacks WebRTC's createEncoder and getSupportedCodecs.
 */
public interface VideoEncoderFactory {
}

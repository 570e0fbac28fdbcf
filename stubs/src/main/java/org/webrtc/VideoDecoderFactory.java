/*
 * Stand-in for the WebRTC media engine's org.webrtc.VideoDecoderFactory (the engine can't run here): the
 * video decoders a peer connection factory is built with; no video is coded here.
 */
package org.webrtc;

/**
 * Lacks WebRTC's createDecoder.
 */
public interface VideoDecoderFactory {
}

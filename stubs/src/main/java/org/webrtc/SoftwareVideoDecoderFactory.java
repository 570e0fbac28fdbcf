/*
 * Stand-in for the WebRTC media engine's org.webrtc.SoftwareVideoDecoderFactory (the engine can't
 * run here): software video decoders; no video is coded here.
 */
package org.webrtc;

/**
 * Empty, unlike WebRTC's, which creates decoders.
 */
public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}

/*
 * Stand-in for the WebRTC media engine's org.webrtc.SoftwareVideoEncoderFactory (the engine can't
 * run here): software video encoders; no video is coded here.
 */
package org.webrtc;

/**
 * Empty, unlike WebRTC's, which creates encoders.
 */
public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
}

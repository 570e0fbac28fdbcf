/*
 * Four device orientations: upright, upside down, and turned left or right.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Orientation of the device, to which the camera image of a video call is rotated.
 */
public enum KandyVideoCallImageOrientation {
    PORTRAIT, PORTRAIT_UPSIDEDOWN, LANDSCAPE_LEFT, LANDSCAPE_RIGHT
}

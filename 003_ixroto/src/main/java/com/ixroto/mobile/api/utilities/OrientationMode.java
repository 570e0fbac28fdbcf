/*
 * Two constants read through Config.orientationMode; setManualCameraOrientation in Utils rotates
 * the camera under either mode.
 */
package com.ixroto.mobile.api.utilities;

/**
 * Where the device orientation used to rotate the camera comes from.
 */
public enum OrientationMode {
    CAMERA_ORIENTATION_USES_NONE, CAMERA_ORIENTATION_USES_STATUS_BAR
}

/*
 * The order of the constants matters, since their ordinals feed the rotation formula, so
 * reordering or inserting a constant shifts every derived angle.
 */
package com.ixroto.mobile.api.utilities;

/**
 * The screen orientations. CallServiceBase turns the ordinal into the camera rotation
 * (ordinal + 1) * 90, so the order gives portrait 90, reverse landscape 180, reverse portrait
 * 270 and landscape 360 degrees, as a back camera mounted at 90 degrees needs.
 */
public enum ScreenOrientation {
    PORTRAIT, REVERSE_LANDSCAPE, REVERSE_PORTRAIT, LANDSCAPE
}

/*
 * Reads a mode name case-insensitively, falling back to ICE_VANILLA, and turns a mode into the
 * ICEOptions constant of the same name.
 */
package com.ixroto.kandy.settings;

import com.ixroto.mobile.api.utilities.ICEOptions;

/**
 * How ICE candidates are exchanged, as the server's SPiDR configuration names it.
 */
public enum IceMode {
    ICE_VANILLA,
    ICE_TRICKLE;

    /**
     * @param value the mode's name, in any case; null or an unknown name gives ICE_VANILLA
     */
    public static IceMode fromValue(String value) {
        for (IceMode mode : values()) {
            if (mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return ICE_VANILLA;
    }

    public ICEOptions toIceOptions() {
        // valueOf needs ICEOptions to have a constant with exactly this name; otherwise it throws
        // IllegalArgumentException.
        return ICEOptions.valueOf(name());
    }
}

/*
 * Maps the base layer's ICE state strings onto two states. fromString scans values() and returns
 * null for any other string, so a caller must check the result for null.
 */
package com.ixroto.kandy.api.services.common;

/**
 * The state of a call's media connection, as the base layer reports its ICE state.
 */
public enum KandyMediaState {
    CONNECTED("iceConnected"), DISCONNECTED("iceDisconnected");

    private final String type;

    KandyMediaState(String type) {
        this.type = type;
    }

    /**
     * @return the state the base layer's ICE state type names, or null for another type
     */
    public static KandyMediaState fromString(String type) {
        for (KandyMediaState state : values()) {
            // Calling equals on state.type means a null argument simply matches nothing.
            if (state.type.equals(type)) {
                return state;
            }
        }
        return null;
    }
}

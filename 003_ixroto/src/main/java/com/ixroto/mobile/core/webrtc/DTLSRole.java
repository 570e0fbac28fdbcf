/*
 * Maps the four SDP a=setup values to constants and converts both ways. toString yields the
 * attribute text, and fromString parses it back.
 */
package com.ixroto.mobile.core.webrtc;

public enum DTLSRole {

    /**
     * a=setup:actpass
     */
    ACTPASS("actpass"),
    /**
     * a=setup:active
     */
    ACTIVE("active"),
    /**
     * a=setup:passive
     */
    PASSIVE("passive"),
    /**
     * a=setup:holdconn
     */
    HOLDCONN("holdconn");

    private String role;

    DTLSRole(String role) {
        this.role = role;
    }


    @Override
    public String toString() {
        return role;
    }

    /**
     * Exact, case-sensitive match against each constant's text. An unknown or null input returns
     * null, so callers must handle null.
     */
    public static DTLSRole fromString(String string) {
        for (DTLSRole role : values()) {
            if (role.toString().equals(string)) {
                return role;
            }
        }
        return null;
    }


}

package com.ixroto.mobile.core.WebRTC;

/**
 * DTLS setup roles. Each role carries its lowercase token.
 */
public enum DTLSRole {
    // Set role to actpass mode -
    // the browser will act as a server (passive) or client (active)
    // depending on the setup request received
    ACTPASS("actpass"),

    // Set role to active mode -
    // the browser will act as a client, i.e. it will send the setup request
    ACTIVE("active"),

    // Set role to passive mode -
    // the browser will act as a server, i.e. it will accept the setup request
    PASSIVE("passive"),

    // Hold the TCP connection until after the DTLS handshake,
    // to avoid the client-server symmetry race condition.
    HOLDCONN("holdconn");

    private String role;
    DTLSRole(String role) {
        this.role = role;
    }

    /**
     * Returns the token, so ACTIVE prints as "active". fromString matches exactly this text.
     */
    public final String toString() {
        return role;
    }

    /**
     * Simple method to populate an Enum value by a given string
     * @param value
     * @return Corresponding Enum value
     */
    public static DTLSRole fromString(String value) {
        // Matching is case-sensitive. A null or unknown value returns null.
        for(DTLSRole role : DTLSRole.values()) {
            if(role.toString().equals(value)) return role;
        }
        return null;
    }


}

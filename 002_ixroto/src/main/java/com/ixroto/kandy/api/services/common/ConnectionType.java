package com.ixroto.kandy.api.services.common;

/**
 * Values are distinct codes, not bit flags: MOBILE is 0 and ALL is 0xF, which is 15.
 */
public enum ConnectionType {
    /**
     * Connection type none
     */
    NONE(-1),

    /**
     * Connection type mobile
     */
    MOBILE(0),

    /**
     * Connection type Wi-Fi
     */
    WIFI(1),

    /**
     * Connection type all
     */
    ALL(0xF);

    private int value;

    /**
     * Constructor for the enumeration
     *
     * @param value "int" value corresponding to the enumeration object
     */
    ConnectionType(int value) {
        this.value = value;
    }

    /**
     * Get the "int" value corresponding to the enumeration object
     *
     * @return "int" value of the enumeration object
     */
    public int getValue() {
        return value;
    }

}

/*
 * Gives each status its numeric code; OK's code is 0, read back through getValue.
 */
package com.ixroto.kandy.services.access;

/**
 * Values of the "status" field of the server's response envelope.
 */
public enum ResponseStatus {
    OK(0);

    private final int value;

    private ResponseStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

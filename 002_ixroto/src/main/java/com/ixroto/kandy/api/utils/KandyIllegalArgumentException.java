/*
 * A checked exception, so callers of SDK methods that validate their arguments must catch or
 * declare it; it carries only a message.
 */
package com.ixroto.kandy.api.utils;

/**
 * Thrown when an argument given to the SDK is not valid, for example a record uri that is not in
 * the form user@domain.
 */
public class KandyIllegalArgumentException extends Exception {

    private static final long serialVersionUID = 1L;

    public KandyIllegalArgumentException(String message) {
        super(message);
    }
}

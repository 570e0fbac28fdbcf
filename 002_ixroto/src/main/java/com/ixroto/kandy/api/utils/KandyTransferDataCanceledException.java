/*
 * It carries only a message, and code that catches IOException around a transfer also catches a
 * cancellation, so a cancel can only be told apart by this type.
 */
package com.ixroto.kandy.api.utils;

import java.io.IOException;

/**
 * Thrown while a file is written to or read from the network when its transfer was canceled. It is
 * an IOException so that it leaves the HTTP entity's write method like any other I/O failure.
 */
public class KandyTransferDataCanceledException extends IOException {

    private static final long serialVersionUID = 1L;

    public KandyTransferDataCanceledException(String message) {
        super(message);
    }
}

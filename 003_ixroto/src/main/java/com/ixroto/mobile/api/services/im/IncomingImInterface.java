/*
 * Gives a received message's sender and text, and lets the receiver answer that sender directly.
 */
package com.ixroto.mobile.api.services.im;

/**
 * A message received from another user.
 */
public interface IncomingImInterface {

    String getFromAddress();

    String getMessage();

    /**
     * Sends the given text back to the sender of this message.
     */
    void reply(String message);
}

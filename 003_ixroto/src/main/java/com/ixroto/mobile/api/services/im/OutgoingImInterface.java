package com.ixroto.mobile.api.services.im;

/**
 * A message to send to another user.
 */
public interface OutgoingImInterface {

    /**
     * Sends the message; the result reaches the ImApplicationListener.
     */
    void send();

    /**
     * The id the server gave the message, or null before it answered.
     */
    String getId();
}

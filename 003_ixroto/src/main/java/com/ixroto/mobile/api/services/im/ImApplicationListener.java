/*
 * Handles both directions of messaging: incomingIM for received messages, plus a success and a
 * failure callback for each sent one.
 */
package com.ixroto.mobile.api.services.im;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Receives incoming instant messages and the results of sent ones, on the application thread.
 */
public interface ImApplicationListener {

    void incomingIM(IncomingImInterface incomingIM);

    /**
     * Called once the server has accepted the message and reported it delivered.
     */
    void sendSucceeded(OutgoingImInterface outgoingIM);

    /**
     * The failed message is passed back, so callers can tell which send failed.
     */
    void sendFailure(OutgoingImInterface outgoingIM, MobileError error);
}

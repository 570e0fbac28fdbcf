package com.ixroto.mobile.api.services.im;

import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * Interface for the instant messaging service.
 */
public interface ImServiceInterface {

    /**
     * Sets the listener that receives incoming messages and the results of sent ones.
     *
     * @param imApplicationListener the listener
     */
    void setIMApplication(ImApplicationListener imApplicationListener);

    /**
     * Creates a message to the given address; send() sends it.
     *
     * @param message   the text
     * @param toAddress the recipient, for example user@domain
     * @throws MobileException when the message or the address is empty
     */
    OutgoingImInterface createOutGoingIM(String message, String toAddress) throws MobileException;

    /**
     * Creates a message with the given character set and client type.
     */
    OutgoingImInterface createOutGoingIM(String message, String toAddress, String charset, String type)
            throws MobileException;
}

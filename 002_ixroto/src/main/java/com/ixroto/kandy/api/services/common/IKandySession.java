package com.ixroto.kandy.api.services.common;

/**
 * <p>
 * Holds information about current sign in state that includes KandyUser and KandyDomain
 * Can be obtained with Phone, Presence and Chat services by calling Accounts Service isLoggedIn method
 * and used to make function calls of these services.
 * <p/>
 */
public interface IKandySession {

    /**
     * Get KandyUser object
     *
     * @return object that implements IKandyUser interface
     */
    IKandyUser getKandyUser();

    /**
     * Get KandyDomain object
     *
     * @return object that implements IKandyDomain interface
     */
    IKandyDomain getKandyDomain();

    /**
     * Get the difference between the server's clock and the device's, in milliseconds
     *
     * @return what to add to a server timestamp to have it on the device's clock
     */
    long getUTCTimestampCorrection();
}

package com.ixroto.kandy.api.services.common;

/**
 * A service whose events the application fetches from the server.
 */
public interface IKandyPullEvents {

    /**
     * Fetches the pending events and hands each to the listeners of its service.
     *
     * @param listener told when the events were fetched
     */
    void pullEvents(KandyResponseListener listener);
}

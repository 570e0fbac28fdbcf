package com.ixroto.kandy.api.services.common;

/**
 * Listener for a request whose success carries no data.
 */
public abstract class KandyResponseListener extends KandyBaseResponseListener {

    /**
     * Callback when the request succeeded.
     */
    public abstract void onRequestSucceded();
}

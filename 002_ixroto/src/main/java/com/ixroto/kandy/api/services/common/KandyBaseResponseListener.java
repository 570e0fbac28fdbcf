package com.ixroto.kandy.api.services.common;

/**
 * Base of the SDK's response listeners: every request can fail with a code and a message.
 */
public abstract class KandyBaseResponseListener {

    /**
     * Callback when the request failed.
     *
     * @param responseCode the error code
     * @param err          the error description
     */
    public abstract void onRequestFailed(int responseCode, String err);
}

package com.ixroto.kandy.api.services.common;

/**
 * Listener for the cancelation of a transfer.
 */
public abstract class KandyResponseCancelListener extends KandyBaseResponseListener {

    /**
     * Callback when the transfer was canceled.
     */
    public abstract void onCancelSucceded();
}

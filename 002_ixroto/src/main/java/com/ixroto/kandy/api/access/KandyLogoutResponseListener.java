package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for a logout request.
 */
public abstract class KandyLogoutResponseListener extends KandyBaseResponseListener {

    /**
     * Callback when the user is logged out.
     */
    public abstract void onLogoutSucceeded();
}

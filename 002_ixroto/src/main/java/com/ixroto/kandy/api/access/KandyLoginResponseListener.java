package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for a login request.
 */
public abstract class KandyLoginResponseListener extends KandyBaseResponseListener {

    /**
     * Callback when the user is logged in.
     */
    public abstract void onLoginSucceeded();
}

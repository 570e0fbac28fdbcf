/*
 * Callback for the customer token request, with two chained steps. The response reader calls
 * onTokenReceived, which by default wraps the token in a SignupInfo and passes it on to
 * onRequestSucceeded.
 */
package com.ixroto.kandy.internal.services.provisioning.callbacks;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.internal.services.provisioning.model.CustomerTokenResponse;
import com.ixroto.kandy.internal.services.provisioning.model.SignupInfo;

/**
 * Listener for the domain (customer) access token request. The provider reports the token through
 * onTokenReceived; a listener that only needs to go on with the sign-up overrides
 * onRequestSucceeded instead.
 */
public abstract class CustomerTokenListener extends KandyBaseResponseListener {

    /**
     * Callback when the token was received. Goes on to onRequestSucceeded by default.
     *
     * @param response the token
     */
    public void onTokenReceived(CustomerTokenResponse response) {
        // The response must be non-null; a subclass that overrides this method without calling
        // super never reaches onRequestSucceeded.
        onRequestSucceeded(new SignupInfo(response.getToken()));
    }

    /**
     * Callback when the sign-up can go on.
     *
     * @param signupInfo what the sign-up goes on with
     */
    public void onRequestSucceeded(SignupInfo signupInfo) {
    }
}

/*
 * Immutable holder of the token string that CustomerTokenResponseWrapper reads and
 * CustomerTokenListener.onTokenReceived unwraps.
 */
package com.ixroto.kandy.internal.services.provisioning.model;

/**
 * The domain (customer) access token the server returned.
 */
public class CustomerTokenResponse {

    private final String token;

    public CustomerTokenResponse(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

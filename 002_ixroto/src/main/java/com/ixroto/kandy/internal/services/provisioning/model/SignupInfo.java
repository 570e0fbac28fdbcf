/*
 * Immutable holder of the customer token that CustomerTokenListener.onTokenReceived builds and
 * onRequestSucceeded receives.
 */
package com.ixroto.kandy.internal.services.provisioning.model;

/**
 * What a sign-up can go on with once the customer token is known.
 */
public class SignupInfo {

    private final String customerToken;

    public SignupInfo(String customerToken) {
        this.customerToken = customerToken;
    }

    public String getCustomerToken() {
        return customerToken;
    }
}

/*
 * Immutable holder of the server's yes/no answer: the flag is fixed at construction and only read
 * afterwards.
 */
package com.ixroto.kandy.core.services.provisioning.results;

/**
 * Whether a user exists, as the server answered.
 */
public class UserExistenceResult {

    private final boolean exists;

    public UserExistenceResult(boolean exists) {
        this.exists = exists;
    }

    public boolean isExists() {
        return exists;
    }
}

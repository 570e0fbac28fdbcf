package com.ixroto.kandy.core.services.provisioning.handlers;

/**
 * Receives the outcome of provisioning a user with a device id.
 */
public interface ProvisionCallback {
}

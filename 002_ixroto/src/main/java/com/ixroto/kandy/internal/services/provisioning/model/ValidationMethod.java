/*
 * Lists the activation code channels, with UNKNOWN for none of them.
 */
package com.ixroto.kandy.internal.services.provisioning.model;

/**
 * The channel an activation code is sent through.
 */
public enum ValidationMethod {
    UNKNOWN,
    SMS,
    CHAT,
    EMAIL
}

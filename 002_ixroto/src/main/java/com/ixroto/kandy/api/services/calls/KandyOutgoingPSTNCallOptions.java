/*
 * NONE leaves the caller's id shown; BLOCKED hides it from the callee.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Whether a call to a phone number shows the caller's id, or blocks it.
 */
public enum KandyOutgoingPSTNCallOptions {
    NONE, BLOCKED
}

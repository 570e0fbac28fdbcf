/*
 * The direction of a call as seen from the own user's side.
 */
package com.ixroto.kandy.core.services.calls.model;

/**
 * Who placed a call: the other party (incoming) or the own user (outgoing).
 */
public enum CallDirection {
    INCOMING, OUTGOING
}

/*
 * A two-value switch for incoming-call pushes, so code that branches on it must cover both
 * constants.
 */
package com.ixroto.kandy.core.model;

/**
 * How an incoming call's push is handled: an active push brings the call's offer (or a way to
 * fetch it) to the SDK, a passive push only tells the user, who answers before the call arrives.
 */
public enum PushType {
    ACTIVE_PUSH, PASSIVE_PUSH
}

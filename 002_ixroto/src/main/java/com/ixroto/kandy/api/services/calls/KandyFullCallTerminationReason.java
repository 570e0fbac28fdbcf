/*
 * Unknown covers an end that can't be put on either side.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Which side ended a call.
 */
public enum KandyFullCallTerminationReason {
    SelfHangup, RemoteHangup, Unknown
}

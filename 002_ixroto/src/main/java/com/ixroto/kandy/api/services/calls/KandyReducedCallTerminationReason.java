/*
 * Five broad reasons with a ct prefix; ctUnknownError covers every other cause.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Why a call ended, in broad terms.
 */
public enum KandyReducedCallTerminationReason {
    ctSelfHangup, ctRemoteHangup, ctRejectedCall, ctUnansweredCall, ctUnknownError
}

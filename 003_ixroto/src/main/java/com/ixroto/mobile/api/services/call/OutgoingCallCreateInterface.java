/*
 * Reports call creation through one of two callbacks: callCreated with the new outgoing call, or
 * callCreationFailed with a MobileError.
 */
package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Receives the call that createOutgoingCall or createThreeWayCall has built, or the reason it
 * could not be built.
 */
public interface OutgoingCallCreateInterface {

    void callCreated(OutgoingCallInterface call);

    void callCreationFailed(MobileError error);
}

package com.ixroto.mobile.api.services.call;

/**
 * This interface provides access to the required call entity abstractions:
 * Establish call, end call etc.
 * This interface extends CallInterface for outgoing calls. 
 * 
 *
 */
public interface OutgoingCallInterface extends CallInterface {

    /**
     * Establishes the outgoing call.
     * establishCallSucceeded or establishCallFailed in CallApplicationListener will be notified.
     * 
     * @param isVideoCall is the call a video call
     */
    void establishCall(boolean isVideoCall);
}

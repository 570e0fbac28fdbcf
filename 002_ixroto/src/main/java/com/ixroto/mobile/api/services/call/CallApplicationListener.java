package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;

/**
 * This class defines the listener methods of the applications using this call SDK.
 * Application may implemented this listener and pass to the SDK, which will be
 * asynchronously passed back with the requested call related event.
 * 
 *
 */
public interface CallApplicationListener {

    /**
     * This event is received when there is an incoming call for the subscriber.
     * @param incomingCall incoming call used for accepting or rejecting the call
     */
    void incomingCall(IncomingCallInterface incomingCall);

    /**
     * This event is received on the Call Status is changed.
     * @param callState Call status
     * @param event Call event
     */
    void callStatusChanged(CallStates callState, String event);

    /**
     * This event is received on the Media Status is changed.
     * @param mediaState Media State handed over while status change happened
     * @param accessMedia Media status information
     */
    void mediaStatusChanged(MediaState mediaState, String accessMedia);

    /**
     * This event is received when Error on the Call is received
     * @param callInterface Call related event
     * @param mobileError Error handed over
     */
    void errorReceived(CallInterface callInterface, MobileError mobileError);

    /**
     * This event is received when an Error is received
     * @param mobileError Error details
     */
    void errorReceived(MobileError mobileError);

    /**
     * This event is received when the outgoing call is established.
     * @param outgoingCall outgoing call
     */
    void establishCallSucceeded(OutgoingCallInterface outgoingCall);
    
    /**
     * This event is received when the outgoing call is failed to establish
     * @param outgoingCall outgoing call
     * @param mobileError Error response
     */
    void establishCallFailed(OutgoingCallInterface outgoingCall,
                                  MobileError mobileError);

    /**
     * This event is received when the incoming call is accepted. 
     * @param incomingCall incoming call that is accepted
     */
    void acceptCallSucceed(IncomingCallInterface incomingCall);
    
    /**
     * This event is received when accepting the incoming call fails.
     * @param incomingCall incoming call
     * @param mobileError Error response.
     */
    void acceptCallFailed(IncomingCallInterface incomingCall, MobileError mobileError);

    /**
     * This event is received when the incoming call is rejected
     * @param incomingCall incoming call that is rejected
     */
    void rejectCallSuccedded(IncomingCallInterface incomingCall);

    /**
     * This event is received when rejecting the incoming call fails.
     * @param incomingCall incoming call
     * @param mobileError Reject error response.
     */
    void rejectCallFailed(IncomingCallInterface incomingCall, MobileError mobileError);

    /**
     * This event is received when the call is ignored
     * @param incomingCall incoming call that is ignored
     */
    void ignoreSucceed(IncomingCallInterface incomingCall);

    /**
     * This event is received when Error recieved on ignore the call
     * @param incomingCall incoming call
     * @param mobileError Error response. 
     */
    void ignoreFailed(IncomingCallInterface incomingCall, MobileError mobileError);

    /**
     * This event is received when the call stops video
     * @param callInterface Call making changes in video
     */
    void videoStopSucceed(CallInterface callInterface);

    /**
     * This event is received when video stopping error occurs
     * @param callInterface Call making changes in video
     * @param mobileError Error response for video stopping
     */
    void videoStopFailed(CallInterface callInterface, MobileError mobileError);

    /**
     * This callback is received when the call starts video
     * @param callInterface Call making changes in video
     */
    void videoStartSucceed(CallInterface callInterface);

    /**
     * This callback is received when starting video fails
     * @param callInterface Call making changes in video
     * @param mobileError Error response
     */
    void videoStartFailed(CallInterface callInterface, MobileError mobileError);

    /**
     * The call is muted
     * @param callInterface Muted call
     */
    void muteCallSucceed(CallInterface callInterface);

    /**
     * Muting the call failed
     * @param callInterface Call that is not muted
     * @param mobileError Error response
     */
    void muteCallFailed(CallInterface callInterface, MobileError mobileError);

    /**
     * The call is unmuted
     * @param callInterface call is unmuted
     */
    void unMuteCallSucceed(CallInterface callInterface);

    /**
     * Unmuting the call failed
     * @param callInterface Call that is not unmuted
     * @param mobileError Error response
     */
    void unMuteCallFailed(CallInterface callInterface, MobileError mobileError);

    /**
     * The call is put on hold
     * @param callInterface Call that is on HOLD
     */
    void holdCallSucceed(CallInterface callInterface);

    /**
     * Holding the call failed
     * @param callInterface Call that is not held
     * @param mobileError Error response
     */
    void holdCallFailed(CallInterface callInterface, MobileError mobileError);

    /**
     * Transfer Call succeeded
     * @param callInterface Transferred call
     */
    void transferCallSucceed(CallInterface callInterface);

    /**
     * Transfer Call failed
     * @param callInterface Call that could not be transferred
     * @param mobileError Error response 
     */
    void transferCallFailed(CallInterface callInterface, MobileError mobileError);

    /**
     * The call is unheld
     * @param callInterface Call that is unheld
     */
    void unHoldCallSucceed(CallInterface callInterface);

    /**
     * Unholding the call failed
     * @param callInterface Call that could not be unheld
     * @param mobileError Error response
     */
    void unHoldCallFailed(CallInterface callInterface, MobileError mobileError);

    /**
     * The calls are joined
     * @param callInterface Joined call
     */
    void joinSucceeded(CallInterface callInterface);

    /**
     * Joining the calls failed
     * @param callInterface Call that could not be joined
     * @param mobileError Error response
     */
    void joinFailed(CallInterface callInterface, MobileError mobileError);

    /**
     * The call is ended
     * @param callInterface Ended call
     */
    void endCallSucceeded(CallInterface callInterface);

    /**
     * Ending the call failed
     * @param callInterface Call that could not be ended
     * @param mobileError Error response
     */
    void endCallFailed(CallInterface callInterface, MobileError mobileError);

    /**
     * Notifies a change in the call progress
     * @param callInterface Call whose progress changed
     */
    void notifyCallProgressChange(CallInterface callInterface);

}

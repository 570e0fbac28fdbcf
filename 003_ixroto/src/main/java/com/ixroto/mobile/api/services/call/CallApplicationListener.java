package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.util.Map;

/**
 * The interface Call application listener.
 */
public interface CallApplicationListener {

    /**
     * Incoming call:
     *  
     * Mandatory Listener to update Application of the incoming call.
     * 
     * @param call - received IncomingCall instance
     * see {@link IncomingCallInterface}
     * 
     */
    void incomingCall(IncomingCallInterface call);

    /**
     * call status changed:
     * 
     * This Method is called when an established call state changes.
     *       
     * @param call - Established call instance whose state is changed
     * @param callState - state after the state change
     */
    void callStatusChanged(CallInterface call, CallState callState);

    /**
     * media attributes changed.
     * 
     * Notifies the media attributes were changed
     * 
     * @param call - Established call instance whose state is changed
     * @param attrs new media attributes
     */
    void mediaAttributesChanged(CallInterface call, MediaAttributes attrs);

    /**
     * notifies call additional info was changed
     *
     * @param call - call instance on which additional info was changed
     * @param info map of additional information
     */
    void callAdditionalInfoChanged(CallInterface call, Map<String, String> info);

    /**
     * Error received:
     * 
     * Notifies the error on the particular call
     * 
     * @param call - IncomingCall instance
     * @param error - {@link MobileError}
     * 
     */
    void errorReceived(CallInterface call, MobileError error);
    
    /**
	 * Error received:
	 *  
	 * listener registered to receive any Global errors of the service.
	 * These Errors are asynchronous to any API of the service.
	 * @param error - {@link MobileError}
	 */
    void errorReceived(MobileError error);

    /**
     * Establish call succeed:
     * 
     * Called when establish call is succeed.
     * <p>
     * <b>Precondition: establishCall() is successfully called</b>
     *  
     * @param outGoingCall successFully established call
     * see {@link OutgoingCallInterface}
     */
    void establishCallSucceeded(OutgoingCallInterface outGoingCall);

    /**
     * Establish call failed:
     * <p>
     * Called when establish call is failed.
     * <p>
     * <b>Precondition: establishCall() is successfully called</b>
     *
     * @param outGoingCall failed to establish
     * @param error error details
     * see {@link OutgoingCallInterface}
     * see {@link MobileError}
     */
    void establishCallFailed(OutgoingCallInterface outGoingCall, MobileError error);

    /**
     * Accept request Successded:
     * 
     * accept request was successfully served
     * 
     * @param inCall - accepted IncomingCallInterface
     */   
    void acceptCallSucceed(IncomingCallInterface inCall);
    
    /**
	 * Accept Call failed:
	 *  
     * <p>
     * <b>Precondition: acceptCall() is successfully called</b>
	 * 
	 * @param inCall - IncomingCallInterface instance
	 * @param error - {@link MobileError}
	 * 
	 */
	void acceptCallFailed(IncomingCallInterface inCall, MobileError error);
	
	/**
     * reject call succeeded:
     * 
     * Notifies the successful rejection of  given call.
     * <p>
     *
     *
     * @param inCall :- Incoming Call
     * @see IncomingCallInterface
     * @see CallServiceInterface
     */
    public void rejectCallSuccedded(IncomingCallInterface inCall);
    
    /**
     * reject call failed :
     * 
	 * Notifies the error on the given Incoming Call.
	 * 
	 * @param inCall :- Incoming Call
	 * @param error :- Error object
	 * 
	 * @see IncomingCallInterface
	 * @see CallServiceInterface
	 */
	public void rejectCallFailed(IncomingCallInterface inCall,MobileError error);

    /**
     * ignore Succeed:
     * 
     * Notifies that the given incoming call was marked as ignored.
     * 
     * @param inCall - ignores the given incoming call
     * 
     */
    void ignoreSucceed(IncomingCallInterface inCall);

    /**
     * Ignore Failed:
     * 
     * Notifies when ignore() method fails.
     * 
     * @param inCall - IncomingCall on which ignore call is failed
     * @param error - {@link MobileError}
     */ 
    void ignoreFailed(IncomingCallInterface inCall,MobileError error);

    /**
     * video stop succeed:
     * 
     * Notifies when stop video is succeed
     * 
     * @param call - CallInterface instance where stop video succeed
     * 
     */
    void videoStopSucceed(CallInterface call);
    
    /**
     * video stop failed:
     * 
     * Notifies when stop video is failed
     * 
     * @param call - CallInterface instance where stop video failed.
     * @param error - {@link MobileError}
     */   
    void videoStopFailed(CallInterface call,MobileError error);

    /**
     * video start succeed:
     * 
     * Notifies when start video is succeed
     * <p>
     * <b>Precondition: videoStart() is successfully called</b>
     *  
     * @param call - CallInterface instance where start video succeed
     * see {@link CallInterface}
     */
    void videoStartSucceed(CallInterface call);
    
    /**
     * video start failed:
     * 
     * Notifies when start video is failed
     * <p>
     * <b>Precondition: videoStart() is called</b>
     * 
     * @param call - CallInterface instance where start video failed.
     * @param error - {@link MobileError}
     * see {@link CallInterface}
     * see {@link MobileError}
     */  
    void videoStartFailed(CallInterface call, MobileError error);

    /**
     * mute call succeed:
     * 
     * Notifies when mute call is succeed
     * 
     * @param call - CallInterface instance where mute succeed
     * see {@link CallInterface}
     */ 
	void muteCallSucceed(CallInterface call);

	/**
	 * mute call failed:
	 * 
	 * Notifies when mute call is failed
	 * <p>
     * <b>Precondition: mute() is called</b>
	 *  
	 * @param call - CallInterface instance where mute failed.
	 * @param error - {@link MobileError}
     * see {@link CallInterface}
     * see {@link MobileError}
	 */ 
    void muteCallFailed(CallInterface call, MobileError error);
    
    /**
     * unmute call succeed:
     * 
     * Notifies when unmute call is succeed
     * 
     * @param call - CallInterface instance where unmute succeed
     * see {@link CallInterface}
     */  
    void unMuteCallSucceed(CallInterface call);

    /**
     * unmute call failed:
     * 
     * Notifies when unmute call is failed
     * <p>
     * <b>Precondition: unMute() is called</b>
     *  
     * @param call - CallInterface instance where unmute failed
     * @param error - {@link MobileError}

     * see {@link CallInterface}
     * see {@link MobileError}
     */  
    void unMuteCallFailed(CallInterface call,MobileError error);

    /**
     * hold call succeed:
     * 
     * Notifies when hold call is succeed
     * <p>
     * <b>Precondition: holdCall() is Successfully called </b> 
     *  
     * @param callInterface - Established Call
     * @see {@link CallInterface}
     */
    void holdCallSucceed(CallInterface callInterface);

    /**
     * hold call failed:
     * 
     * Notifies the error on placing the recently established call on hold to the application.
     * <p>
     * <b>Precondition: holdCall() is Successfully called </b>
     *
     * @param callInterface :- Established Call
     * @param error :- Occurred Error
     * see {@link CallInterface}
     * see {@link MobileError}
     */
    void holdCallFailed(CallInterface callInterface,MobileError error);

	/**
     * transfer call succeed:
     * 
     * Notifies when transfer call is succeed
     * <p>
     * <b>Precondition: transferCall() is Successfully called</b>
     *  
     * @param callInterface - Established call
     * see {@link CallInterface}
     */
	void transferCallSucceed(CallInterface callInterface);

	/**
     * Notifies that current held call has been successfully retrieved.
     * <p>
     * <b>Precondition: unHoldCall() is successfull called</b>
     * 
	 * @param callInterface
	 * @see CallInterface
	 */
	void unHoldCallSucceed(CallInterface callInterface);

	/**
	 * Notifies the error related to transfer of the call.
	 * <p>
     * <b>Precondition: transferCall() is called</b>
	 * 
	 * @param callInterface
	 * @param error
	 * @see CallInterface
	 * @see MobileError
	 */
	void transferCallFailed(CallInterface callInterface, MobileError error);

	/**
	 * Notifies that unHoldCall() has Failed.
	 * <p>
     * <b>Precondition: unHoldCall() is called</b>
	 *  
	 * @param callInterface - Call on which unHoldCall() failed.
	 * @param error - Error which occurred for failure of unHoldCall() on callInterface.
	 * 
	 * @see CallInterface
	 * see {@link MobileError}
	 */
	void unHoldCallFailed(CallInterface callInterface,MobileError error);


	/**
     * Notifies that sendCustomParameters() has succeeded.
     * <p>
     * <b>Precondition: sendCustomParameters() is called</b>
     *  
     * @param callInterface - Call on which sendCustomParameters() called.
     * see {@link CallInterface}
     */
    void sendCustomParametersSuccess(CallInterface callInterface);

    /**
     * Notifies that sendCustomParameters() has failed.
     * <p>
     * <b>Precondition: sendCustomParameters() is called</b>
     *  
     * @param callInterface - Call on which sendCustomParameters() called.
     * @param error - Error which occurred for sue of sendCustomParameters() on callInterface.
     * see {@link CallInterface}
     * see {@link MobileError}
     */
    void sendCustomParametersFail(CallInterface callInterface, MobileError error);

    /**
     * Notifies that joining of participant was successful.
     * @param callInterface - Call on which join() called.
     * see {@link CallInterface}
     */
    void joinSucceeded(CallInterface callInterface);

    /**
     * Notifies that joining of participant has failed.
     *
     * @param callInterface - Call on which join() called.
     * @param error - Error which occurred for sue of join() on callInterface.
     * see {@link CallInterface}
     * see {@link MobileError}
     */
    void joinFailed(CallInterface callInterface, MobileError error);

    /**
     * Notifies that ending of the call was successful.
     * @param callInterface - Call on which endCall() called.
     * see {@link CallInterface}
     */
    void endCallSucceeded(CallInterface callInterface);

    /**
     * Notifies that ending of the call has failed.
     *
     * @param callInterface - Call on which endCall() called.
     * @param error - Error which occurred for sue of endCall() on callInterface.
     * see {@link CallInterface}
     * see {@link MobileError}
     */
    void endCallFailed(CallInterface callInterface, MobileError error);

    /**
     * Notifies that sending of RINGING Feedback was successful. This callback is only called in case
     * if application call sendRingingFeedback
     *
     * @param callInterface - Call on which sendRingingFeedback called.
     * see {@link CallInterface}
     */
    void ringingFeedbackSucceeded(IncomingCallInterface callInterface);

    /**
     * Notifies that sending of RINGING Feedback has failed.
     *
     * @param callInterface - Call on which sendRingingFeedback called.
     * @param error - Error which occurred for sue of sendRingingFeedback on callInterface.
     * see {@link CallInterface}
     * see {@link MobileError}
     */
    void ringingFeedbackFailed(IncomingCallInterface callInterface, MobileError error);

    /**
     * Notifies that a call event occured.
     *
     * @param call - call where event occures.
     * see {@link CallInterface}
     */
    void notifyCallProgressChange(CallInterface call);
}

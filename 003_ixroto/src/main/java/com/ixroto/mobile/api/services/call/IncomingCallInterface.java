package com.ixroto.mobile.api.services.call;

import java.util.Map;

/**
 * The interface Incoming call interface.
 */
public interface IncomingCallInterface extends CallInterface  {

    /**
     * Accept call.
     * <p>
     * <b> Precondition: This incoming should be in ALERTING state </b>
     * 
     * @param withVideo true indicates the call will be video call otherwise not
     */
    public void acceptCall(boolean withVideo);
    
    /**
     * Accept call with custom headers
     * <p>
     * <b> Precondition: This incoming should be in ALERTING state </b>
     *
     * @param withVideo true indicates the call will be video call otherwise not
     * @param sipHeaders map of additional headers that will be attached to SIP INVITE 200 OK
     */
    public void acceptCall(boolean withVideo, Map<String,String> sipHeaders);


    /**
     * Ignore call.<p>
     * Mark the call as ignored. User has ignored
     * the call and call scenario must be silently stopped!
     * <b> Precondition: This incoming should be in ALERTING state </b>
     * 
     */
    public void ignoreCall();

    /**
     * Reject call.<br>
     * Marks the call as rejected, the user has rejected the call!
     * <b> Precondition: This incoming should be in ALERTING state </b>
     * 
     */
    public void rejectCall();

    /**
     * Gets caller name.
     * @return caller name
     */
    public String getCallerName();

    /**
     * Gets custom sip headers received together with SIP INVITE
     * @return map of additional SIP headers
     */
    public Map<String,String> getCustomSIPHeaders();

    /**
     * Interface methods are implicitly public, so any holder of an IncomingCallInterface can call
     * this, even though it has no modifier and no doc. The value passed is named a unique call id,
     * and getId() is the getter on CallInterface.
     */
    void setId(String uniqueCallId);

    /**
     * Sends ringing feedback to caller
     */
    void sendRingingFeedback();
}

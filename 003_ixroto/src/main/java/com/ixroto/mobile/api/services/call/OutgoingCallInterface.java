package com.ixroto.mobile.api.services.call;

import java.util.Map;

/**
 * The interface Outgoing call interface.
 */
public interface OutgoingCallInterface extends CallInterface {

    /**
     * Establish Video call.
     * <p>
     * To establish the Audio call with specified codecs.<br>
     * Video streaming starts only when other party accepts the video call<br>
     * <b> Precondition: Established call must be in ALERTING or INITIATING state</b>
     * 
     * @param withVideo is the request for video streaming with audio
     */
    public void establishCall(boolean withVideo);

    /**
     * Establish Audio call.
     * <p>
     * To establish the Audio call with specified codecs.<br>
     * <b> Precondition: Established call must be in ALERTING or INITIATING state</b> 
     */
    public void establishAudioCall();
    
    /**
     * Adds all headers specified in Map to outgoing SIP INVITE.
     * @param sipHeaders
     */
    public void establishCall(boolean withVideo, Map<String, String> sipHeaders);

    /**
     * Establishes audio call.
     * @param sipHeaders
     */
    public void establishAudioCall(Map<String, String> sipHeaders);
}

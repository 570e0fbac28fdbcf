package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.view.VideoView;

/**
 * This interface provides access to the required call entity abstractions:
 * end call, mute, hold etc.
 * This interface is derived by Outgoing and Incoming call interface. 
 * 
 *
 */
public interface CallInterface {

    /**
     * Stops Video:
     *  videoStopSucceed or videoStopFailed in CallApplicationListener will be notified  
     */
    void videoStop();

    /**
     * Starts Video:
     * videoStartSucceed or videoStartFailed in CallApplicationListener will be notified
     */
    void videoStart();

    /**
     * Mutes your Mic:
     * muteCallSucceed or muteCallFailed in CallApplicationListener will be notified 
     */
    void mute();

    /**
     * unMutes your Mic:
     * unMuteCallSucceed or unMuteCallFailed in CallApplicationListener will be notified
     */
    void unMute();

    /**
     * End the current call:
     * endCallSucceeded or endCallFailed in CallApplicationListener will be notified
     * @throws MobileException Any error occurs while endcall
     */
    void endCall() throws MobileException;

    /**
     * Holds the current call:
     * holdCallSucceed or holdCallFailed in CallApplicationListener will be notified
     */
    void holdCall();

    /**
     * UnHold the current call:
     * unHoldCallSucceed or unHoldCallFailed in CallApplicationListener will be notified
     */
    void unHoldCall();

    /**
     * joins the given call with this call.
     * joinSucceeded or joinFailed method in CallApplicationListener will be notified to APP based on result
     * 
     * @param call Call to join
     * @param localView local video view
     * @param remoteView remote video view
     */
    void join(CallInterface call, VideoView localView, VideoView remoteView);

    /**
     * Transfer the call to the given address 
     * 
     * @param address Transfer Address
     */
    void transferCall(String address);
    
    /**
     * Switches the camera to the given position.
     * @param cameraPosition camera position
     * @throws MobileException - In case the camera cannot be switched
     */
    void switchCameraToPosition(int cameraPosition) throws MobileException;

    /**
     * Returns the address of the calling subscriber
     *
     */
    String getCallerAddress();

    /**
     * Returns the address of the called subscriber on the other end
     *
     */
    String getCalleeAddress();

    /**
     * Returns the call id of the current call
     *
     *
     */
    String getCallId();

    /**
     * Sets the localVideo view for rendering the local camera view
     *
     *@param localVideoView The local video view that displays the local camera view
     */
    void setLocalVideoView(VideoView localVideoView);

    /**
     * Sets the remote video view for the rendering remote camera view
     *
     *@param remoteVideoView The remote video view that displays the remote camera view.
     */
    void setRemoteVideoView(VideoView remoteVideoView);

    /**
     * Get the Call state of the current call
     *
     * @return Call state
     */
    CallStates getCallState();

    /**
     * Get the media state Local and remote
     *
     * @return Media State
     */
    MediaState getMediaState();

    /**
     * get if voice transmission is enabled for this call.
     * @return true if voice is enabled, otherwise false
     */
    boolean isVoiceEnabled();

    /**
     * To set the voice transmission
     * 
     * @param voice Set the voice transmission to true or false
     */
    void setVoiceEnabled(boolean voice);

    /**
     * Is the video transmission is enabled for this call? 
     * @return is the video transmission enabled for this call?
     */
    boolean isVideoEnabled();

    /**
     * Sets whether video transmission is enabled for this call
     * @param enabled True or false
     */
    void setVideoEnabled(boolean enabled);

    /**
     * Enables or disables the loudspeaker for this call.
     * @param enabled Speaker is enabled or not
     */
    void setSpeakerEnabled(boolean enabled);

    /**
     * get if speaker is turned on for this call.
     * @return True if speaker is turned on. Otherwise, false is returned.
     */
    boolean isSpeakerEnabled();

    /**
     * Check if this call can receive video 
     * @return whether video can be received
     */
    boolean canReceiveVideo();

    /**
     * Check if video is being received
     * @return whether video is being received
     */
    boolean isReceivingVideo();

    /**
     * Check if video is being sent
     * @return whether video is being sent
     */
    boolean isSendingVideo();

    /**
     * Check if this call can send video
     * @return whether video can be sent
     */
    boolean canSendVideo();

    /**
     * Set the caller name
     * @param receiverName caller name
     */
    void setCallerName(String receiverName);

    /**
     * Send a Dual Tone Multi Frequency digit.<br>
     * The digit is specified in one of:
    "0".."9", "A".."D", "#", "*". 

     * @param digits Dtmf digit to be send 
     * @return whether the digit was sent
     */
    boolean sendDTMF(char digits);
    
}

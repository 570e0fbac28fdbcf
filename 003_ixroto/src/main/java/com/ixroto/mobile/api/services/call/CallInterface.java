package com.ixroto.mobile.api.services.call;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.VideoViewType;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.webrtc.view.VideoView;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.beans.PropertyChangeListener;
import java.util.Map;

/**
 * Interface for all the types of call<br>
 * <br>
 * These are functions available to perform action on Incoming and ongoing phone call.
 * e.g. end call, hold call, etc<br>
 *
 */
public interface CallInterface {
    
    /**
     * End the call.<p>
     * This method disconnects the voice call<br>
     * If it fails, exception is also thrown<br>
     * @throws MobileException - contains description of the failure to end the call
     *
     */
    public void endCall() throws MobileException;

    /**
     * End call with Reason provided
     * This method disconnects the voice call with the provisioned Reason value if any.
     * If a null value of Reason is provided to this method and no provisioned values are available, no
     * Reason header will be added to calling SIP message and the functionality is same as {@link CallInterface#endCall()}
     * <b>Note: Reason String is added only when Reason contains a valid value of Reason SIP header</>
     * If it fails, exception is also thrown<br>
     * @param callReason - provides reason to attach with SIP message
     * @throws MobileException - contains description of the failure to end the call
     * see {@link MobileException}
     */

    public void endCall(String callReason) throws MobileException;
    
    /**
	 * Start Video for the call<p>
	 *  
	 */
	public void videoStart();
	
	/**
	 * Stop Video for the call<p>
	 *  
	 */
	public void videoStop();
	
	/**
	 * Mute the call
	 * <p> 
	 */
	public void mute();
	
	/**
     * Un-mute the call<p>
     * 
     */
	public void unMute();

	/**
	 * Holds the call. Mark the call as held and move it
	 * to the HOLD state while on HOLD, the music can
	 * be played in a loop or other appropriate 
	 * announcement.This will disable all audio and
	 * video streams
	 * <p>
	 * <b>Precondition: Call should not be in hold or HoldPending state  </b>
	 */
	public void holdCall();
    
	/**
	 * Retrieves the held call
	 * <p>
	 * <b>Precondition: holdCall is already successfully called</b>
	 */
	public void unHoldCall();
	
	/**
     *  This method sends DTMF event using INFO method
     *  <p>
     * <b>Precondition: Incomingcall should in accepted state</b> 
     *  with valid DTMF character used for it.
     *  
     * @param dtmf - Digit Character to be sent on Call
     * @return true if DTMF was send successfully 
     */
    public boolean sendDTMF(char dtmf);

	/**
     * Call this method to send Custom parameters.
     *
     * @param customParmas User device capabilities to be send with SIP Info.
     */
	public void sendCustomParameters(Map<String,String> customParmas);

    /**
     * Call this method to set custom parameters to sent those within SIP Invite message.
     * @param params user device capabilities to be send with SIP Invite.
     */
    public void setCustomParameters(Map<String, String> params);

    /**
     * Returns parameters object to be send with SIP Invite.
     * @return parameters object
     */
    public Map<String, String> getCustomParameters();
	
	/**
     * This Method sets the selected Camera to the Provided Callback.
     * <p>
     * <b>Precondition: videoStart() is successfully called before</b>
     *  
     * @param cameraId - valid Camera Id
     * @param cameraResolution - supported Camera resolution
     * 
     * @param callBack - callback to get the status
     * see @{@link ProcessListener}
     *
	 */
    
    public void setCaptureDevice(int cameraId, android.hardware.Camera.Size cameraResolution, ProcessListener callBack);

	/**
     * This Method sets the selected Camera to the Provided Callback.
     * <p>
     * <b>Precondition: videoStart() is successfully called before</b>
     *
     * @param intent - valid intent provided provided by the application.
     *
     * @param callBack - callback to get the status
     * see @{@link ProcessListener}
     *
     */

    public void setCaptureDevice(Intent intent, ProcessListener callBack);

    /**
     * This Method changes the selected Camera Resolution to the Provided Callback.
     * <p>
     * <b>Precondition: Video call is established before</b>
     *
     * @param width  - width of video frame in pixels
     * @param height -  height of video frame in pixels
     */

    public void changeVideoResolution(int width, int height);

    /**
     * Transfers the calls to a peer.
     * <p>
     */
    public void transferCall(String peerName);
    
    /**
     **Transfers the calls to a peer.
     * @param referCall - Established call
     * <p>
     */
    public void consultativeTransfer(CallInterface referCall);
    
    /**
	 * Get Caller's address:
	 * <p>
	 *  
	 * @return Caller's address
	 */
	public String getCallerAddress();

    /**
     * Get callee's address:
     * <p>
     *
     * @return Callee's address
     */
    public String getCalleeAddress();

	/**
	 * Get Id:
	 * <p>
	 *  
	 * @return Id corresponding to the call
	 */
	public String getId();
	
	/**
	 * Get Call Id:
	 * <p>
	 *  
	 * @return SIP callId corresponding to the call
	 */
	public String getCallId();

	/**
	 * Sets local video view to call.
	 *
	 * @param localVideoView - local preview view
     * see @{@link VideoView}
	 */
    public void setLocalVideoView(VideoView localVideoView);

	/**
	 * Sets remote video view to call.
	 *
	 * @param remoteVideoView - remote preview view
     * see @{@link VideoView}
	 */
    public void setRemoteVideoView(VideoView remoteVideoView);   
   
    /**
     * Performs whose video has to be seen.
     * <p>
     * <b>Precondition: Local view and RemoteView are added</b> 
     * 
     * @param viewType
     * see {@link VideoViewType}
     */
    public void bringVideoViewToFront(VideoViewType viewType);

    /**
     * Returns video view seen now
     * <p>
     * <b>Precondition: Local view and RemoteView are added</b> 
     * @return VideoViewType
     * see {@link VideoViewType}
     */
    public VideoViewType getVideoViewOnFront();

    /**
     * Gets the state of the call.
     * 
     * @return call state
     * @see CallState
     */
    public CallState getCallState();
  
    /**
     * Returns the attributes of media of this call.
     * 
     * @return media attributes
     */
    public MediaAttributes getMediaAttributes();
    
    /**
	 * Checks whether call is in mute state.
	 * 
	 * @return true - if call in mute state otherwise false.
	 * 
	 */
	public boolean isMute();

    /**
	 * Checks whether voice call state is enable
	 * <p>
	 * <b>Precondition: Incomingcall should in accepted state</b> 
	 * and AudioStream exists
	 *      
	 * @return true if AudioStream exists and state is enabled, false otherwise
	 */
	public boolean isVoiceEnabled();

	/**
	 * Sets the state of voice to enable or disable
	 * 
     * <p>
     * <b>Precondition: Incomingcall should in accepted state</b> 
	 * <p>
	 * 
	 * @param enable true to enable or disabled
	 */
	public void setVoiceEnabled(boolean enable);
	
	/**
     * Checks whether video call state is enable
     * <p>
     * <b>Precondition: Incomingcall should in accepted state</b> 
     * <p>
     * @return true if VideoStream exists and state is enabled, false otherwise
     */
	public boolean isVideoEnabled();

	/**
     * Sets the video call state as enabled or disabled
     * <p>
     * <b>Precondition: Incomingcall should in accepted state</b> 
     * and VideoStream exists
     * 
     * @param enable true to enable or disabled
     */
	public void setVideoEnabled(boolean enable);

	/**
     * Checks can the video stream be received.
     * <p>
     * @return true if can be received false otherwise
     */	
	public boolean canReceiveVideo();

	/**
     * Checks can the video stream be send.
     * <p>
     * @return true if can be send false otherwise
     */
	public boolean canSendVideo();

    /**
     * Get the media state Local and remote
     *
     * @return Media State
     */
    public MediaState getMediaState();

    /**
     * Check if video is being received
     * @return whether video is being received
     */
    public boolean isReceivingVideo();

    /**
     * Check if video is being sent
     * @return whether video is being sent
     */
    public boolean isSendingVideo();

    /**
     * Switches the camera to the given position.
     * @param cameraPosition camera position
     * @throws MobileException - In case the camera cannot be switched
     */
    public void switchCameraToPosition(int cameraPosition) throws MobileException;
	
	/**
     * Returns ID of currently using camera.
     * <p>
     * @return camera ID
     */
	public int getActiveCamera();
	
	/**
	 * Returns chosen by user resolution
	 * <p>
     * @return Resolution object
	 */
	public Camera.Size getCameraResolution();

	/**
     * Sets the caller name, It is used for outgoing call
     * <p>
     *
     * @param callerName - caller name
     *
	 */
    public void setCallerName(String callerName);



    /**
     * Retrieves RTP statistics for this call.
     * @param rtpStatisticsHandler
     */
    public void getRTPStatistics(RTPStatisticsHandler rtpStatisticsHandler);

    /**
     * Taskes a snapshot of local preivew stream
     * @param callback - callback to recieve request completion status
     */
    public void takeLocalVideoSnapshot(Snapshot.TakeSnapshotCallback callback);

	/**
	 * Adds a {@link PropertyChangeListener} for a specific property.
     *
	 * @param key
	 * @param listner
	 */
	public void addPropertyChangeListener(Constants.ChangeListenerKey key, PropertyChangeListener listner);
}

package com.ixroto.kandy.api.services.calls;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.internal.services.calls.model.CallActivityRecord;
import com.ixroto.kandy.services.calls.api.CallType;
import com.ixroto.mobile.api.services.call.Snapshot;

import java.util.Date;
import java.util.Map;

/**
 * The interface for all supported features and methods of call operations which
 * apply to all call types. The specific types of call are done via
 * KandyAudioCall and KandyVideoCall, and via the available inherited methods
 * from here. When a call is first created (both incoming and outgoing ones),
 * they are usually set to KandyVideoCall/KandyAudioCall, which will always be
 * the parent calls, still yet to be determined if the call is really a video or
 * audio only call. For instance, if an incoming video call arrives, we will get
 * an IKandyIncomingCall which is really of the type of the yet-not-determined
 * KandyVideoCall. If we accept that call, and know the agreed upon (and
 * possibly negotiated) call capabilities, we will know whether it is really an
 * audio only, etc. etc.<br>
 * <br>
 * The controller (app) of the module will be notified via the
 * KandyCallServiceNotificationListener upon any changes in the call state.
 */
public interface IKandyCall {

    // ----------------------------------- Call Actions
    // ----------------------------------------------------------

    /**
     * use this method to terminate the call, if for instance, the "Hang Up"
     * button was pressed.
     * <p>
     * 
     * @param listener The call back mechanism.
     */
    public void hangup(KandyCallResponseListener listener);

    /**
     * use this method to transfer the call from one endpoint to another.
     * <p>
     * 
     * @param destinationUserId The destination of the transfer.
     * @param listener The call back mechanism.
     */
    public void transfer(String destinationUserId, KandyCallResponseListener listener);

    /**
     * use this method to hold the call in both directions.
     * <p>
     * 
     * @param listener The call back mechanism.
     */
    public void hold(KandyCallResponseListener listener);

    /**
     * use this method to unhold the call in both directions.
     * <p>
     * 
     * @param listener The call back mechanism.
     */
    public void unhold(KandyCallResponseListener listener);

    /**
     * use this method to initiate mid-call video sharing during an audio call.
     * <p>
     * Note that this is an asynchronous operation, and although the call to the
     * method may returns successfully, actual sharing may start asynchronously
     * after successful re-negotiation of the media between both ends.
     * 
     * @param listener The call back mechanism.
     */
    public void startVideoSharing(KandyCallResponseListener listener);

    /**
     * use this method to stop mid-call video sharing during a video call.
     * <p>
     * Note that this is an asynchronous operation, and although the call to the
     * method may returns successfully, actual sharing may stop asynchronously
     * after successful re-negotiation of the media between both ends.
     * 
     * @param listener The call back mechanism.
     */
    public void stopVideoSharing(KandyCallResponseListener listener);

    /**
     * use this method to mute the call in both directions.
     * <p>
     * 
     * @param listener The call back mechanism.
     */
    public void mute(KandyCallResponseListener listener);

    /**
     * use this method to unmute the call in both directions.
     * <p>
     * 
     * @param listener The call back mechanism.
     */
    public void unmute(KandyCallResponseListener listener);

    // ----------------------------------- Call Operations
    // --------------------------------------------------

    /**
     * use this method to send DTMFs to the very other side of the call session.
     * <p>
     * 
     * @param c The DTMF tone to send.
     */
    public void sendDTMF(char c);

    /**
     * use this method to bring to front any of the available video views -
     * local or remote, during a video call. The view to be brought to front
     * will basically cover other windows of other video views.
     * <p>
     * 
     * @param type The type of the video view.
     */
    public void bringVideoViewToFront(KandyVideoViewType type);

    /**
     * This method will return the type of the video view on the front.
     */
    public KandyVideoViewType getVideoViewOnFront();

    /**
     * This method will take the snapshot of the local video.
     */
    public void takeLocalVideoSnapshot(final Snapshot.TakeSnapshotCallback callback);

    /**
     * use this method to get the ID of the call. This will be useful for
     * clients to know which call is being referred to.
     * <p>
     * 
     * @return The ID of the call.
     */
    public String getCallId();

    /**
     * use this method to get the state of the call. This will be useful for
     * clients to know the progress of the call in every given point of time.
     * <p>
     * 
     * @return The KandyCallState of this call.
     */
    public KandyCallState getCallState();

    /**
     * Get the call type. 1:1 or conference
     * 
     * @return The call type.
     */
    public CallType getCallType();

    /**
     * The caller of this call.
     * <p>
     * In case this is an outgoing call, the caller will be the user (myself).
     * In case this is an incoming call the caller will be the sender of this
     * call (the other side).
     * 
     * @return The KandyRecord of the caller.
     */
    public KandyRecord getCaller();

    /**
     * The callee of this call.
     * <p>
     * In case this is an outgoing call, the callee will be the other side of
     * the call (the other user). In case this is an incoming call the callee
     * will be this user (myself)
     * 
     * This method is applicable to the 1:1 call. For the conference call please
     * use {@link #getCalleeDisplayName()}
     * 
     * @return The KandyRecord of the callee.
     */
    public KandyRecord getCallee();

    /**
     * Get the call name.
     * <p>
     * For two-party calls and direct call from URI to URI, it returns the
     * callee SIP URI. For conference call, it returns the conference name.
     * 
     * @return The callee display name.
     */
    public String getCalleeDisplayName();

    /**
     * To get the time the call started.
     * 
     * @return the saved start time or null if the call was not started.
     */
    public Date getStartTime();

    /**
     * To get the time the call ended.
     * 
     * @return the saved end time or null if the call was not started or not
     *         ended.
     */
    public Date getEndTime();

    /**
     * To get the call duration.<br>
     * For incoming call if not answered, return 0.<br>
     * For outgoing call if not connected, return 0.
     * 
     * @return The call duration in seconds
     */
    public long getDuration();

    /**
     * To get the duration string in the format of HH:MM:SS
     * 
     * @return The duration string.
     */
    public String getDurationString();

    /**
     * To get the servers to which the call went through.
     * <p>
     * Usually this information is helpful upon termination of the call on the
     * caller side. The reason is because until the call ends, it is cumbersome
     * to know which servers were responsible for delivering the call, as not
     * until end of the call is the "invite" received with the "via" argument
     * reset. The method is intended for very few (if any) use cases.
     * 
     * @return A semicolon separated string of call servers that were used for
     *         the call.
     */
    public String getVia();

    /**
     * To get this user video receive status.
     * <p>
     * 
     * @return Whether this call is receiving video or not.
     */
    public boolean isReceivingVideo();

    /**
     * To get this user video send status.
     * <p>
     * 
     * @return Whether this call is sending video or not.
     */
    public boolean isSendingVideo();

    /**
     * To get whether this call is able to receive video.
     * <p>
     * 
     * @return Whether this call can receive video or not.
     */
    public boolean canReceiveVideo();

    /**
     * This method will return true if the call is an incoming call , else
     * return false.
     * 
     * @return true indicate that the call is an incoming call, false indicates
     *         that it is outgoing call.
     */
    public boolean isIncomingCall();
    
    /**
     * To judge is this a conference call.
     * 
     * @return True if this call is conference call; else return false.
     */
    public boolean isConferenceCall();

    /**
     * The method returns true if the call started as video call. If the call
     * started as audio call it returns false.
     * 
     * @return True if the call started as video call else false.
     */
    public boolean isCallStartedWithVideo();

    /**
     * The method tells if or not the last call is only audio call.
     * 
     * @return True if it was a audio call only, else false. Note that if it is
     *         video call the method will return false.
     */
    public boolean isAudioOnlyCall();

    /**
     * The method tells if or not the last call is a video call.
     * 
     * @return True if it was a video call, else false. Note that if it is audio
     *         call the method will return false.
     */
    public boolean isVideoCall();

    /**
     * The call indication whether this user has hold the call or not.
     * 
     * @return True if it this user has hold the call, else false. Note that if
     *         the other side has made the hold, the result will also be false.
     */
    public boolean isOnHold();

    /**
     * The call indication whether the other side user has hold the call or not.
     * 
     * @return True if the other side has hold the call, else false. This will
     *         typically be used when we want to know if this user can unhold
     *         the call.
     */
    public boolean isOtherParticipantOnHold();

    /**
     * To get the reason why the call was terminated.
     * <p>
     * 
     * @return The KandyCallTerminationReason of this call.
     */
    public KandyCallTerminationReason getTerminationReason();

    /**
     * The call indication whether the call is muted or not.
     * 
     * @return True if we decided to mute the call, else false.
     */
    public boolean isMute();

    /**
     * This method will set the local video view.
     */
    public void setLocalVideoView(KandyView localView);

    /**
     * This method will get the local video view.
     */
    public KandyView getLocalVideoView();

    /**
     * This method will set the remote video view.
     */
    public void setRemoteVideoView(KandyView remoteView);

    /**
     * This method will get the remote video view.
     */
    public KandyView getRemoteVideoView();

    /**
     * Get the received custom Headers.
     * <p>
     * In case this is an outgoing call, the headers are checked from
     * provisioning. In case this an incoming call the headers are checked from
     * the INVITE or 200OK message.
     * 
     * @return The Map of the received headers, or null if no headers were
     *         received.
     * */
    public Map<String, String> getCustomSIPHeaders();

    // ----------------------------------- Video View
    // --------------------------------------------------

    /**
     * This method will get the camera selected for the video view.
     */
    public KandyCameraInfo getCameraForVideo();

    /**
     * To switch the camera on the fly during the call.
     */
    public void switchCamera(KandyCameraInfo cameraInfo);

    // ----------------------------------- Call Switch Camera
    // ---------------------------------------------
    /**
     * To switch the camera on the fly during the call.
     * 
     * @param kandyCameraInfoToBeSet: The KandyCameraInfo of the camera which
     *            will be selected to be used during the call. Note that if the
     *            camera is the same as the active one, or if it is unavailable
     *            to be used (in the case that the requested one does not exist
     *            in the device/browser) this method will immediately result in
     *            calling the listener's done(...) method with no errors
     *            according to the outcome.
     * @param listener The call back mechanism.
     * @param resolution The resolution of the camera to be set
     */
    void switchCamera(KandyCameraInfo kandyCameraInfoToBeSet,
            Camera.Size resolution, KandyResponseListener listener);
	
    /**
    * To switch the camera on the fly during the call.
    * 
     * @param data Intent contending camera info and camera resolution width/height. Note: use 0 for default.
     * @param listener The call back mechanism.
    */
    void switchCamera(Intent data, KandyResponseListener listener);

    
    /**
    * Tries to change the resolution of camera on the fly during the call.
    * 
    * @param width The width of the camera to be set
    * @param height The height of the camera to be set
     */
    public void changeVideoResolution(int width, int height);
    
    // ----------------------------------- Call Activity Processing
    // ---------------------------------------------

    /**
     * To get the relevant CallActivityRecord.
     * <p>
     * 
     * @return The CallActivityRecord of this call.
     */
    public CallActivityRecord getCallActivityRecord();

    // ----------------------------------- Call Statistics Processing
    // ---------------------------------------------
    /**
     * To get Real-time Transport Protocol (RTP) statistics for this call
     * <p>
     * When call is active, it is possible to retrieve RTP statistics, like
     * statistics for received and transmitted audio and/or video. When these
     * statistics are available, calls will be made to
     * KandyCallRTPStatisticsListener .
     * <p>
     * 
     * @param listener A listener in charge of all asynchronous events
     *            associated with retrieving Real-time Transport Protocol
     *            (RTP)) statistics
     */
    public void getRTPStatistics(KandyCallRTPStatisticsListener listener);

    /**
     * To know if the call was missed.
     */
    public boolean isMissedCall();
    
    /**
     * To get quality call statistics.
     * Note that it will return the actual instance (not a clean one), 
     * and it should be handled with propriate synchronization by the app.
     */
    public IKandyCallStatistics getQualityCallStatistics();

    /**
     * The method tells if a given remote record is associated with this call.
     * The remote record may be the remote 'from' field user and domain or the
     * remote 'to' field.
     * 
     * @param remoteUri The remote record, from or to field.
     * @return true in case the uri is identical to the remote from field, or if
     *         the call was outgoing and the given remote record is the one that
     *         was used for initiating the call. False (even if uri is not null
     *         or empty) otherwise.
     */
    public boolean hasSameRemoteRecord(String remoteUri);

    /**
     * return the incoming GMS number.
     */
    String getDidIn();

}

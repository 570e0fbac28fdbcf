/*
 * Contract for a single call handle. Hangup, hold, unhold, video sharing and mute report their
 * outcome through a KandyCallResponseListener, while sendDTMF takes one character and no listener.
 * The remaining members read the call's details: its identifier, callee, start and end times,
 * duration, direction, hold, mute and video flags, and termination reason. Video is rendered by
 * attaching local and remote KandyView objects, and the camera in use can be read or switched.
 */
package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.services.calls.api.CallType;

import java.util.Date;

public interface IKandyCall {

    void hangup(KandyCallResponseListener responseHandler);

    void hold(KandyCallResponseListener responseHandler);

    void unhold(KandyCallResponseListener responseHandler);

    void startVideoSharing(KandyCallResponseListener responseHandler);

    void stopVideoSharing(KandyCallResponseListener responseHandler);

    void mute(KandyCallResponseListener responseHandler);

    void unmute(KandyCallResponseListener responseHandler);


    void sendDTMF(char character);

    String getCallId();

    KandyCallState getCallState();

    CallType getCallType();

    KandyRecord getCallee();

    Date getStartTime();
    Date getEndTime();
    long getDuration();
    String getDurationString();

    String getVia();

    boolean isReceivingVideo();

    boolean isSendingVideo();

    boolean isIncomingCall();

    boolean isCallStartedWithVideo();

    boolean isOnHold();

    boolean isOtherParticipantOnHold();

    KandyCallTerminationReason getTerminationReason();

    boolean isMute();

    void setLocalVideoView(KandyView localVideoView);

    KandyView getLocalVideoView();

    void setRemoteVideoView(KandyView remoteVideoView);

    KandyView getRemoteVideoView();

    public KandyCameraInfo getCameraForVideo();
    public void switchCamera(KandyCameraInfo cameraInfo);

}

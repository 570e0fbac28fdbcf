/*
 * Implements IncomingCallInterface with an object that only remembers a caller record and a
 * KandyCallState, set through setCaller and changeCallState. getCallerAddress and getCallState
 * build their answers from those two fields. Every other method does nothing, returns null or
 * false, or returns -1 for the active camera. Code holding it through the interface can query it
 * freely, but must not rely on any action taking effect or on ids, media or views being present.
 */
package com.ixroto.kandy.spidr;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.ProcessListener;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.services.call.Snapshot;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.VideoViewType;
import com.ixroto.mobile.core.webrtc.view.VideoView;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.beans.PropertyChangeListener;
import java.util.Map;

/**
 * An incoming call that no server sent, which the call core passes through its own handling when
 * it starts: it has a caller and a state, and no media; what is asked of it does nothing.
 */
public class KandyIncomingDummyCall implements IncomingCallInterface {

    /**
     * Null until setCaller is called; getCallerAddress then gives null.
     */
    private KandyRecord caller;
    /**
     * Starts at INITIAL, so getCallState reports INITIAL until changeCallState sets RINGING.
     */
    private KandyCallState state = KandyCallState.INITIAL;

    public void setCaller(KandyRecord caller) {
        this.caller = caller;
    }

    /**
     * Accepts any state, but only RINGING changes what getCallState reports.
     */
    public void changeCallState(KandyCallState state) {
        this.state = state;
    }

    @Override
    public String getCallerAddress() {
        // Reads the caller's URI on each call, so a later setCaller shows at once.
        return caller == null ? null : caller.getUri();
    }

    @Override
    public CallState getCallState() {
        // Builds a new CallState on each call. RINGING maps to RINGING and every other state maps
        // to INITIAL, both with no reason or status code.
        return new CallState(state == KandyCallState.RINGING ? CallState.Type.RINGING : CallState.Type.INITIAL,
                CallState.REASON_NOT_PROVIDED, CallState.STATUS_CODE_NOT_PROVIDED);
    }

    @Override
    public void acceptCall(boolean withVideo) {
    }

    @Override
    public void acceptCall(boolean withVideo, Map<String, String> sipHeaders) {
    }

    @Override
    public void ignoreCall() {
    }

    @Override
    public void rejectCall() {
    }

    @Override
    public String getCallerName() {
        return null;
    }

    @Override
    public Map<String, String> getCustomSIPHeaders() {
        return null;
    }

    @Override
    public void setId(String uniqueCallId) {
    }

    @Override
    public void sendRingingFeedback() {
    }

    @Override
    public void endCall() {
    }

    @Override
    public void endCall(String callReason) {
    }

    @Override
    public void videoStart() {
    }

    @Override
    public void videoStop() {
    }

    @Override
    public void mute() {
    }

    @Override
    public void unMute() {
    }

    @Override
    public void holdCall() {
    }

    @Override
    public void unHoldCall() {
    }

    @Override
    public boolean sendDTMF(char dtmf) {
        return false;
    }

    @Override
    public void sendCustomParameters(Map<String, String> customParmas) {
    }

    @Override
    public void setCustomParameters(Map<String, String> params) {
    }

    @Override
    public Map<String, String> getCustomParameters() {
        return null;
    }

    @Override
    public void setCaptureDevice(int cameraId, Camera.Size cameraResolution, ProcessListener callBack) {
    }

    @Override
    public void setCaptureDevice(Intent intent, ProcessListener callBack) {
    }

    @Override
    public void changeVideoResolution(int width, int height) {
    }

    @Override
    public void transferCall(String peerName) {
    }

    @Override
    public void consultativeTransfer(CallInterface referCall) {
    }

    @Override
    public String getCalleeAddress() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getCallId() {
        return null;
    }

    @Override
    public void setLocalVideoView(VideoView localVideoView) {
    }

    @Override
    public void setRemoteVideoView(VideoView remoteVideoView) {
    }

    @Override
    public void bringVideoViewToFront(VideoViewType viewType) {
    }

    @Override
    public VideoViewType getVideoViewOnFront() {
        return null;
    }

    @Override
    public MediaAttributes getMediaAttributes() {
        return null;
    }

    @Override
    public boolean isMute() {
        return false;
    }

    @Override
    public boolean isVoiceEnabled() {
        return false;
    }

    @Override
    public void setVoiceEnabled(boolean enable) {
    }

    @Override
    public boolean isVideoEnabled() {
        return false;
    }

    @Override
    public void setVideoEnabled(boolean enable) {
    }

    @Override
    public boolean canReceiveVideo() {
        return false;
    }

    @Override
    public boolean canSendVideo() {
        return false;
    }

    @Override
    public MediaState getMediaState() {
        return null;
    }

    @Override
    public boolean isReceivingVideo() {
        return false;
    }

    @Override
    public boolean isSendingVideo() {
        return false;
    }

    @Override
    public void switchCameraToPosition(int cameraPosition) {
    }

    @Override
    public int getActiveCamera() {
        // Always -1, since setCaptureDevice stores nothing.
        return -1;
    }

    @Override
    public Camera.Size getCameraResolution() {
        return null;
    }

    @Override
    public void setCallerName(String callerName) {
    }

    @Override
    public void getRTPStatistics(RTPStatisticsHandler rtpStatisticsHandler) {
    }

    @Override
    public void takeLocalVideoSnapshot(Snapshot.TakeSnapshotCallback callback) {
    }

    @Override
    public void addPropertyChangeListener(Constants.ChangeListenerKey key, PropertyChangeListener listner) {
    }
}

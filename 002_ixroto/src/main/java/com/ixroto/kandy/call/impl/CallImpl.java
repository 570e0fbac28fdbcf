/*
 * Wraps one call of the underlying mobile call layer as a Kandy call, for both incoming and
 * outgoing calls. Each user request (hangup, hold, mute, video start or stop, accept, ignore,
 * reject, establish, transfer) stores the caller's listener in a field for that operation and then
 * forwards the request to the call interface. This object is also the layer's
 * CallApplicationListener, so the matching succeeded or failed callback reports to that stored
 * listener and then clears it. An outgoing call may get its interface later through
 * setOutgoingCallInterface, which then runs any establish that was requested before the interface
 * arrived. View, camera, DTMF, hold-state and RTP-statistics calls are passed straight to the same
 * interface.
 */
package com.ixroto.kandy.call.impl;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallRTPStatisticsListener;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyFullCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.calls.KandyReducedCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyVideoViewType;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;
import com.ixroto.kandy.api.services.calls.statistics.KandyCallStatistics;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.services.calls.api.AnswerMode;
import com.ixroto.kandy.internal.services.calls.model.BaseCall;
import com.ixroto.kandy.util.DateUtils;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.services.call.ProcessListener;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.services.call.Snapshot;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.VideoViewType;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.CallStatistic;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class CallImpl extends BaseCall implements IKandyIncomingCall, IKandyOutgoingCall, CallApplicationListener {

    private static final String TAG = CallImpl.class.getSimpleName();
    /**
     * Points to the same object as incomingInterface or outgoingInterface, whichever kind this
     * call is. Several operations call it with no null check, so those operations need it to be
     * set first.
     */
    private CallInterface callInterface;
    /**
     * Each of these listener fields is set when its request is sent and cleared by the matching
     * callback. A second request of the same kind sent before that callback replaces the first
     * listener, and the first listener then gets no report.
     */
    private KandyCallResponseListener hangupListener;
    private KandyCallResponseListener holdListener;
    private KandyCallResponseListener unholdListener;
    private KandyCallResponseListener videoStartListener;
    private KandyCallResponseListener videoStopListener;
    private KandyCallResponseListener muteListener;
    private KandyCallResponseListener unmuteListener;
    private KandyCallResponseListener acceptListener;
    private KandyCallResponseListener rejectListener;
    private KandyCallResponseListener ignoreListener;
    private KandyCallResponseListener establishListener;
    private KandyCallResponseListener transferListener;
    /**
     * True only while an outgoing call has asked to establish before its interface exists;
     * establishListener holds the caller's listener until then.
     */
    private boolean establishPending;
    /**
     * Built from the first RTP report and updated in place by later ones; null until a report
     * arrives.
     */
    private KandyCallStatistics qualityStatistics;
    /**
     * Set only by the incoming constructor; outgoingInterface is set only by the outgoing
     * constructor and by setOutgoingCallInterface.
     */
    private IncomingCallInterface incomingInterface;
    private OutgoingCallInterface outgoingInterface;

    /**
     * Outgoing call: only outgoingInterface is set, so accept, ignore and reject have no incoming
     * interface to act on. The call id is not taken from the interface here. The base layer
     * creates the call interface asynchronously; until setOutgoingCallInterface hands it over it
     * is null.
     */
    public CallImpl(KandyRecord callee, OutgoingCallInterface callInterface, boolean isVideoEnabled) {
        initFromRecord(callee);
        this.callInterface = callInterface;
        this.outgoingInterface = callInterface;
        // This flag later decides whether establish requires both video views and what it passes
        // to establishCall.
        videoCall = isVideoEnabled;
    }

    /**
     * Hands over the call interface that the base layer has created for this outgoing call.
     */
    void setOutgoingCallInterface(OutgoingCallInterface callInterface) {
        // Both fields are updated so that generic operations and establish see the same new
        // interface.
        this.callInterface = callInterface;
        this.outgoingInterface = callInterface;
        if (establishPending) {
            // The flag is cleared before the call, so establish, now finding a non-null
            // outgoingInterface, goes on to establishCall instead of deferring again.
            establishPending = false;
            // Uses the listener that the deferred establish stored.
            establish(establishListener);
        }
    }


    /**
     * Incoming call: the id comes from the interface, and the call starts ringing while it waits
     * for the user to answer. outgoingInterface stays null.
     */
    public CallImpl(KandyRecord callee, IncomingCallInterface callInterface) {
        initFromRecord(callee);
        this.callInterface = callInterface;
        this.incomingInterface = callInterface;
        // The interface must be non-null here, unlike in the outgoing constructor.
        callId = callInterface.getCallId();
        incoming = true;
        answerMode = AnswerMode.PENDING_USER_ANSWER;
        // These values overwrite the INITIAL state set by initFromRecord, so initFromRecord has to
        // run first.
        callState = KandyCallState.RINGING;
        ringing = true;
    }

    /**
     * Builds the local record from the configured username as a CONTACT. If that constructor
     * throws, the error is logged and the RecordCall is built from null.
     */
    private void initFromRecord(KandyRecord callee) {
        KandyLog.debug(TAG, "init: callee: " + callee);
        KandyRecord me = null;
        try {
            me = new KandyRecord(Configuration.getInstance().getUsername(), KandyRecordType.CONTACT);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.error(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        localRecord = new RecordCall(me);
        this.sourceRecord = callee;
        // The participant list holds exactly one entry, the callee.
        participants = new ArrayList<>(1);
        RecordCall calleeRecord = new RecordCall(callee);
        participants.add(calleeRecord);
        callState = KandyCallState.INITIAL;
    }

    @Override
    public void hangup(KandyCallResponseListener listener) {
        KandyLog.debug(TAG, "hangup: ");
        // With no interface the request fails at once with code 400, and the termination reason
        // and end time are left untouched.
        if (callInterface == null) {
            KandyLog.error(TAG, "establish:  invalid CallInterface");
            if (listener != null) {
                listener.onRequestFailed(null, 400, " invalid CallInterface");
            }
            return;
        }
        try {
            // The listener is stored before endCall, so a callback that endCall triggers can find
            // it.
            this.hangupListener = listener;
            // The reason and the end time are recorded before endCall, so they stay set even if
            // endCall throws. A thrown MobileException is reported to the listener as code 501.
            terminationReason = new KandyCallTerminationReason(KandyReducedCallTerminationReason.ctSelfHangup, KandyFullCallTerminationReason.SelfHangup);
            recordCallEnd();
            callInterface.endCall();
        } catch (MobileException e) {
            KandyLog.error(TAG, "hangup:  " + e.getLocalizedMessage(), e);
            if (listener != null) {
                listener.onRequestFailed(null, 501, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Runs only if the call has started and not yet ended, so a repeated hangup keeps the first
     * end time. Example: startTime 10000 ms and a current time of 75000 ms give a duration of
     * 65000 ms. The formatted start time is also filled in here.
     */
    private void recordCallEnd() {
        if ((startTime != null) && (endTime == null)) {
            setEndTime(new Date(System.currentTimeMillis()));
            setDuration(endTime.getTime() - startTime.getTime());
            setFormattedStartTime(DateUtils.format(startTime.getTime()));

        }
    }

    @Override
    public void hold(KandyCallResponseListener listner) {
        KandyLog.debug(TAG, "hold: listner: " + listner);
        this.holdListener = listner;
        callInterface.holdCall();
    }

    @Override
    public void unhold(KandyCallResponseListener listner) {
        KandyLog.debug(TAG, "unHold: listner: " + listner);
        this.unholdListener = listner;
        // After unholding, the muted flag is sent back to the interface. Only unholdListener is
        // stored here, so any mute or unmute callback this causes goes to muteListener or
        // unmuteListener if one of them is still pending.
        callInterface.unHoldCall();
        if (muted) {
            callInterface.mute();
        } else {
            callInterface.unMute();
        }
    }

    @Override
    public void startVideoSharing(KandyCallResponseListener listner) {
        KandyLog.debug(TAG, "startVideoSharing: listner: " + listner);
        this.videoStartListener = listner;
        // As with unhold, the mute state is sent again after the video request, taken here from
        // isMute().
        callInterface.videoStart();
        if (this.isMute()) {
            callInterface.mute();
        } else {
            callInterface.unMute();
        }
    }

    @Override
    public void stopVideoSharing(KandyCallResponseListener listner) {
        KandyLog.debug(TAG, "stopVideoSharing: listner: " + listner);
        this.videoStopListener = listner;
        // The mute state is sent again after stopping video as well.
        callInterface.videoStop();
        if (this.isMute()) {
            callInterface.mute();
        } else {
            callInterface.unMute();
        }
    }


    @Override
    public void mute(KandyCallResponseListener listner) {
        KandyLog.debug(TAG, "mute: listner: " + listner);
        this.muteListener = listner;
        // Only the request is sent here; the muted flag is not changed by this class.
        callInterface.mute();
    }

    @Override
    public void unmute(KandyCallResponseListener listner) {
        KandyLog.debug(TAG, "unmute: listner: " + listner);
        this.unmuteListener = listner;
        callInterface.unMute();
    }

    @Override
    public void accept(boolean isVideoEnabled, KandyCallResponseListener listner) {
        KandyLog.debug(TAG, "accept: isVideoEnabled: " + isVideoEnabled + " listener: " + listner);
        // Accepting marks the incoming call as not handled, while ignore and reject mark it as
        // handled.
        setIncomingHandled(false);
        this.acceptListener = listner;
        // The stored views are attached before acceptCall, so the interface has them when the call
        // is set up.
        callInterface.setLocalVideoView(localVideoView);
        callInterface.setRemoteVideoView(remoteVideoView);
        // This call reaches incomingInterface, which only an incoming call sets.
        incomingInterface.acceptCall(isVideoEnabled);
    }

    @Override
    public void ignore(KandyCallResponseListener listner) {
        KandyLog.debug(TAG, "ignore: listener: " + listner);
        setIncomingHandled(true);
        this.ignoreListener = listner;
        incomingInterface.ignoreCall();
    }

    @Override
    public void reject(KandyCallResponseListener listner) {
        KandyLog.debug(TAG, "reject: listener: " + listner);
        setIncomingHandled(true);
        this.rejectListener = listner;
        incomingInterface.rejectCall();
    }

    /**
     * Reports code 400 to the listener for an incoming call, or when video is
     * enabled and either view is missing. Any views present are attached before establishCall,
     * whatever the video flag.
     */
    @Override
    public void establish(KandyCallResponseListener listner) {
        // The deferred path applies only to outgoing calls; an incoming call falls through to the
        // 400 check below.
        if (outgoingInterface == null && !incoming) {
            // The base layer is still creating the call; it is established once handed over.
            establishPending = true;
            this.establishListener = listner;
            return;
        }
        if (outgoingInterface == null) {
            KandyLog.error(TAG, "establish:  invalid OutgoingCallInterface");
            if (listner != null) {
                listner.onRequestFailed(null, 400, " invalid OutgoingCallInterface");
                return;
            }
        }
        // Views are required only for a video call. Example: an outgoing video call with a local
        // view but no remote view gets 400 "invalid remoteVideoView", and establishCall is not
        // sent.
        if (videoCall) {
            if (localVideoView == null) {
                KandyLog.error(TAG, "establish:  invalid localVideoView");
                if (listner != null) {
                    listner.onRequestFailed(null, 400, " invalid localVideoView");
                    return;
                }
            }
            if (remoteVideoView == null) {
                KandyLog.error(TAG, "establish:  invalid remoteVideoView");
                if (listner != null) {
                    listner.onRequestFailed(null, 400, " invalid remoteVideoView");
                    return;
                }
            }
        }
        // The listener is stored only after the checks pass, so a request rejected with 400 leaves
        // no pending listener.
        this.establishListener = listner;
        if (null != localVideoView) {
            outgoingInterface.setLocalVideoView(localVideoView);
        }
        if (null != remoteVideoView) {
            outgoingInterface.setRemoteVideoView(remoteVideoView);
        }
        // The video flag from the constructor tells the layer whether to start with video.
        outgoingInterface.establishCall(videoCall);
    }

    /**
     * Unlike most other failure callbacks, this one passes null as the call.
     */
    @Override
    public void acceptCallFailed(IncomingCallInterface incomingCallInterface, MobileError error) {
        // The listener is reported to and then cleared, so a repeated callback for the same
        // request does nothing.
        if (this.acceptListener != null) {
            this.acceptListener.onRequestFailed(null, error.getErrorCode(), error.getErrorMessage());
            this.acceptListener = null;
        }
    }

    @Override
    public void acceptCallSucceed(IncomingCallInterface incomingCallInterface) {
        if (this.acceptListener != null) {
            this.acceptListener.onRequestSucceeded(this);
            this.acceptListener = null;
        }
    }

    /**
     * Status, incoming, join, progress, media, custom parameter and ringing feedback callbacks take
     * no action here.
     */
    @Override
    public void callStatusChanged(CallInterface call, CallState state) {
    }

    @Override
    public void callAdditionalInfoChanged(CallInterface call, Map<String, String> info) {
    }

    @Override
    public void sendCustomParametersSuccess(CallInterface callInterface) {
    }

    @Override
    public void sendCustomParametersFail(CallInterface callInterface, MobileError error) {
    }

    @Override
    public void ringingFeedbackSucceeded(IncomingCallInterface callInterface) {
    }

    @Override
    public void ringingFeedbackFailed(IncomingCallInterface callInterface, MobileError error) {
    }

    /**
     * Hangup results arrive here. The end time and reason were already recorded in hangup,
     * whatever the outcome.
     */
    @Override
    public void endCallFailed(CallInterface callInterface, MobileError error) {
        if (this.hangupListener != null) {
            this.hangupListener.onRequestFailed(null, error.getErrorCode(), error.getErrorMessage());
            this.hangupListener = null;
        }
    }

    @Override
    public void endCallSucceeded(CallInterface callInterface) {
        if (this.hangupListener != null) {
            this.hangupListener.onRequestSucceeded(this);
            this.hangupListener = null;
        }
    }

    /**
     * Errors are only logged; no pending listener is notified.
     */
    @Override
    public void errorReceived(MobileError error) {
        KandyLog.debug(TAG, "errorReceived: error: " + error);
    }

    @Override
    public void errorReceived(CallInterface callInterface, MobileError error) {
        KandyLog.debug(TAG, "errorReceived: callInterface: " + callInterface + " error: " + error);
    }


    /**
     * The listener set by establish, directly or through setOutgoingCallInterface, is reported
     * here with this call.
     */
    @Override
    public void establishCallFailed(OutgoingCallInterface outgoingCallInterface, MobileError error) {
        if (this.establishListener != null) {
            this.establishListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            this.establishListener = null;
        }
    }

    @Override
    public void establishCallSucceeded(OutgoingCallInterface outgoingCallInterface) {
        if (this.establishListener != null) {
            this.establishListener.onRequestSucceeded(this);
            this.establishListener = null;
        }
    }

    /**
     * The hold, ignore, mute, reject, transfer, unhold and unmute callbacks below all follow one
     * pattern: report to the stored listener with this call, then clear it.
     */
    @Override
    public void holdCallFailed(CallInterface callInterface, MobileError error) {
        if (this.holdListener != null) {
            this.holdListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            this.holdListener = null;
        }
    }

    @Override
    public void holdCallSucceed(CallInterface callInterface) {
        if (this.holdListener != null) {
            this.holdListener.onRequestSucceeded(this);
            this.holdListener = null;
        }
    }

    @Override
    public void ignoreFailed(IncomingCallInterface incomingCallInterface, MobileError error) {
        if (this.ignoreListener != null) {
            this.ignoreListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            this.ignoreListener = null;
        }
    }

    @Override
    public void ignoreSucceed(IncomingCallInterface incomingCallInterface) {
        if (this.ignoreListener != null) {
            this.ignoreListener.onRequestSucceeded(this);
            this.ignoreListener = null;
        }
    }

    @Override
    public void incomingCall(IncomingCallInterface incomingCallInterface) {
    }

    @Override
    public void joinFailed(CallInterface callInterface, MobileError error) {
    }

    @Override
    public void joinSucceeded(CallInterface callInterface) {
    }

    @Override
    public void muteCallFailed(CallInterface callInterface, MobileError error) {
        if (this.muteListener != null) {
            this.muteListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            this.muteListener = null;
        }
    }

    @Override
    public void muteCallSucceed(CallInterface callInterface) {
        if (this.muteListener != null) {
            this.muteListener.onRequestSucceeded(this);
            this.muteListener = null;
        }
    }

    @Override
    public void notifyCallProgressChange(CallInterface callInterface) {
    }

    @Override
    public void rejectCallFailed(IncomingCallInterface incomingCallInterface, MobileError error) {
        if (this.rejectListener != null) {
            this.rejectListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            this.rejectListener = null;
        }
    }

    @Override
    public void rejectCallSuccedded(IncomingCallInterface incomingCallInterface) {
        if (this.rejectListener != null) {
            this.rejectListener.onRequestSucceeded(this);
            this.rejectListener = null;
        }
    }

    @Override
    public void transferCallFailed(CallInterface callInterface, MobileError error) {
        if (this.transferListener != null) {
            this.transferListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            this.transferListener = null;
        }
    }

    @Override
    public void transferCallSucceed(CallInterface callInterface) {
        if (this.transferListener != null) {
            this.transferListener.onRequestSucceeded(this);
            this.transferListener = null;
        }
    }

    @Override
    public void unHoldCallFailed(CallInterface callInterface, MobileError error) {
        if (this.unholdListener != null) {
            this.unholdListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            this.unholdListener = null;
        }
    }

    @Override
    public void unHoldCallSucceed(CallInterface callInterface) {
        if (this.unholdListener != null) {
            this.unholdListener.onRequestSucceeded(this);
            this.unholdListener = null;
        }
    }

    @Override
    public void unMuteCallFailed(CallInterface callInterface, MobileError error) {
        if (this.unmuteListener != null) {
            this.unmuteListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            this.unmuteListener = null;
        }
    }

    @Override
    public void unMuteCallSucceed(CallInterface callInterface) {
        if (this.unmuteListener != null) {
            this.unmuteListener.onRequestSucceeded(this);
            this.unmuteListener = null;
        }
    }

    /**
     * The four video callbacks look the call up in CallManager by the interface's call id instead
     * of passing this, so the listener gets whatever the manager returns for that id.
     */
    @Override
    public void videoStartFailed(CallInterface callInterface, MobileError error) {
        if (this.videoStartListener != null) {
            IKandyCall call = CallManager.getInstance().getActiveCallByCallID(callInterface.getCallId());
            this.videoStartListener.onRequestFailed(call, error.getErrorCode(), error.getErrorMessage());
            this.videoStartListener = null;
        }
    }

    @Override
    public void videoStartSucceed(CallInterface callInterface) {
        if (this.videoStartListener != null) {
            IKandyCall call = CallManager.getInstance().getActiveCallByCallID(callInterface.getCallId());
            this.videoStartListener.onRequestSucceeded(call);
            this.videoStartListener = null;
        }
    }

    @Override
    public void videoStopFailed(CallInterface callInterface, MobileError error) {
        if (this.videoStopListener != null) {
            IKandyCall call = CallManager.getInstance().getActiveCallByCallID(callInterface.getCallId());
            this.videoStopListener.onRequestFailed(call, error.getErrorCode(), error.getErrorMessage());
            this.videoStopListener = null;
        }
    }

    @Override
    public void videoStopSucceed(CallInterface callInterface) {
        if (this.videoStopListener != null) {
            IKandyCall call = CallManager.getInstance().getActiveCallByCallID(callInterface.getCallId());
            this.videoStopListener.onRequestSucceeded(call);
            this.videoStopListener = null;
        }
    }

    @Override
    public boolean isReceivingVideo() {
        // No null check, so the interface must already be set.
        return callInterface.isReceivingVideo();
    }

    @Override
    public boolean isSendingVideo() {
        return callInterface.isSendingVideo();
    }

    @Override
    public void mediaAttributesChanged(CallInterface call, MediaAttributes attrs) {
    }

    @Override
    public boolean isOtherParticipantOnHold() {
        // The other side counts as holding when the state is REMOTELY_HELD or ON_DOUBLE_HOLD.
        // ON_DOUBLE_HOLD also makes isOnHold true.
        return CallState.Type.REMOTELY_HELD.equals(callInterface.getCallState().getType())
                || CallState.Type.ON_DOUBLE_HOLD.equals(callInterface.getCallState().getType());
    }

    @Override
    public boolean isOnHold() {
        return CallState.Type.ON_HOLD.equals(callInterface.getCallState().getType())
                || CallState.Type.ON_DOUBLE_HOLD.equals(callInterface.getCallState().getType());
    }

    @Override
    public void sendDTMF(char c) {
        callInterface.sendDTMF(c);
    }

    /**
     * super keeps the view so that accept and establish can attach it later. If an interface
     * already exists, the view is attached to it right away as well.
     */
    @Override
    public void setLocalVideoView(KandyView view) {
        super.setLocalVideoView(view);
        if (null != callInterface) {
            callInterface.setLocalVideoView(view);
        }
    }

    @Override
    public void setRemoteVideoView(KandyView view) {
        super.setRemoteVideoView(view);
        if (null != callInterface) {
            callInterface.setRemoteVideoView(view);
        }
    }

    @Override
    public KandyCameraInfo getCameraForVideo() {
        // Capture position 0 maps to the back camera and 1 to the front camera; any other value
        // also maps to back.
        switch (callInterface.getMediaState().captureDevicePosition) {
            case 0:
                return KandyCameraInfo.FACING_BACK;
            case 1:
                return KandyCameraInfo.FACING_FRONT;
            default:
                return KandyCameraInfo.FACING_BACK;
        }
    }

    @Override
    public void switchCamera(KandyCameraInfo cameraInfo) {
        // A MobileException is only logged; the caller gets no report of the failure.
        if (callInterface != null) {
            try {
                callInterface.switchCameraToPosition(cameraInfo.toValue());
            } catch (MobileException e) {
                KandyLog.error(TAG, "switchCamera:  " + e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public void transfer(String destinationUserId, KandyCallResponseListener listener) {
        KandyLog.debug(TAG, "transfer: destination: " + destinationUserId);
        // The transfer listener is reported by transferCallSucceed or transferCallFailed.
        this.transferListener = listener;
        callInterface.transferCall(destinationUserId);
    }

    @Override
    public boolean canReceiveVideo() {
        // Returns false while no interface is set.
        return callInterface != null && callInterface.canReceiveVideo();
    }

    /**
     * Any type other than LOCAL, including null, brings the remote view to the front.
     */
    @Override
    public void bringVideoViewToFront(KandyVideoViewType type) {
        if (callInterface != null) {
            callInterface.bringVideoViewToFront(type == KandyVideoViewType.LOCAL ? VideoViewType.LOCAL : VideoViewType.REMOTE);
        }
    }

    @Override
    public KandyVideoViewType getVideoViewOnFront() {
        // Returns LOCAL when there is no interface, or when the front view is anything other than
        // REMOTE.
        if (callInterface != null && callInterface.getVideoViewOnFront() == VideoViewType.REMOTE) {
            return KandyVideoViewType.REMOTE;
        }
        return KandyVideoViewType.LOCAL;
    }

    @Override
    public void takeLocalVideoSnapshot(Snapshot.TakeSnapshotCallback callback) {
        // Without an interface the callback is never called.
        if (callInterface != null) {
            callInterface.takeLocalVideoSnapshot(callback);
        }
    }

    /**
     * The SIP headers an incoming call came with; an outgoing call has none.
     */
    @Override
    public Map<String, String> getCustomSIPHeaders() {
        return incomingInterface == null ? null : incomingInterface.getCustomSIPHeaders();
    }

    /**
     * Both capture-device variants report through processListener. Without an interface the
     * listener is never called.
     */
    @Override
    public void switchCamera(KandyCameraInfo cameraInfo, Camera.Size resolution, KandyResponseListener listener) {
        if (callInterface != null) {
            callInterface.setCaptureDevice(cameraInfo.toValue(), resolution, processListener(listener));
        }
    }

    @Override
    public void switchCamera(Intent data, KandyResponseListener listener) {
        if (callInterface != null) {
            callInterface.setCaptureDevice(data, processListener(listener));
        }
    }

    /**
     * Adapts the layer's ProcessListener to a KandyResponseListener. A null listener is allowed,
     * and the outcome is then dropped.
     */
    private static ProcessListener processListener(final KandyResponseListener listener) {
        return new ProcessListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onRequestSucceded();
                }
            }

            @Override
            public void onFailed(MobileError error) {
                if (listener != null) {
                    listener.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        };
    }

    @Override
    public void changeVideoResolution(int width, int height) {
        if (callInterface != null) {
            callInterface.changeVideoResolution(width, height);
        }
    }

    /**
     * Each report is collected into the call's quality statistics, which the listener receives.
     */
    @Override
    public void getRTPStatistics(final KandyCallRTPStatisticsListener listener) {
        if (callInterface == null) {
            return;
        }
        callInterface.getRTPStatistics(new RTPStatisticsHandler() {
            @Override
            public void onReportReceived(CallStatistic[] statistics) {
                // A report with a null array, or a request with no listener, is dropped without
                // touching qualityStatistics.
                if (statistics == null || listener == null) {
                    return;
                }
                // The first report creates the statistics object and later reports update it, so
                // the listener receives the same instance each time.
                if (qualityStatistics == null) {
                    qualityStatistics = KandyCallStatistics.init(statistics);
                } else {
                    qualityStatistics.update(statistics);
                }
                listener.onKandyCallRTPStatisticsReceived(qualityStatistics);
            }
        });
    }

    @Override
    public IKandyCallStatistics getQualityCallStatistics() {
        // Stays null until a report has reached a non-null listener through getRTPStatistics.
        return qualityStatistics;
    }
}

package com.ixroto.kandy.call.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyFullCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyReducedCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.services.calls.CallNotifier;
import com.ixroto.kandy.services.calls.api.CallType;
import com.ixroto.kandy.core.services.calls.history.CallHistory;
import com.ixroto.kandy.util.DateUtils;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.ServiceProvider;

import java.util.Date;
import java.util.HashMap;

/**
 * Routes call-service callbacks to the CallImpl with the matching call id in activeCalls. It
 * updates the call's state, termination reason and timing, feeds call history, and forwards
 * changes to the CallNotifier listeners.
 */
public class CallManager extends CallNotifier implements CallApplicationListener {

    private static final String logTag = CallManager.class.getSimpleName();
    private static CallManager instance = null;
    private CallServiceInterface callService;
    private CallHistory callHistory = null;

    /**
     * Private so that instances only come from getInstance, which registers this object as the
     * call application listener.
     */
    private CallManager() {
        KandyLog.debug(logTag, "initialize " + logTag);
        this.initCallService();
        // callHistory is created on the main looper whatever thread calls getInstance. It stays
        // null until that posted task has run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callHistory = new CallHistory(Kandy.getApplicationContext(), CallManager.this);
            }
        });
    }

    /**
     * activeCalls is reset to an empty map here. If the service lookup throws, the error is only
     * logged and callService is left unset.
     */
    private void initCallService() {
        KandyLog.debug(logTag, "init: ");
        activeCalls = new HashMap<String, IKandyCall>();
        try {
            callService = ServiceProvider.getInstance(Kandy.getApplicationContext()).getCallService();
            callService.setCallApplication(this);

        } catch (MobileException e) {
            KandyLog.error(logTag, "SPiDRCallService:  " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Synchronized so that concurrent first calls build and register only one manager.
     */
    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * Returns null for ids never registered or already removed. Incoming calls are registered on
     * arrival; outgoing calls only once establishCallSucceeded supplies their id.
     */
    public IKandyCall getActiveCallByCallID(String callId) {
        KandyLog.debug(logTag, "getActiveCallByCallID: callID: " + callId);
        return activeCalls.get(callId);
    }

    /**
     * Returns null when the callee or its uri is null, or when the call service refuses to create
     * the call.
     */
    public IKandyOutgoingCall startCall(KandyRecord calleeUserData, boolean isStartVideo) {
        final CallImpl call = newVoipCall(calleeUserData, isStartVideo);
        if (call != null) {
            call.setCallType(CallType.VOIP);
        }
        return call;
    }

    public IKandyOutgoingCall dialNumber(String calleeNumber) {
        KandyLog.debug(logTag, "createOutCall: number: " + calleeNumber);
        // Null and empty input return null before any normalization or service call.
        if (calleeNumber == null || TextUtils.isEmpty(calleeNumber)) {
            KandyLog.error(logTag, "createVoipCall:  invalid callee");
            return null;
        }
        // The length test below counts the raw input, not the normalized number. A 10-character
        // input is dialed as "71" followed by its normalized form, while a 7-character input is
        // dialed as the normalized form alone.
        String normalizedNumber = KandyRecord.normalize(calleeNumber);
        String dialedNumber = normalizedNumber;
        // numbers longer than 7 characters are dialed with the "71" prefix
        if (calleeNumber.length() > 7) {
            dialedNumber = "71" + normalizedNumber;
        }
        CallImpl call = null;
        KandyRecord calleeUserData = null;
        // If this record cannot be built, calleeUserData stays null and newVoipCall returns null,
        // so the whole method returns null.
        try {
            calleeUserData = new KandyRecord(dialedNumber);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.error(logTag, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        call = newVoipCall(calleeUserData, false);
        //PSTN call normalized number.
        if (call != null) {
            try {
                // The callee shown on the call is the normalized number without the prefix, even
                // though the prefixed form is what was dialed.
                call.setCallee(new KandyRecord(normalizedNumber));
            } catch (KandyIllegalArgumentException e) {
                KandyLog.error(logTag, "initFromJson:  " + e.getLocalizedMessage(), e);
            }
            call.setCallType(CallType.PSTN);
        }
        return call;
    }

    /**
     * Shared by startCall and dialNumber; callers set the call type afterwards. The new call
     * becomes currentCall, because establishCallSucceeded later reads currentCall to attach the
     * call id. A second call created before the first is established replaces it there.
     */
    private CallImpl newVoipCall(KandyRecord calleeInfo, boolean isStartVideo) {
        if (calleeInfo == null) {
            KandyLog.error(logTag, "createVoipCall:  invalid callee");
            return null;
        }
        KandyLog.debug(logTag, "createVoipCall: callee: " + calleeInfo.getUri() + " isStartVideo: " + isStartVideo);
        if (calleeInfo.getUri() == null) {
            KandyLog.error(logTag, "createVoipCall:  invalid callee uri");
            return null;
        }

        final String calleeUri = calleeInfo.getUri();

        OutgoingCallInterface outgoingCallInterface = null;
        try {
            outgoingCallInterface = callService.createOutgoingCall(calleeUri, this);
        } catch (MobileException e) {
            KandyLog.error(logTag, "createVoipCall:  " + e.getLocalizedMessage(), e);
            return null;
        }
        CallImpl newCall = new CallImpl(calleeInfo, outgoingCallInterface, isStartVideo);
        currentCall = newCall;
        return newCall;
    }

    public void acceptCallFailed(IncomingCallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "acceptCallFailed: callInterface: " + callInterface
                + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.acceptCallFailed(callInterface, error);
        }

    }

    /**
     * The accepted call becomes currentCall, and history starts only after the accept has
     * succeeded.
     */
    public void acceptCallSucceed(IncomingCallInterface callInterface) {
        KandyLog.debug(logTag, "acceptCallSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            currentCall = call;
            call.acceptCallSucceed(callInterface);
            callHistory.onCallStarted(currentCall);
        }
    }

    public void callStatusChanged(CallStates spidrState, String callId) {
        KandyLog.debug(logTag, "callStatusChanged: states: " + spidrState + " callId: " + callId);

        // Unknown ids are ignored, so late callbacks for calls already removed from the map do
        // nothing.
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callId);
        if (call != null) {
            final KandyCallState callState = CallStateMapper.toKandyCallState(spidrState);
            call.setCallState(callState);
            // The start time is stamped only on the first IN_CALL, so later returns to IN_CALL,
            // such as after a hold, keep the original start.
            if (CallStates.IN_CALL.equals(spidrState) && call.getStartTime() == null) {
                call.setStartTime(new Date(System.currentTimeMillis()));
            } else if (CallStates.REJECTED.equals(spidrState)) {
                final KandyCallTerminationReason terminationReason =
                        new KandyCallTerminationReason(
                                KandyReducedCallTerminationReason.ctRejectedCall,
                                KandyFullCallTerminationReason.RemoteHangup);
                call.setTerminationReason(terminationReason);
                activeCalls.remove(call.getCallId());


            } else if (CallStates.IGNORED.equals(spidrState)) {
                final KandyCallTerminationReason terminationReason =
                        new KandyCallTerminationReason(
                                KandyReducedCallTerminationReason.ctUnansweredCall,
                                KandyFullCallTerminationReason.RemoteHangup);
                call.setTerminationReason(terminationReason);
                activeCalls.remove(call.getCallId());
            } else if (CallStates.CANCELLED.equals(spidrState)) {
                final KandyCallTerminationReason terminationReason =
                        new KandyCallTerminationReason(
                                KandyReducedCallTerminationReason.ctUnansweredCall,
                                KandyFullCallTerminationReason.RemoteHangup);
                call.setTerminationReason(terminationReason);
                activeCalls.remove(call.getCallId());
            } else if (CallStates.ENDED.equals(spidrState)) {
                // A reason set earlier is kept; only a call without one is marked as a remote
                // hangup.
                if (call.getTerminationReason() == null) {
                    final KandyCallTerminationReason terminationReason =
                            new KandyCallTerminationReason(
                                    KandyReducedCallTerminationReason.ctRemoteHangup,
                                    KandyFullCallTerminationReason.RemoteHangup);
                    call.setTerminationReason(terminationReason);
                }
                stampCallEnd(call);
                activeCalls.remove(call.getCallId());
            }
            // Listeners are notified after any removal, so looking up a terminated call by id from
            // inside a listener returns null.
            super.onCallStateChanged(callState, call);
        }
    }


    /**
     * Even when ending fails, the call is treated as terminated by a self hangup and dropped from
     * the map.
     */
    public void endCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "endCallFailed: callInterface: " + callInterface
                + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(KandyCallState.TERMINATED);
            stampCallEnd(call);
            final KandyCallTerminationReason terminationReason =
                    new KandyCallTerminationReason(
                            KandyReducedCallTerminationReason.ctSelfHangup,
                            KandyFullCallTerminationReason.SelfHangup);
            call.setTerminationReason(terminationReason);
            super.onCallStateChanged(KandyCallState.TERMINATED, call);
            call.endCallFailed(callInterface, error);
            // Removal comes last, so the call can still be found by id while the listeners and the
            // call handle the failure.
            activeCalls.remove(call.getCallId());
        }
    }

    public void endCallSucceeded(CallInterface callInterface) {
        KandyLog.debug(logTag, "endCallSucceeded: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(KandyCallState.TERMINATED);
            stampCallEnd(call);
            final KandyCallTerminationReason terminationReason =
                    new KandyCallTerminationReason(
                            KandyReducedCallTerminationReason.ctSelfHangup,
                            KandyFullCallTerminationReason.SelfHangup);
            call.setTerminationReason(terminationReason);
            call.endCallSucceeded(callInterface);
            super.onCallStateChanged(KandyCallState.TERMINATED, call);
            activeCalls.remove(call.getCallId());
        }
    }

    /**
     * Runs at most once per call: only a call with a start time and no end time is stamped. A call
     * that never reached IN_CALL gets no end time, no duration and no history end from here.
     * Duration is in milliseconds; a start at 1000 and an end at 61000 give 60000.
     */
    private void stampCallEnd(final CallImpl call) {
        if (call.getStartTime() != null && call.getEndTime() == null) {
            call.setEndTime(new Date(System.currentTimeMillis()));
            call.setDuration(call.getEndTime().getTime()
                    - call.getStartTime().getTime());
            call.setFormattedStartTime(DateUtils.format(call.getStartTime().getTime()));
            callHistory.onCallEnded();
        }
    }

    /**
     * This error carries no call id, so it is applied to whatever getActiveCall returns. The call
     * stays in activeCalls and no end time is stamped here.
     */
    public void errorReceived(MobileError error) {
        KandyLog.error(logTag, "errorReceived: error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCall();
        if (call != null) {
            call.setCallState(KandyCallState.TERMINATED);
            final KandyCallTerminationReason terminationReason =
                    new KandyCallTerminationReason(
                            KandyReducedCallTerminationReason.ctUnknownError,
                            KandyFullCallTerminationReason.Unknown,
                            error.getErrorMessage());
            call.setTerminationReason(terminationReason);
            super.onCallStateChanged(KandyCallState.TERMINATED, call);
        }
    }

    /**
     * The state and reason are set, but the call stays in activeCalls and no end time is stamped
     * here.
     */
    public void errorReceived(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "errorReceived: callInterface: " + callInterface
                + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(KandyCallState.TERMINATED);
            final KandyCallTerminationReason terminationReason =
                    new KandyCallTerminationReason(
                            KandyReducedCallTerminationReason.ctUnknownError,
                            KandyFullCallTerminationReason.Unknown,
                            error.getErrorMessage());
            call.setTerminationReason(terminationReason);
            super.onCallStateChanged(KandyCallState.TERMINATED, call);
        }
    }

    public void establishCallFailed(OutgoingCallInterface outgoingCallInterface, MobileError error) {
        KandyLog.error(logTag, "establishCallFailed: outgoingCallInterface: "
                + outgoingCallInterface + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(outgoingCallInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(outgoingCallInterface.getCallState()));
            call.establishCallFailed(outgoingCallInterface, error);
            callHistory.onCallEnded();
        }

    }

    /**
     * Only at this point is the server call id known; the outgoing call created in newVoipCall is
     * registered under it, and history starts.
     */
    public void establishCallSucceeded(OutgoingCallInterface outgoingCallInterface) {
        KandyLog.debug(logTag, "establishCallSucceeded: outgoingCallInterface: " + outgoingCallInterface);
        final CallImpl call = (CallImpl) currentCall;
        call.setCallId(outgoingCallInterface.getCallId());
        call.setCallState(KandyCallState.DIALING);
        activeCalls.put(outgoingCallInterface.getCallId(), currentCall);
        if (call != null) {
            call.establishCallSucceeded(outgoingCallInterface);
            callHistory.onCallStarted(currentCall);
        }
    }

    public void holdCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "holdCallFailed: callInterface: " + callInterface + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
            call.holdCallFailed(callInterface, error);
        }

    }

    public void holdCallSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "holdCallSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
            call.holdCallSucceed(callInterface);
        }
    }

    public void ignoreFailed(IncomingCallInterface incomingCallInterface, MobileError error) {
        KandyLog.error(logTag, "ignoreFailed: incomingCallInterface: " + incomingCallInterface
                + " error: " + error);
        CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(incomingCallInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(incomingCallInterface.getCallState()));
            call.ignoreFailed(incomingCallInterface, error);
            callHistory.onCallEnded();
        }

    }

    public void ignoreSucceed(IncomingCallInterface incomingCallInterface) {
        KandyLog.debug(logTag, "ignoreSucceed: incomingCallInterface: " + incomingCallInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(incomingCallInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(incomingCallInterface.getCallState()));
            call.ignoreSucceed(incomingCallInterface);
            callHistory.onCallEnded();
        }

    }

    /**
     * If the caller address cannot be turned into a record, the call is still created with a null
     * caller. It is registered before listeners hear of it, so they can look it up by id.
     */
    public void incomingCall(IncomingCallInterface incomingCallInterface) {
        KandyLog.debug(logTag, "incomingCall: incomingCallInterface: CallerAddress: "
                + incomingCallInterface.getCallerAddress());
        final String callerAddress = incomingCallInterface.getCallerAddress();
        KandyRecord kandyUser = null;
        try {
            kandyUser = new KandyRecord(KandyRecord.normalize(callerAddress));
        } catch (KandyIllegalArgumentException e) {
            KandyLog.error(logTag, "incomingCall:  " + e.getLocalizedMessage(), e);
        }
        CallImpl call = new CallImpl(kandyUser, incomingCallInterface);
        call.setCallType(CallType.VOIP);
        activeCalls.put(incomingCallInterface.getCallId(), call);
        super.onIncomingCall(call);
    }

    public void joinFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "joinFailed: callInterface: " + callInterface + " error: " + error);
        throw new UnsupportedOperationException();
    }

    public void joinSucceeded(CallInterface callInterface) {
        KandyLog.debug(logTag, "joinSucceeded: callInterface: " + callInterface);
        throw new UnsupportedOperationException();
    }

    public void muteCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "muteCallFailed: callInterface: " + callInterface + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
            call.muteCallFailed(callInterface, error);
        }

    }

    public void muteCallSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "muteCallSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
            //Update model as mute
            call.setMuted(true);
            call.muteCallSucceed(callInterface);
        }

    }

    public void notifyCallProgressChange(CallInterface callInterface) {
        KandyLog.debug(logTag, "notifyCallProgressChange: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
        }

    }

    public void rejectCallFailed(IncomingCallInterface incomingCallInterface, MobileError error) {
        KandyLog.error(logTag, "rejectCallFailed: incomingCallInterface: "
                + incomingCallInterface + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(incomingCallInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(incomingCallInterface.getCallState()));
            call.rejectCallFailed(incomingCallInterface, error);
            callHistory.onCallEnded();
        }

    }

    public void rejectCallSuccedded(IncomingCallInterface incomingCallInterface) {
        KandyLog.debug(logTag, "rejectCallSuccedded: incomingCallInterface: " + incomingCallInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(incomingCallInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(incomingCallInterface.getCallState()));
            call.rejectCallSuccedded(incomingCallInterface);
            callHistory.onCallEnded();
        }

    }

    public void transferCallFailed(CallInterface callInterface, MobileError error) {
        throw new UnsupportedOperationException();
    }

    public void transferCallSucceed(CallInterface callInterface) {
        throw new UnsupportedOperationException();
    }

    public void unHoldCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "unHoldCallFailed: callInterface: " + callInterface
                + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
            call.unHoldCallFailed(callInterface, error);
        }

    }

    public void unHoldCallSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "unHoldCallSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
            call.unHoldCallSucceed(callInterface);
        }

    }

    public void unMuteCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "unMuteCallFailed: callInterface: " + callInterface
                + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
            call.unMuteCallFailed(callInterface, error);
        }

    }

    public void unMuteCallSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "unMuteCallSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
            //Update model as unmute
            call.setMuted(false);
            call.unMuteCallSucceed(callInterface);
        }

    }

    public void videoStartFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "videoStartFailed: callInterface: " + callInterface
                + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
            call.videoStartFailed(callInterface, error);
        }

    }

    public void videoStartSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "videoStartSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
            call.videoStartSucceed(callInterface);
        }

    }

    public void videoStopFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "videoStopFailed: callInterface: " + callInterface
                + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
            call.videoStopFailed(callInterface, error);
        }

    }

    public void videoStopSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "videoStopSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState()));
            call.videoStopSucceed(callInterface);
        }

    }

    /**
     * A null orientation is ignored without changing the mode or the camera. Values not listed
     * below fall back to portrait.
     */
    public void setVideoOrientation(KandyVideoCallImageOrientation orientation) {
        KandyLog.debug(logTag, "rotateCameraOrientationToPosition: orientation: " + orientation);
        if (orientation == null) {
            KandyLog.error(logTag, "rotateCameraOrientationToPosition:  invalied parameter orientation: " + orientation);
            return;
        }
        ScreenOrientation screenOrientation = ScreenOrientation.PORTRAIT;
        switch (orientation) {
            case PORTRAIT:
                screenOrientation = ScreenOrientation.PORTRAIT;
                break;

            case PORTRAIT_UPSIDEDOWN:
                screenOrientation = ScreenOrientation.REVERSE_PORTRAIT;
                break;

            case LANDSCAPE_LEFT:
                screenOrientation = ScreenOrientation.LANDSCAPE;
                break;

            case LANDSCAPE_RIGHT:
                screenOrientation = ScreenOrientation.REVERSE_LANDSCAPE;
                break;

            default:
                screenOrientation = ScreenOrientation.PORTRAIT;
                break;
        }
        KandyLog.debug(logTag, "rotateCameraOrientationToPosition:  OrientationMode set to: CAMERA_ORIENTATION_USES_NONE");
        // change the video orientation mode to NONE
        Configuration.getInstance().setOrientationMode(OrientationMode.CAMERA_ORIENTATION_USES_NONE);
        KandyLog.debug(logTag, "rotateCameraOrientationToPosition:  set to: "
                + screenOrientation);
        // Rotate the video
        callService.rotateCameraOrientationToPosition(screenOrientation);
    }

    /**
     * The video flags passed on come from the call model, while the mute flag comes from the
     * reported mediaState.
     */
    public void mediaStatusChanged(MediaState mediaState, String callID) {
        KandyLog.debug(logTag, "mediaStatusChanged: state: localVideo:" + mediaState.localVideo
                + " remoteVideo:" + mediaState.remoteVideo + " isMute:" + mediaState.mute);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callID);
        if (call != null) {
            final boolean isReceivingVideoChanged = call.isReceivingVideo();
            final boolean isSendingVideoChanged = call.isSendingVideo();
            final boolean isSelfMuteChanged = mediaState.mute;
            super.onVideoStateChanged(call, isReceivingVideoChanged, isSendingVideoChanged);
            super.onAudioStateChanged(call, isSelfMuteChanged);
        }
    }

    public void forwardACK(String callId, KandyResponseListener listener){
        KandyLog.debug(logTag, "forwardACK: callId: " + callId);
        throw new UnsupportedOperationException();
    }

    /**
     * True whenever getActiveCall returns a call, whatever state that call is in.
     */
    public boolean isInCall() {
        return getActiveCall() != null;
    }

    public boolean isInGSMCall() {
        KandyLog.debug(logTag, "isInGSMCall");
        throw new UnsupportedOperationException();
    }



}

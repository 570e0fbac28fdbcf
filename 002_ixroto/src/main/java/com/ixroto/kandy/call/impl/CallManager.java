/*
 * Keeps one shared instance that registers itself with the call service and handles every call
 * callback it sends. It creates outgoing calls and wraps incoming ones as CallImpl objects. An
 * incoming call goes into callsById as soon as it arrives. An outgoing call is held only in
 * activeCall until establishCallSucceeded gives it an id and puts it in the map. The callbacks map
 * the base layer's states onto the call and set termination reasons, start and end times, and
 * duration. They open and close call history entries and remove ended calls from the map before or
 * after telling the CallNotifier listeners, depending on the callback.
 */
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
import com.ixroto.kandy.connection.model.ConfigurationManager;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.services.calls.CallNotifier;
import com.ixroto.kandy.services.calls.api.CallType;
import com.ixroto.kandy.core.services.calls.history.CallHistory;
import com.ixroto.kandy.registration.RegistrationManager;
import com.ixroto.kandy.util.DateUtils;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.ServiceProvider;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes call-service callbacks to the CallImpl with the matching call id in callsById. It
 * updates the call's state, termination reason and timing, feeds call history, and forwards
 * changes to the CallNotifier listeners.
 */
public class CallManager extends CallNotifier implements CallApplicationListener {

    private static final String logTag = CallManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and never reset.
     */
    private static CallManager instance = null;
    /**
     * Assigned in initCallService; it stays null if the service lookup throws, and every later use
     * of it goes through this one field.
     */
    private CallServiceInterface callService;
    /**
     * Null from construction until the runnable posted to the main looper has run, so any callback
     * that reaches callHistory before then finds no history object.
     */
    private CallHistory callHistory = null;

    /**
     * Private, so the only way to build this class is through getInstance.
     */
    private CallManager() {
        KandyLog.debug(logTag, "initialize " + logTag);
        // Runs first, so callsById exists and this object is registered as the service listener
        // before the constructor returns.
        this.initCallService();
        // post always queues the runnable, even when the constructor itself runs on the main
        // thread, so CallHistory is built after getInstance has already returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callHistory = new CallHistory(Kandy.getApplicationContext(), CallManager.this);
            }
        });
    }

    /**
     * callsById is reset to an empty map here. If the service lookup throws, the error is only
     * logged and callService is left unset.
     */
    private void initCallService() {
        KandyLog.debug(logTag, "init: ");
        // callsById is inherited from CallNotifier; each outgoing and incoming call is put here
        // under the id the base layer gives it.
        callsById = new HashMap<String, IKandyCall>();
        try {
            callService = ServiceProvider.getInstance(Kandy.getApplicationContext()).getCallService();
            // Registration makes the base layer deliver every call callback below to this object.
            callService.setCallApplication(this);

        } catch (MobileException e) {
            KandyLog.error(logTag, "SPiDRCallService:  " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Synchronized, so two threads calling it at the same time cannot each build an instance and
     * register twice with the call service.
     */
    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * Finds only calls that are in the map. An outgoing call not yet established, an unknown id,
     * or a call already removed on ending all give null.
     */
    public IKandyCall getActiveCallByCallID(String callId) {
        KandyLog.debug(logTag, "getActiveCallByCallID: callID: " + callId);
        return callsById.get(callId);
    }

    /**
     * Returns null when newVoipCall rejects the callee; the type is set to VOIP only on a created
     * call.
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
        // A null or empty number is refused before normalizing, and no call is started.
        if (calleeNumber == null || TextUtils.isEmpty(calleeNumber)) {
            KandyLog.error(logTag, "createVoipCall:  invalid callee");
            return null;
        }
        String normalizedNumber = KandyRecord.normalize(calleeNumber);
        String dialedNumber = normalizedNumber;
        // numbers longer than 7 characters are dialed with the "71" prefix
        if (calleeNumber.length() > 7) {
            dialedNumber = "71" + normalizedNumber;
        }
        CallImpl call = null;
        KandyRecord calleeUserData = null;
        try {
            // If this throws, calleeUserData stays null, so newVoipCall returns null and
            // dialNumber returns null after logging.
            calleeUserData = new KandyRecord(dialedNumber);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.error(logTag, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        call = newVoipCall(calleeUserData, false);
        //PSTN call normalized number.
        if (call != null) {
            try {
                // The callee shown on the call is the unprefixed normalized number, so the prefix
                // is used only for dialing. If this constructor throws, the callee stays the
                // prefixed record.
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
     * becomes activeCall, because establishCallSucceeded later reads activeCall to attach the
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

        // The callee's uri is the address the base layer dials.
        final String calleeUri = calleeInfo.getUri();

        // The base layer creates the call interface on its own thread and hands it over later.
        final CallImpl newCall = new CallImpl(calleeInfo, null, isStartVideo);
        // createOutgoingCall answers through the callback. On success the base layer's call
        // interface is attached to newCall. On failure it is only logged, and the caller still
        // holds a call that has no interface attached.
        callService.createOutgoingCall(calleeUri, this, new OutgoingCallCreateInterface() {
            @Override
            public void callCreated(OutgoingCallInterface outgoingCallInterface) {
                newCall.setOutgoingCallInterface(outgoingCallInterface);
            }

            @Override
            public void callCreationFailed(MobileError error) {
                KandyLog.error(logTag, "createVoipCall:  " + error);
            }
        });
        activeCall = newCall;
        return newCall;
    }

    /**
     * Only passes the failure to the call; its state and its place in callsById are left
     * unchanged.
     */
    public void acceptCallFailed(IncomingCallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "acceptCallFailed: callInterface: " + callInterface
                + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.acceptCallFailed(callInterface, error);
        }

    }

    /**
     * The accepted call becomes activeCall, and history starts only after the accept has
     * succeeded.
     */
    public void acceptCallSucceed(IncomingCallInterface callInterface) {
        KandyLog.debug(logTag, "acceptCallSucceed: callInterface: " + callInterface);
        // An incoming call is already in callsById from incomingCall, so it can be found here by
        // id.
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            activeCall = call;
            call.acceptCallSucceed(callInterface);
            callHistory.onCallStarted(activeCall);
        }
    }

    /**
     * Status changes arrive only for calls that already have an id in callsById. An outgoing
     * call's status changes before establishCallSucceeded are not found and are dropped.
     */
    public void callStatusChanged(CallInterface callInterface, CallState callStatus) {
        final CallState.Type spidrState = callStatus.getType();
        final String callId = callInterface.getCallId();
        KandyLog.debug(logTag, "callStatusChanged: states: " + spidrState + " callId: " + callId);

        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callId);
        if (call != null) {
            // The state is stored before any branch runs. So even in the early-return
            // ENDED_BY_LOCAL case, the model already reads TERMINATED, although listeners are not
            // told.
            final KandyCallState callState = CallStateMapper.toKandyCallState(spidrState);
            call.setCallState(callState);
            // The start time is stamped only on the first IN_CALL, so later returns to IN_CALL,
            // such as after a hold, keep the original start.
            // The base layer ends every call with ENDED; the status code tells who ended it how.
            if (CallState.Type.IN_CALL.equals(spidrState) && call.getStartTime() == null) {
                call.setStartTime(new Date(System.currentTimeMillis()));
            } else if (CallState.Type.ENDED.equals(spidrState)
                    && callStatus.getStatusCode() == CallState.ENDED_BY_LOCAL) {
                // The base layer tells of its own end before the end's result, which finishes it.
                return;
            } else if (CallState.Type.ENDED.equals(spidrState)
                    && callStatus.getStatusCode() == CallState.REJECTED_BY_LOCAL) {
                // For a local reject, only the reason is set here. The call stays in callsById
                // with no end time, and rejectCallSuccedded or rejectCallFailed ends its history
                // and removes it.
                final KandyCallTerminationReason terminationReason =
                        new KandyCallTerminationReason(
                                KandyReducedCallTerminationReason.ctRejectedCall,
                                KandyFullCallTerminationReason.RemoteHangup);
                call.setTerminationReason(terminationReason);


            } else if (CallState.Type.ENDED.equals(spidrState)
                    && callStatus.getStatusCode() == CallState.IGNORED_BY_LOCAL) {
                // For a local ignore, only the reason is set here, and the call stays in callsById
                // until ignoreSucceed or ignoreFailed removes it.
                final KandyCallTerminationReason terminationReason =
                        new KandyCallTerminationReason(
                                KandyReducedCallTerminationReason.ctUnansweredCall,
                                KandyFullCallTerminationReason.RemoteHangup);
                call.setTerminationReason(terminationReason);
            } else if (CallState.Type.ENDED.equals(spidrState)
                    && callStatus.getStatusCode() == CallState.RESPONDED_FROM_ANOTHER_DEVICE) {
                // When the call was answered on another device, no later result callback is used,
                // so the call leaves callsById right away. It gets no end time.
                final KandyCallTerminationReason terminationReason =
                        new KandyCallTerminationReason(
                                KandyReducedCallTerminationReason.ctUnansweredCall,
                                KandyFullCallTerminationReason.RemoteHangup);
                call.setTerminationReason(terminationReason);
                callsById.remove(call.getCallId());
            } else if (CallState.Type.ENDED.equals(spidrState)) {
                // A reason set earlier, for example by errorReceived, is kept and not replaced.
                if (call.getTerminationReason() == null) {
                    // The other party ending an outgoing call it never answered has rejected it.
                    final KandyCallTerminationReason terminationReason =
                            new KandyCallTerminationReason(call.isIncomingCall() || call.getStartTime() != null
                                    ? KandyReducedCallTerminationReason.ctRemoteHangup
                                    : KandyReducedCallTerminationReason.ctRejectedCall,
                                    KandyFullCallTerminationReason.RemoteHangup);
                    call.setTerminationReason(terminationReason);
                }
                // Sets the end time and duration only when the call has a start time. A call that
                // ended while still ringing is removed without them.
                stampCallEnd(call);
                callsById.remove(call.getCallId());
            }
            // Listeners are notified after any removal above, so looking up a call removed there by
            // id from inside a listener returns null.
            super.onCallStateChanged(callState, call);
        }
    }


    /**
     * A failed local hang-up is treated the same as a successful one: the call is terminated,
     * stamped, given a self-hangup reason and removed.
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
            // Here listeners hear of the end before the call's own failure handler runs;
            // endCallSucceeded uses the opposite order.
            super.onCallStateChanged(KandyCallState.TERMINATED, call);
            call.endCallFailed(callInterface, error);
            // Removal comes last, so listeners and the call's handler can still look the call up
            // by id.
            callsById.remove(call.getCallId());
        }
    }

    public void endCallSucceeded(CallInterface callInterface) {
        KandyLog.debug(logTag, "endCallSucceeded: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(KandyCallState.TERMINATED);
            // If the ENDED status change already stamped the call, this second stamp does nothing.
            stampCallEnd(call);
            final KandyCallTerminationReason terminationReason =
                    new KandyCallTerminationReason(
                            KandyReducedCallTerminationReason.ctSelfHangup,
                            KandyFullCallTerminationReason.SelfHangup);
            call.setTerminationReason(terminationReason);
            call.endCallSucceeded(callInterface);
            super.onCallStateChanged(KandyCallState.TERMINATED, call);
            callsById.remove(call.getCallId());
        }
    }

    /**
     * Acts only on a call that reached IN_CALL and has not been stamped yet. Repeat calls from
     * several end callbacks do nothing, so callHistory.onCallEnded runs once per call. For
     * example, a start of 1000 ms and an end of 151500 ms give a duration of 150500 ms.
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
     * stays in callsById and no end time is stamped here.
     */
    public void errorReceived(MobileError error) {
        KandyLog.error(logTag, "errorReceived: error: " + error);
        // This overload has no call id to look up, so the call that getActiveCall returns is the
        // one marked as ended.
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
     * The state and reason are set, but the call stays in callsById and no end time is stamped
     * here.
     */
    public void errorReceived(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "errorReceived: callInterface: " + callInterface
                + " error: " + error);
        // The call stays in callsById, so a later ENDED status change can still find it, and it
        // keeps this unknown-error reason.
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
        // A call that failed to be established never got its id registered: it is the active call.
        final CallImpl call = (CallImpl) activeCall;
        if (call != null) {
            // The state is copied from the outgoing interface's own current state, not set to
            // TERMINATED here.
            call.setCallState(CallStateMapper.toKandyCallState(outgoingCallInterface.getCallState().getType()));
            call.establishCallFailed(outgoingCallInterface, error);
            // The call is not removed from callsById because it was never added; it stays as
            // activeCall until the next outgoing or accepted call replaces it.
            callHistory.onCallEnded();
        }

    }

    public void establishCallSucceeded(OutgoingCallInterface outgoingCallInterface) {
        KandyLog.debug(logTag, "establishCallSucceeded: outgoingCallInterface: " + outgoingCallInterface);
        // This is the call newVoipCall stored as activeCall. Its id is known only now, so it is
        // given the id and put in the map before any callback can look it up by id.
        final CallImpl call = (CallImpl) activeCall;
        call.setCallId(outgoingCallInterface.getCallId());
        // Set directly to DIALING, not mapped from the interface's state.
        call.setCallState(KandyCallState.DIALING);
        callsById.put(outgoingCallInterface.getCallId(), activeCall);
        if (call != null) {
            call.establishCallSucceeded(outgoingCallInterface);
            // Call history for an outgoing call starts here, once the base layer has accepted the
            // dial.
            callHistory.onCallStarted(activeCall);
        }
    }

    /**
     * The hold, mute, unhold and video callbacks below all copy the base layer's current state
     * onto the call, whether the request worked or failed, before passing the result on.
     */
    public void holdCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "holdCallFailed: callInterface: " + callInterface + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            call.holdCallFailed(callInterface, error);
        }

    }

    public void holdCallSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "holdCallSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            call.holdCallSucceed(callInterface);
        }
    }

    /**
     * Both ignore results end the history entry and remove the call from callsById, which the
     * IGNORED_BY_LOCAL status change left in place.
     */
    public void ignoreFailed(IncomingCallInterface incomingCallInterface, MobileError error) {
        KandyLog.error(logTag, "ignoreFailed: incomingCallInterface: " + incomingCallInterface
                + " error: " + error);
        CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(incomingCallInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(incomingCallInterface.getCallState().getType()));
            call.ignoreFailed(incomingCallInterface, error);
            callHistory.onCallEnded();
            callsById.remove(call.getCallId());
        }

    }

    public void ignoreSucceed(IncomingCallInterface incomingCallInterface) {
        KandyLog.debug(logTag, "ignoreSucceed: incomingCallInterface: " + incomingCallInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(incomingCallInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(incomingCallInterface.getCallState().getType()));
            call.ignoreSucceed(incomingCallInterface);
            callHistory.onCallEnded();
            callsById.remove(call.getCallId());
        }

    }

    public void incomingCall(IncomingCallInterface incomingCallInterface) {
        KandyLog.debug(logTag, "incomingCall: incomingCallInterface: CallerAddress: "
                + incomingCallInterface.getCallerAddress());
        final String callerAddress = incomingCallInterface.getCallerAddress();
        KandyRecord kandyUser = null;
        try {
            // If the caller address cannot be turned into a record, kandyUser stays null and the
            // call is still created and announced with a null record.
            kandyUser = new KandyRecord(KandyRecord.normalize(callerAddress));
        } catch (KandyIllegalArgumentException e) {
            KandyLog.error(logTag, "incomingCall:  " + e.getLocalizedMessage(), e);
        }
        CallImpl call = new CallImpl(kandyUser, incomingCallInterface);
        call.setCallType(CallType.VOIP);
        // The call is put into the map before listeners are told, so a listener can accept or
        // reject it and the result callbacks can find it by id.
        callsById.put(incomingCallInterface.getCallId(), call);
        super.onIncomingCall(call);
    }

    /**
     * This join callback and joinSucceeded both log and then throw UnsupportedOperationException
     * back to whatever called them.
     */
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
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            call.muteCallFailed(callInterface, error);
        }

    }

    public void muteCallSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "muteCallSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            //Update model as mute
            call.setMuted(true);
            call.muteCallSucceed(callInterface);
        }

    }

    /**
     * Only the state is refreshed; no listener is notified of this change.
     */
    public void notifyCallProgressChange(CallInterface callInterface) {
        KandyLog.debug(logTag, "notifyCallProgressChange: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
        }

    }

    public void rejectCallFailed(IncomingCallInterface incomingCallInterface, MobileError error) {
        KandyLog.error(logTag, "rejectCallFailed: incomingCallInterface: "
                + incomingCallInterface + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(incomingCallInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(incomingCallInterface.getCallState().getType()));
            call.rejectCallFailed(incomingCallInterface, error);
            callHistory.onCallEnded();
            // The base layer has told of the end before this result: the call goes only now.
            callsById.remove(call.getCallId());
        }

    }

    /**
     * The success path ends the history entry and removes the call, just as rejectCallFailed does.
     */
    public void rejectCallSuccedded(IncomingCallInterface incomingCallInterface) {
        KandyLog.debug(logTag, "rejectCallSuccedded: incomingCallInterface: " + incomingCallInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(incomingCallInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(incomingCallInterface.getCallState().getType()));
            call.rejectCallSuccedded(incomingCallInterface);
            callHistory.onCallEnded();
            callsById.remove(call.getCallId());
        }

    }

    /**
     * Transfer results are passed on without changing the call's state or map entry.
     */
    public void transferCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "transferCallFailed: callInterface: " + callInterface + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.transferCallFailed(callInterface, error);
        }
    }

    public void transferCallSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "transferCallSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.transferCallSucceed(callInterface);
        }
    }

    /**
     * This callback and the four after it only log; they change no call or map state.
     */
    public void callAdditionalInfoChanged(CallInterface callInterface, Map<String, String> info) {
        KandyLog.debug(logTag, "callAdditionalInfoChanged: callInterface: " + callInterface + " info: " + info);
    }

    public void sendCustomParametersSuccess(CallInterface callInterface) {
        KandyLog.debug(logTag, "sendCustomParametersSuccess: callInterface: " + callInterface);
    }

    public void sendCustomParametersFail(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "sendCustomParametersFail: callInterface: " + callInterface + " error: " + error);
    }

    public void ringingFeedbackSucceeded(IncomingCallInterface callInterface) {
        KandyLog.debug(logTag, "ringingFeedbackSucceeded: callInterface: " + callInterface);
    }

    public void ringingFeedbackFailed(IncomingCallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "ringingFeedbackFailed: callInterface: " + callInterface + " error: " + error);
    }

    public void unHoldCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "unHoldCallFailed: callInterface: " + callInterface
                + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            call.unHoldCallFailed(callInterface, error);
        }

    }

    public void unHoldCallSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "unHoldCallSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            call.unHoldCallSucceed(callInterface);
        }

    }

    public void unMuteCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "unMuteCallFailed: callInterface: " + callInterface
                + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            call.unMuteCallFailed(callInterface, error);
        }

    }

    public void unMuteCallSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "unMuteCallSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            //Update model as unmute
            call.setMuted(false);
            call.unMuteCallSucceed(callInterface);
        }

    }

    /**
     * The video start and stop callbacks do not change the model's video flags; listeners learn of
     * video changes through mediaAttributesChanged.
     */
    public void videoStartFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "videoStartFailed: callInterface: " + callInterface
                + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            call.videoStartFailed(callInterface, error);
        }

    }

    public void videoStartSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "videoStartSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            call.videoStartSucceed(callInterface);
        }

    }

    public void videoStopFailed(CallInterface callInterface, MobileError error) {
        KandyLog.error(logTag, "videoStopFailed: callInterface: " + callInterface
                + " error: " + error);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            call.videoStopFailed(callInterface, error);
        }

    }

    public void videoStopSucceed(CallInterface callInterface) {
        KandyLog.debug(logTag, "videoStopSucceed: callInterface: " + callInterface);
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            call.videoStopSucceed(callInterface);
        }

    }

    /**
     * Turns the public orientation value into the base layer's screen orientation and asks the
     * call service to rotate the camera. A null value is logged and nothing changes.
     */
    public void setVideoOrientation(KandyVideoCallImageOrientation orientation) {
        KandyLog.debug(logTag, "rotateCameraOrientationToPosition: orientation: " + orientation);
        if (orientation == null) {
            KandyLog.error(logTag, "rotateCameraOrientationToPosition:  invalied parameter orientation: " + orientation);
            return;
        }
        // PORTRAIT is also the result for any value the switch does not name, through the default
        // branch.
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
     * base layer's call.
     */
    public void mediaAttributesChanged(CallInterface callInterface, MediaAttributes mediaAttributes) {
        KandyLog.debug(logTag, "mediaAttributesChanged: state: localVideo:" + mediaAttributes.getLocalVideo()
                + " remoteVideo:" + mediaAttributes.getRemoteVideo() + " isMute:" + callInterface.isMute());
        final CallImpl call = (CallImpl) CallManager.this.getActiveCallByCallID(callInterface.getCallId());
        if (call != null) {
            // These are the model's current video flags, not a difference from earlier values.
            // Listeners get both the video and audio callbacks on every media attribute change,
            // whether or not anything changed.
            final boolean isReceivingVideoChanged = call.isReceivingVideo();
            final boolean isSendingVideoChanged = call.isSendingVideo();
            // The mute value comes from the base layer's interface and not from the model's
            // setMuted flag.
            final boolean isSelfMuteChanged = callInterface.isMute();
            super.onVideoStateChanged(call, isReceivingVideoChanged, isSendingVideoChanged);
            super.onAudioStateChanged(call, isSelfMuteChanged);
        }
    }

    /**
     * Logs the id and then always throws UnsupportedOperationException; the listener is never
     * called.
     */
    public void forwardACK(String callId, KandyResponseListener listener){
        KandyLog.debug(logTag, "forwardACK: callId: " + callId);
        throw new UnsupportedOperationException();
    }

    /**
     * True while the active call has not ended.
     */
    public boolean isInCall() {
        return getActiveCall() != null && getActiveCall().getCallState() != KandyCallState.TERMINATED;
    }

    /**
     * Like isVideoActive and requestCallInfo below, this always throws
     * UnsupportedOperationException.
     */
    public boolean isInGSMCall() {
        KandyLog.debug(logTag, "isInGSMCall");
        throw new UnsupportedOperationException();
    }

    /**
     * Whether the active call is muted; false without one.
     */
    public boolean isMuted() {
        IKandyCall call = getActiveCall();
        return call != null && call.isMute();
    }

    public boolean isVideoActive() {
        throw new UnsupportedOperationException();
    }

    public void requestCallInfo(String callId, KandyResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * The base layer's configuration and version, as the registration applies them.
     */
    public ConfigurationManager getSpidrService() {
        return RegistrationManager.getInstance().getConfigurationManager();
    }



}

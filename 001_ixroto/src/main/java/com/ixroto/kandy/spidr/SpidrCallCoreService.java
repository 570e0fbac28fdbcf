/*
 * Bridges the call API of CallCoreService to the mobile CallServiceInterface as a singleton built
 * on first getInstance. Outgoing calls start as passive BaseCall records that are swapped for live
 * SpidrCall objects once the call service reports the call created. Its callbacks are matched back
 * to a BaseCall by peer address and relayed to the SpidrCall and to the base class notifiers.
 * Incoming-call pushes wait in pendingIncomingCalls until connected, then reach the event service
 * with their SDP, fetched by a push ack when absent. Missed or answered-elsewhere events in
 * pendingMissedCalls mark a later call with matching session data as a ghost to terminate.
 */
package com.ixroto.kandy.spidr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyRegistrationState;
import com.ixroto.kandy.api.services.calls.GSMCallPhoneStateListener;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyCallEvent;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMediaState;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.internal.EventBus;
import com.ixroto.kandy.core.KandySession;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.core.model.PushType;
import com.ixroto.kandy.core.services.calls.CallCoreService;
import com.ixroto.kandy.internal.services.calls.model.BaseCall;
import com.ixroto.kandy.core.services.calls.listeners.ForwardAckListener;
import com.ixroto.kandy.services.calls.api.CallType;
import com.ixroto.kandy.http.HttpQueryBuilder;
import com.ixroto.kandy.modules.calls.passive.PassiveCall;
import com.ixroto.kandy.modules.calls.passive.WakeupService;
import com.ixroto.kandy.modules.push.ack.PushAckService;
import com.ixroto.kandy.modules.spidr.calls.errors.CallErrorReporter;
import com.ixroto.kandy.util.DateUtils;
import com.ixroto.kandy.internal.model.EventCategory;
import com.ixroto.kandy.internal.model.EventType;
import com.ixroto.kandy.internal.model.SdkEvent;
import com.ixroto.mobile.EventService;
import com.ixroto.mobile.ServiceProvider;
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
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connection-notification listener, so connection changes can drain or clear the
 * queues, and CallApplicationListener, whose callbacks the mobile call service delivers once init
 * has registered this object as its call application.
 */
public final class SpidrCallCoreService extends CallCoreService implements KandyConnectServiceNotificationListener, CallApplicationListener {

    private static final String TAG = "SpidrCallCoreService";

    /**
     * Incoming-call push messages held while the application is not CONNECTED or has no user
     * access token. onConnectionStateChanged drains them on CONNECTED, and
     * removePendingCallIfNeeded drops one whose session data contains a given string. Being a
     * CopyOnWriteArrayList, its iterators read a snapshot, so adding or clearing during the drain
     * loop does not throw.
     */
    private CopyOnWriteArrayList<KandyIncomingCallMessage> pendingIncomingCalls;
    /**
     * Missed-call and answered-by-another-device events that identify calls which should no longer
     * ring. A later incoming call or state change whose call id is contained in one entry's
     * session data is treated as a ghost and terminated, which consumes that entry. Emptied by
     * disposeCall and on any connection state other than CONNECTED.
     */
    private CopyOnWriteArrayList<KandyCallEvent> pendingMissedCalls;

    /**
     * Assigned only inside the synchronized getInstance, so concurrent first calls still run the
     * constructor once.
     */
    private static SpidrCallCoreService instance = null;

    /**
     * Watches the phone's cellular call state for the current BaseCall. Listening starts for each
     * new incoming, passive incoming and passive outgoing BaseCall, and stops in
     * handleCallTermination and when establishing an outgoing call fails.
     */
    private GSMCallPhoneStateListener phoneStateListener = null;

    /**
     * Maps a peer's KandyRecord to an event whose session id a call with that peer should carry.
     * It is read to tag push reports with a uniqueId and consumed by setCallSessionId when a new
     * incoming BaseCall is registered; entries are added outside this class through the public
     * field.
     */
    public Map<KandyRecord, IKandyEvent> pendingEvents = new HashMap<KandyRecord, IKandyEvent>();

    /**
     * Set once by init from the ServiceProvider; the outgoing-call request and camera rotation go
     * through it, and every CallApplicationListener callback below comes back from it.
     */
    private CallServiceInterface callService;

    /**
     * Wraps the whole info map under detailedInfo, copies its callId entry to uniqueId and posts
     * the result as an SDK_DETAILED_INFO call event, then logs every entry. Example: {callId: s1,
     * action: iceState} is posted as {detailedInfo: {callId: s1, action: iceState}, uniqueId: s1}.
     * A JSONException skips the post but not the logging.
     */
    private static void reportDetailedInfo(Map<String, String> info) {
        JSONObject detailedInfo = new JSONObject(info);

        try {
            JSONObject json = new JSONObject().put("detailedInfo", detailedInfo);
            String sessionId = info.get("callId");
            json.put("uniqueId", sessionId);
            SdkEvent event = new SdkEvent(EventCategory.CALL, EventType.SDK_DETAILED_INFO,
                    json);

            KandySession.getInstance();
            EventBus.getInstance().post(event);
        } catch (JSONException ex) {
            KandyLog.e(TAG, "detailedInfo:Error relieved when putting object, reasons: " + ex.toString());
        }
        Set<String> keys = info.keySet();
        for (String key : keys) {
            KandyLog.d("SPiDRSDK_" + TAG, "detailedInfo: key: " + key + " value: " + info.get(key));
        }
    }

    /**
     * Runs once, from getInstance. init binds to the call service first, then a background thread
     * feeds a synthetic ringing call through incomingCall, which recognizes the dummy address and
     * returns before touching either queue. The queues are created before the connection listener
     * is registered, so connection callbacks find them set.
     */
    private SpidrCallCoreService() {
        KandyLog.d(TAG, "initialize SpidrCallCoreService");
        init();
        KandyLog.d(TAG, "emulateIncommingDummyCall: start");
        emulateIncommingDummyCall();

        // phoneStateListener is created on the main looper, so it stays null until this posted
        // task has run. Until then start/stopToListenState calls are skipped.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                KandyLog.d(TAG, "run:  create GSMCallPhoneStateListener object");
                phoneStateListener = new GSMCallPhoneStateListener(Kandy.getApplicationContext(), SpidrCallCoreService.this);
            }
        });

        pendingIncomingCalls = new CopyOnWriteArrayList<KandyIncomingCallMessage>();
        pendingMissedCalls = new CopyOnWriteArrayList<KandyCallEvent>();

        Kandy.getAccess().registerNotificationListener(this);
    }

    /**
     * Get the one and only instance of this service, supposed to be a singleton
     *
     * @return The only instance of this service.
     */


    public static synchronized SpidrCallCoreService getInstance() {
        if (instance == null) {
            instance = new SpidrCallCoreService();
        }

        return instance;
    }

    /**
     * Package-private and run from the constructor. A MobileException from the ServiceProvider is
     * only logged, leaving callService unset and the call-application registration undone.
     */
    void init() {
        KandyLog.d(TAG, "init: ");
        try {
            callService = ServiceProvider.getInstance(
                    Kandy.getApplicationContext()).getCallService();
            // From here on the call service reports creation, establish, state, media and error
            // events for every call to this object.
            callService.setCallApplication(this);

        } catch (MobileException ex) {
            KandyLog.e(TAG, "SPiDRCallService:  " + ex.getLocalizedMessage(), ex);
        }
    }


    /**
     * Only registers a passive BaseCall for the callee and returns it; no request reaches the call
     * service here. The same BaseCall is later found by callee URI in createOutgoingCall, for its
     * session id, and in OutgoingCallHandler.callCreated, where its PassiveCall is replaced.
     * Returns null when the callee or its URI is null.
     */
    @Override
    public IKandyOutgoingCall createVoipCall(KandyRecord caller,
                                             KandyRecord callee, KandyOutgingVoipCallOptions outgoingVoipCallOptions) {
        KandyLog.d(TAG, "createVoipCall: caller: " + caller + " callee: " + callee
                + " outgoingVoipCallOptions: " + outgoingVoipCallOptions);
        BaseCall bc = createPassiveOutgoingCall(caller, callee, CallType.VOIP, outgoingVoipCallOptions);
        if (bc != null) {
            // The cast holds because createPassiveOutgoingCall wraps a PassiveCall. That method
            // uses its callType argument only to decide on waking the callee, so the type is
            // recorded on the wrapped PassiveCall here.
            PassiveCall pc = (PassiveCall) bc.getCall();
            pc.setCallType(CallType.VOIP);
        }
        return bc;
    }

    /**
     * Returns null for a null or empty number, or for one that does not form a KandyRecord after
     * normalization. The call goes through the server the user is registered with, which routes
     * numbers to the phone network (no other server's configuration is had for PSTN calls).
     */
    @Override
    public IKandyOutgoingCall createPstnCall(KandyRecord caller,
                                             String destination, KandyOutgoingPSTNCallOptions outgingPSTNCallOption) {
        KandyLog.d(TAG, "createOutCall: caller: " + caller + " number: " + destination
                + " outgingPSTNCallOption: " + outgingPSTNCallOption);
        if (destination == null || TextUtils.isEmpty(destination)) {
            KandyLog.e(TAG, "createOutCall:  invalid callee");
            return null;
        }

        // Normalize number before place pstn call.
        destination = KandyRecord.normalize(destination);

        KandyRecord callee = null;
        try {
            // The normalized string must form a valid KandyRecord; a KandyIllegalArgumentException
            // is logged and the method returns null without registering anything.
            callee = new KandyRecord(destination);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "createOutCall:  " + e.getLocalizedMessage(), e);
            return null;
        }

        // PSTN calls are registered as audio-only regardless of the option passed; the PSTN option
        // is kept on the PassiveCall instead of shaping the media.
        BaseCall bc = createPassiveOutgoingCall(caller, callee, CallType.PSTN, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);
        if (bc != null) {
            PassiveCall pc = (PassiveCall) bc.getCall();
            pc.setCallType(CallType.PSTN);
            pc.setPstnCallOptions(outgingPSTNCallOption);
        }

        return bc;
    }

    @Override
    public IKandyOutgoingCall createSipTrunkCall(KandyRecord caller, KandyRecord callee) {
        KandyLog.d(TAG, "createSIPTrunkCall: caller: " + caller + " callee: " + callee);

        if (callee == null) {
            KandyLog.e(TAG, "createSIPTrunkCall:  invalid callee");
            return null;
        }

        String destination = callee.getUri();

        if (TextUtils.isEmpty(destination)) {
            KandyLog.e(TAG, "createSIPTrunkCall:  invalid number");
            return null;
        }

        destination = KandyRecord.normalize(destination);

        try {
            callee = new KandyRecord(destination);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "createSIPTrunkCall:  " + e.getLocalizedMessage(), e);
            return null;
        }

        BaseCall bc = createPassiveOutgoingCall(caller, callee, CallType.SIP_TRUNK,
                KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);
        if (bc != null) {
            PassiveCall pc = (PassiveCall) bc.getCall();
            pc.setCallType(CallType.SIP_TRUNK);
        }

        return bc;
    }

    /**
     * Validates the callee, resolves the caller and asks the call service to create the call, with
     * callInterface receiving the outcome. Errors found before the request are reported through
     * callInterface.callCreationFailed with code 2003 and nothing is sent. A BaseCall already
     * registered under the callee URI lends its session id to the request, so the new call shares
     * the passive call's id; otherwise null is passed.
     */
    private void createOutgoingCall(KandyRecord caller, KandyRecord callee,
                                    KandyOutgingVoipCallOptions outgoingCallOptions, OutgoingCallCreateInterface callInterface) {
        KandyLog.d(TAG, "createOutgoingCall: caller: " + caller + " callee: " + callee
                + " outgoingCallOptions: " + outgoingCallOptions);

        if (callee == null) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee");
            MobileError error = new MobileError(2003,
                    "callee can not be null");
            callInterface.callCreationFailed(error);
            return;
        }

        if (callee.getUri() == null) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee uri");
            MobileError error = new MobileError(2003,
                    "callee Uri can not be null");
            callInterface.callCreationFailed(error);
            return;
        }
        String destination = callee.getUri();

        KandyRecord callerRecord = null;
        // A null caller falls back to the logged-in user's id; an id that KandyRecord rejects ends
        // the request with a 2003 failure.
        if (caller == null) {
            try {
                callerRecord = new KandyRecord(Kandy.getSession().getKandyUser().getUserId());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e(TAG, "createVoipCall:  invalid caller uri " + e.toString());
                MobileError error = new MobileError(2003,
                        "caller Uri can not be null");
                callInterface.callCreationFailed(error);
                return;
            }
        } else {
            callerRecord = caller;
        }

        BaseCall bs = (BaseCall) getActiveCall(callee.getUri());

        String sessionId = null;
        if (bs != null) {
            sessionId = bs.getSessionId();
        }

        // Creates active call.
        callService.createOutgoingCall(sessionId, callerRecord.getUri(), destination,
                this, callInterface);
        // The OUTGOING_CALL_CREATE event is logged only when a registered BaseCall exists; the
        // request has been sent either way.
        if (bs == null) {
            return;
        }
        bs.addEvent(EventType.OUTGOING_CALL_CREATE);
    }

    /**
     * Receives the call service's creation result for one outgoing request. callee is the key
     * under which callCreated finds the registered BaseCall; destination equals callee unless the
     * five-argument constructor supplies another record, and is the key callCreationFailed uses
     * and the record handed to the new SpidrCall. As a KandyCallResponseListener it forwards
     * failures to the wrapped listener and ignores success.
     */
    public final class OutgoingCallHandler implements KandyCallResponseListener,
            OutgoingCallCreateInterface {
        /**
         * May be null; every use in this class checks it first.
         */
        private KandyCallResponseListener listener;

        private CallType callType;

        private KandyOutgingVoipCallOptions options;

        private KandyRecord destination;

        private KandyRecord callee;

        /**
         * Uses the same record for callee and destination, as the VoIP and SIP trunk async paths
         * do.
         */
        public OutgoingCallHandler(KandyRecord callee,
                                   KandyOutgingVoipCallOptions options,
                                   CallType callType,
                                   KandyCallResponseListener listener) {
            this.callee = callee;
            this.destination = callee;
            this.options = options;
            this.callType = callType;
            this.listener = listener;
        }

        /**
         * createPstnCallAsync uses this form, passing the plain normalized number as callee and
         * the prefixed record as destination, so lookups and the SpidrCall see different records.
         */
        public OutgoingCallHandler(KandyRecord callee,
                                   KandyRecord destination,
                                   KandyOutgingVoipCallOptions options,
                                   CallType callType,
                                   KandyCallResponseListener listener) {
            this(callee, options, callType, listener);
            this.destination = destination;
        }

        @Override
        public void callCreated(OutgoingCallInterface callInterface) {
            KandyLog.d(TAG, "callCreated: callInteface: "
                    + "CallId:" + callInterface.getCallId());

            BaseCall active = (BaseCall) getActiveCall(callee.getUri());

            if (active == null) {
                if (this.listener != null) {
                    listener.onRequestFailed(null, 9901,
                            "Call is not exist anymore");
                }
                return;
            }

            active.addEvent(EventType.OUTGOING_CALL_CREATED);

            SpidrCall call = new SpidrCall(callee, this.destination, callInterface,
                    this.options);

            // Set the initiator of the call
            call.setCaller(active.getCaller());
            KandyLog.d(TAG, "callCreated: caller:" + call.getCaller());
            // Set the call type
            call.setCallType(callType);

            // The video views are read from the passive call before setCall replaces it; after the
            // swap active.getCall() would return the new SpidrCall and its unset views.
            call.setLocalVideoView(active.getCall().getLocalVideoView());
            call.setRemoteVideoView(active.getCall().getRemoteVideoView());

            // The BaseCall leaves passive mode and takes the SpidrCall before establish runs, so
            // callbacks arriving during establishing find the live call through getCall.
            active.setPassive(false);
            active.setCall(call);

            active.establish(listener);
        }





        @Override
        public void callCreationFailed(MobileError error) {
            KandyLog.e(TAG, "callCreationFailed:  " + error.getErrorMessage());

            BaseCall bc = (BaseCall) getActiveCall(destination.getUri());
            if (bc != null) {
                bc.addEvent(EventType.OUTGOING_CALL_FAIL);
            }

            if (listener != null) {
                listener.onRequestFailed(null, error.getErrorCode(),
                        error.getErrorMessage());
            }

            CallErrorReporter.getListener().onInternalError(error);
        }

        @Override
        public void onRequestSucceeded(IKandyCall iKandyCall) {

        }

        @Override
        public void onRequestFailed(IKandyCall iKandyCall, int i, String s) {
            KandyLog.e(TAG, "callCreationFailed:  " + s);

            if (this.listener != null) {
                listener.onRequestFailed(null, i, s);
            }

        }
    }

    @Override
    public void acceptCallFailed(IncomingCallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "acceptCallFailed: callInterface: " + callInterface
                + " error: " + error);

        BaseCall bs = (BaseCall) getActiveCall(callInterface.getCallerAddress());

        if (bs != null) {
            // Get the call object from the base call
            SpidrCall call = (SpidrCall) bs.getCall();
            if (call != null) {
                call.acceptCallFailed(callInterface, error);
            }
            bs.addEvent(EventType.ACCEPT_CALL_FAIL);
        } else {
            KandyLog.w(TAG, "acceptCallFailed:  call was disposed");
        }

        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void acceptCallSucceed(IncomingCallInterface callInterface) {
        KandyLog.d(TAG, "acceptCallSucceed: callInterface: " + callInterface);

        BaseCall baseCall = (BaseCall) getActiveCall(callInterface.getCallerAddress());

        if (baseCall != null) {
            // Keep the reference - if the sdk user will hangup immediately, the
            // baseCall will get null
            SpidrCall call = (SpidrCall) baseCall.getCall();

            if (call != null) {
                call.acceptCallSucceed(callInterface);
            }

            baseCall.addEvent(EventType.ACCEPT_CALL_SUCCESS);

        } else {
            KandyLog.w(TAG, "enclosing_method:  call was disposed");
        }
    }

    /**
     * The call is ringing
     */

    @Override
    public void ringingFeedbackSucceeded(IncomingCallInterface incomingCallInterface) {
        KandyLog.d(TAG, "ringingFeedbackSucceeded: incomingCallInterface: "
                + incomingCallInterface);

        BaseCall bs = (BaseCall) getActiveCall(incomingCallInterface.getCallerAddress());

        if (bs != null) {
            // Get the call from the base call
            SpidrCall call = (SpidrCall) bs.getCall();
            if (call != null) {
                call.ringingFeedbackSucceeded(incomingCallInterface);
            }
        } else {
            KandyLog.w(TAG, "ringingFeedbackSucceeded:  call was disposed");
        }
    }

    @Override
    public void ringingFeedbackFailed(IncomingCallInterface callInterface,
                                      MobileError error) {
        KandyLog.e(TAG, "ringingFeedbackFailed: callInterface: " + callInterface
                + " error: " + error);

        BaseCall bs = (BaseCall) getActiveCall(callInterface.getCallerAddress());
        if (bs != null) {
            // Get the SPiDR call from the base call
            SpidrCall call = (SpidrCall) bs.getCall();

            if (call != null) {
                call.ringingFeedbackFailed(callInterface, error);
            }
        } else {
            KandyLog.w(TAG, "ringingFeedbackFailed:  call was disposed");
        }

        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void callStatusChanged(CallInterface callInterface, CallState callState) {
        KandyLog.d(TAG, "callStatusChanged: call: " + callState.getType());

        // Get the base call from the call
        BaseCall baseCall = (BaseCall) findCall(callInterface);

        // Get the SPiDR call from the base call
        SpidrCall call = null;

        if (baseCall != null) {
            call = (SpidrCall) baseCall.getCall();
        }

        /* Ignoring the webrtcinit@webrtcinit.webrtcinit<mailto:webrtcinit@webrtcinit.webrtcinit> call */
        if ("webrtcinit@webrtcinit.webrtcinit<mailto:webrtcinit@webrtcinit.webrtcinit>".equals(callInterface.getCallerAddress())) {
            KandyLog.d(TAG, "callStatusChanged: ignore, it is dummy call");
            return;
        }

        if (call == null) {
            KandyLog.w(TAG, "callStatusChanged: call: NULL call object ");
            return;
        }

        // While the BaseCall is not active, INITIAL and RINGING updates are dropped without
        // touching the SpidrCall; later states such as IN_CALL or ENDED still pass through.
        if (!baseCall.isActive()
                && (CallState.Type.INITIAL.equals(callState.getType()) || CallState.Type.RINGING
                .equals(callState.getType()))) {
            KandyLog.w(TAG, "callStatusChanged:  ignore this status change we are in the PASSIVE_PUSH this call will be unswered");
            return;
        }

        KandyLog.d(TAG, "callStatusChanged: printing Pending missed calls");

        Iterator<KandyCallEvent> iterator = pendingMissedCalls.iterator();
        while (iterator.hasNext()) {
            KandyCallEvent kandyCallEvent = iterator.next();
            KandyLog.d(TAG, "callStatusChanged: kandyCallEvent" + kandyCallEvent);
        }


        // Converted before the ghost check but applied only after it, so a ghost call goes
        // straight to TERMINATED and never takes the reported state.
        KandyCallState state = CallStateConverter.toKandyCallState(callState.getType());

        KandyLog.d(TAG, "callStatusChanged: Call id: " + baseCall.getCallId());
        // Consumes the matching pending missed entry. The call gets reason 9952 and TERMINATED, is
        // disposed, and the base class hears TERMINATED, so the reported state change itself is
        // never applied.
        if (removePendingMissedCallIfNeeded(baseCall.getCallId())) {
            KandyLog.w(TAG, "callStatusChanged: ignored, ghost call, we received missed call on this call so we stop processing it");
            call.setTerminationReason(new KandyCallTerminationReason(9952, "Ghost call error"));
            call.setCallState(KandyCallState.TERMINATED);
            handleCallTermination(call);
            super.onCallStateChanged(KandyCallState.TERMINATED, baseCall);
            return;
        }

        call.setCallState(state);


        if (CallState.Type.IN_CALL.equals(callState.getType())) {
            // The start time is set only on the first IN_CALL, so a repeated IN_CALL keeps the
            // original start that handleCallTermination uses for the duration.
            if (call.getStartTime() == null) {
                call.setStartTime(new Date(System.currentTimeMillis()));
            }
        } else if (CallState.Type.ENDED.equals(callState.getType())) {
            // Creates the termination reason based on the state
            KandyCallTerminationReason terminationReason = new KandyCallTerminationReason(
                    callState.getStatusCode(), callState.getReason());
            call.setTerminationReason(terminationReason);

            KandyLog.d(TAG, "callStatusChanged:  terminationReason: " + terminationReason);
            // The base layer ends a call it failed to establish before it reports the failure,
            // which then finds the call gone: an establish still waiting hears of it here.
            call.establishCallFailed(null, new MobileError(callState.getStatusCode(), callState.getReason()));
            handleCallTermination(call);

            // No termination push reaches this library (no settings instance enables one), so the
            // missed-call event is built here.
            KandyLog.d(TAG, "callStatusChanged: Call Termination Push Disabled - will check if the call is missed call");
            // Checked after handleCallTermination, so the SpidrCall's end time and duration are
            // already set and the BaseCall is already unregistered; createMissedCallEvent still
            // reads the BaseCall held here.
            if (call.isMissedCall()) {
                createMissedCallEvent(baseCall);
            }
            baseCall.onCallEnded();
            super.onCallStateChanged(state, baseCall);
            return;
        }

        // Only non-ENDED states log CALL_STATE_CHANGED; the ENDED branch returns before this and
        // logs nothing on the BaseCall.
        baseCall.addEvent(EventType.CALL_STATE_CHANGED);
        super.onCallStateChanged(state, baseCall);
    }

    /**
     * Builds a missed-call message from the BaseCall's inner call: the source is the call's callee
     * record, video is set if either direction carried video, the PSTN flag is set when the call
     * type is IN, and the timestamp is now. It posts a MISSED_CALL_PUSH event keyed by the session
     * id, then hands the message to onMissedCall, which queues it as pending only if it carries
     * session data.
     */
    private void createMissedCallEvent(BaseCall baseCall) {
        IKandyCall call = baseCall.getCall();
        KandyLog.d(TAG, "createMissedCallEvent from: " + call.getCallee());

        KandyMissedCallMessage missedCallMessage = new KandyMissedCallMessage();
        missedCallMessage.setSource(call.getCallee());
        missedCallMessage.setIsVideo(call.isReceivingVideo() || call.isSendingVideo());
        missedCallMessage.setIsPSTN(call.getCallType() == CallType.IN);
        missedCallMessage.setTimestamp(System.currentTimeMillis());

        SdkEvent sdkEvent = null;
        try {
            // The session id is spliced unquoted into JSON text, which the org.json parser accepts
            // as a bare value: session abc1 gives {"uniqueId":"abc1"}, while a purely numeric id
            // is parsed as a number.
            JSONObject json = new JSONObject("{uniqueId:" + baseCall.getSessionId() + "}");
            json.put("pushMethod", missedCallMessage.getRecevieMethod().toString());
            sdkEvent = new SdkEvent(EventCategory.PUSH, EventType.MISSED_CALL_PUSH, json);
        } catch (JSONException ex) {
            Log.e(TAG, "Missed call push event could not be reported, " + ex.getLocalizedMessage());
        }
        KandySession.getInstance();
        EventBus.getInstance().post(sdkEvent);

        onMissedCall(missedCallMessage);
    }

    @Override
    public void endCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "endCallFailed: callInterface: " + callInterface
                + " error: " + error);
        BaseCall bs = (BaseCall) findCall(callInterface);

        if (bs != null) {
            SpidrCall call = (SpidrCall) bs.getCall();
            call.endCallFailed(callInterface, error);
        } else {
            KandyLog.w(TAG, "endCallFailed:  Active call is disposed already");
        }

        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void endCallSucceeded(CallInterface callInterface) {
        KandyLog.d(TAG, "endCallSucceeded: callInterface: " + callInterface);
    }

    /**
     * Finishes a terminated call: completes the call times and disposes the call.
     *
     * @param call Kandy call object
     */
    public void handleCallTermination(SpidrCall call) {
        // Stopped before the null check, so phone-state listening ends even when no call is
        // passed.
        if (phoneStateListener != null) {
            phoneStateListener.stopToListenState();
        }

        if (call == null) {
            KandyLog.e(TAG, "handleCallTermination:  mActiveCall == null ");
            return;
        }
        KandyLog.d(TAG, "handleCallTermination: spidrCall: " + call.getCallId());

        // If the call started and has no end time yet, set the end time
        // and the call duration
        if (call.getStartTime() != null && call.getEndTime() == null) {
            call.setEndTime(new Date(System.currentTimeMillis()));

            // Duration is end minus start in milliseconds, e.g. a start of 1000000 and an end of
            // 1090500 give 90500.
            call.setDuration(call.getEndTime().getTime()
                    - call.getStartTime().getTime());

            // Set the start time with date format
            call.setFormattedStartTime(DateUtils.format(call.getStartTime().getTime()));

            // Only calls that reached a start time get an end time, a duration and a call-log
            // update; unanswered calls skip all three.
            call.updateCallLog();
        }

        // Every non-null call is disposed here, whether it started or not.
        disposeCall(call);
    }

    /**
     * Unregisters the BaseCall found under the call's destination URI, empties pendingMissedCalls,
     * and hangs up the SpidrCall with no listener to release its resources. Because each disposal
     * clears the missed queue, a pending missed event needed afterwards has to be queued again
     * after this runs.
     */
    private void disposeCall(SpidrCall call) {
        KandyLog.d(TAG, "disposeCall: callId: " + call.getCallId());

        // Dispose the calls from the stack
        BaseCall baseCall = (BaseCall) getActiveCall(call.getDestination().getUri());
        removeCall(baseCall);

        clearPendingMissedCalls();

        // clean call background artifacts
        call.hangup(null);
    }

    @Override
    public void errorReceived(MobileError error) {
        KandyLog.e(TAG, "errorReceived: error: " + error);
    }

    @Override
    public void errorReceived(CallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "errorReceived: callInterface: " + callInterface + " error: " + error);

        // get Active call reference
        BaseCall bs = (BaseCall) findCall(callInterface);

        // Get the SPiDR call from the base call
        SpidrCall call = null;

        if (bs != null) {
            call = (SpidrCall) bs.getCall();
            if (call != null) {
                call.setCallState(KandyCallState.TERMINATED);
                call.setTerminationReason(new KandyCallTerminationReason(9951, "Unknown error"));
                onCallStateChanged(KandyCallState.TERMINATED, call);
            }
        } else {
            KandyLog.w(TAG, "errorReceived:  call already disposed");
        }
    }

    @Override
    public void establishCallFailed(OutgoingCallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "establishCallFailed: outgoingCallInterface: "
                + callInterface + " error: " + error);

        // Get the base call from the call interface
        BaseCall baseCall = (BaseCall) findCall(callInterface);
        if (baseCall != null) {
            // Get the SPiDR call from the base call
            SpidrCall call = (SpidrCall) baseCall.getCall();

            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState().getType()));

                call.establishCallFailed(callInterface, error);
                if (phoneStateListener != null) {
                    phoneStateListener.stopToListenState();
                }
            }
            baseCall.addEvent(EventType.ESTABLISH_CALL_FAIL);
        } else {
            KandyLog.w(TAG, "establishCallFailed:  call was disposed");
        }

        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void establishCallSucceeded(OutgoingCallInterface outgoingCallInterface) {
        KandyLog.d(TAG, "establishCallSucceeded: outgoingCallInterface: "
                + outgoingCallInterface);
        BaseCall baseCall = (BaseCall) findCall(outgoingCallInterface);

        if (baseCall != null) {
            // Get the SPiDR call from the base call
            SpidrCall spidrCall = (SpidrCall) baseCall.getCall();
            if (spidrCall != null) {
                // Set the call ID
                spidrCall.setCallId(outgoingCallInterface.getCallId());
                spidrCall.setCallState(CallStateConverter.toKandyCallState(outgoingCallInterface
                        .getCallState().getType()));


                spidrCall.establishCallSucceeded(outgoingCallInterface);
            } else {
                KandyLog.w(TAG, "establishCallSucceeded: doing noting since mActiveCall is null");
            }

            baseCall.addEvent(EventType.ESTABLISH_CALL_SUCCESS);
        } else {
            KandyLog.w(TAG, "establishCallSucceeded:  call was disposed");
        }
    }

    @Override
    public void holdCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "holdCallFailed: callInterface: " + callInterface
                + " error: " + error);
        BaseCall bs = (BaseCall) findCall(callInterface);

        if (bs != null) {
            // Get the call object from the base call
            SpidrCall call = (SpidrCall) bs.getCall();
            bs.addEvent(EventType.HOLD_CALL_FAIL);

            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));
                call.holdCallFailed(callInterface, error);
            }
        } else {
            KandyLog.w(TAG, "holdCallFailed:  call was disposed");
        }

        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void holdCallSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "holdCallSucceed: callInterface: " + callInterface);
        BaseCall bs = (BaseCall) findCall(callInterface);

        if (bs != null) {
            // Get the call object from the base call
            SpidrCall call = (SpidrCall) bs.getCall();

            bs.addEvent(EventType.HOLD_CALL_SUCCESS);

            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));
                call.holdCallSucceed(callInterface);

            }
        } else {
            KandyLog.w(TAG, "holdCallSucceed:  call was disposed");
        }
    }

    @Override
    public void ignoreFailed(IncomingCallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "ignoreFailed: incomingCallInterface: " + callInterface
                + " error: " + error);
        BaseCall bs = (BaseCall) findCall(callInterface);
        if (bs != null) {
            bs.addEvent(EventType.IGNORE_CALL_FAIL);
        }

        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void ignoreSucceed(IncomingCallInterface callInterface) {
        KandyLog.d(TAG, "ignoreSucceed: incomingCallInterface: " + callInterface);
        BaseCall bs = (BaseCall) findCall(callInterface);

        if (bs == null) {
            return;
        }

        bs.addEvent(EventType.IGNORE_CALL_SUCCESS);
    }

    @Override
    public void incomingCall(IncomingCallInterface incomingCallInterface) {
        KandyLog.d(TAG, "incomingCall: incomingCallInterface: "
                + "CallerAddress: " + incomingCallInterface.getCallerAddress() + " CallId: " + incomingCallInterface.getCallId());

        String destinaatin = incomingCallInterface.getCallerAddress();

        /* Ignoring the dummy Caller*/
        if ("webrtcinit@webrtcinit.webrtcinit<mailto:webrtcinit@webrtcinit.webrtcinit>".equals(destinaatin)) {
            incomingCallInterface.ignoreCall();
            KandyLog.d(TAG, "incomingCall: ignore, it is dummy call");
            return;
        }

        KandyRecord callee = null;
        // An address that KandyRecord rejects after normalization leaves callee null; the
        // SpidrCall is still built with it and processing continues.
        try {
            destinaatin = KandyRecord.normalize(destinaatin);
            callee = new KandyRecord(destinaatin);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "incomingCall:  " + e.getLocalizedMessage(), e);
        }

        // Construct SPiDR call object and fill some values from the callinterface
        SpidrCall call = new SpidrCall(callee, incomingCallInterface);

        //Setting Caller name
        call.setCallerName(incomingCallInterface.getCallerName());

        KandyLog.d(TAG, "incomingCall: Call id: " + call.getCallId());
        // A ghost call is disposed before it is ever registered, so the active call list does not
        // change.
        if (removePendingMissedCallIfNeeded(call.getCallId())) {
            KandyLog.w(TAG, "incomingCall: removePendingMissedCallIfNeeded: ignore, it is ghost call, we received missed call on this call so we stop processing it");
            disposeCall(call);
            return;
        }

        IKandyCall active = getActiveCall(destinaatin);


        // Check if we already have a call with this destination
        if (active != null && call.isIncomingCall() == active.isIncomingCall()) {
            // We already have a call that is already defined to this destination
            BaseCall b = (BaseCall) active;

            // The call service's call adopts the existing BaseCall's session id before either
            // branch, so it is set even when the call is then dropped.
            incomingCallInterface.setId(b.getSessionId());
            if (b.isPassive()) {
                // Only when the passive call is already ANSWERING is the live SpidrCall swapped in
                // and accepted, using the new call's video flag. In any other passive state the
                // BaseCall keeps its PassiveCall and nothing else happens here.
                if (KandyCallState.ANSWERING.equals(b.getCallState())) {
                    b.setCall(call);

                    KandyLog.d(TAG, "incomingCall: PASSIVE Call CallId: " + incomingCallInterface.getCallId());
                    b.accept(b.getCall().isVideoCall(),
                            new KandyCallResponseListener() {

                                @Override
                                public void onRequestSucceeded(IKandyCall call2) {
                                    KandyLog.d(TAG, "onRequestSucceeded: call: " + call2);
                                }

                                @Override
                                public void onRequestFailed(
                                        IKandyCall call2, int responseCode, String err) {
                                    KandyLog.e(TAG, "onRequestFailed: call: " + call2
                                            + " responseCode: " + responseCode + " error: " + err);
                                    // On accept failure the call is terminated and disposed,
                                    // provided the failure carries the call.
                                    if (call2 != null) {
                                        handleCallTermination((SpidrCall) call2);
                                    }
                                }
                            });
                }
            } else {
                // A non-passive BaseCall already exists for this peer, so the second call is only
                // logged as IGNORE_CALL on it and the method returns.
                KandyLog.w(TAG, "incomingCall: IGNORE CALL since we already have SPiDR call is from same destination");
                ((BaseCall) active).addEvent(EventType.IGNORE_CALL);
                return;
            }
        } else {
            // Construct base call and associate it with the event service
            BaseCall bs = new BaseCall(call);
            addCall(bs);

            setCallSessionId(bs);
            incomingCallInterface.setId(bs.getSessionId());

            // Start listening to phone state
            if (phoneStateListener != null) {
                phoneStateListener.startToListenState(bs);
            }

            KandyLog.d(TAG,
                    "incomingCall: handle call like a regular SPiDR call since we probably did not recieved Push for it");
            super.onIncomingCall(bs);

        }
    }

    @Override
    public void joinFailed(CallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "joinFailed: callInterface: " + callInterface
                + " error: " + error);

        CallErrorReporter.getListener().onInternalError(error);

        throw new UnsupportedOperationException();
    }

    @Override
    public void joinSucceeded(CallInterface callInterface) {
        KandyLog.d(TAG, "joinSucceeded: callInterface: " + callInterface);
        throw new UnsupportedOperationException();

    }

    @Override
    public void muteCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "muteCallFailed: callInterface: " + callInterface
                + " error: " + error);
        BaseCall bs = (BaseCall) findCall(callInterface);
        if (bs != null) {
            // Get the call object from the base call
            SpidrCall call = (SpidrCall) bs.getCall();

            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));
                call.muteCallFailed(callInterface, error);
            }
            bs.addEvent(EventType.MUTE_FAIL);
        } else {
            KandyLog.w(TAG, "muteCallFailed:  call was disposed");
        }

        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void muteCallSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "muteCallSucceed: callInterface: " + callInterface);

        BaseCall bc = (BaseCall) findCall(callInterface);

        if (bc != null) {
            // Get the call
            SpidrCall call = (SpidrCall) bc.getCall();

            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));
                call.muteCallSucceed(callInterface);
            }

            bc.addEvent(EventType.MUTE_SUCCESS);
            super.onAudioStateChanged(bc, true);
        } else {
            KandyLog.w(TAG, "muteCallSucceed:  call was disposed");
        }
    }

    @Override
    public void notifyCallProgressChange(CallInterface callInterface) {
        KandyLog.d(TAG, "notifyCallProgressChange: callInterface: " + callInterface);

        // Get the active call
        BaseCall ac = (BaseCall) findCall(callInterface);

        if (ac != null) {
            // Get the call object from the base call
            SpidrCall call = (SpidrCall) ac.getCall();

            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));
            }
        } else {
            KandyLog.w(TAG, "notifyCallProgressChange:  call was disposed");
        }
    }

    @Override
    public void callAdditionalInfoChanged(CallInterface callInterface, Map<String, String> map) {
        KandyLog.d(TAG, "callAdditionalInfoChanged: callInterface: " + callInterface + " map: " + map);

        if (map == null || map.isEmpty()) {
            KandyLog.d(TAG, "callAdditionalInfoChanged:  info is null");
            return;
        }
        String sessionId = map.get("callId");
        if (TextUtils.isEmpty(sessionId)) {
            KandyLog.d(TAG, "callAdditionalInfoChanged:  call ID is null.");
            return;
        }

        reportDetailedInfo(map);

        // Observe iceState event
        String action = map.get("action");
        if (!TextUtils.isEmpty(action) && "iceState".equals(action)) {
            String type = map.get("type");
            KandyMediaState state = KandyMediaState.fromString(type);
            if (state != null) {
                // Get the call object by the call interface
                BaseCall bc = (BaseCall) findCall(callInterface);
                if (bc != null && sessionId.equals(bc.getSessionId())) {
                    if (KandyCallState.TALKING.equals(bc.getCallState())) {
                        super.onMediaStateChanged(bc, state);
                    }
                }

            }
        }
    }

    @Override
    public void rejectCallFailed(IncomingCallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "rejectCallFailed: incomingCallInterface: " + callInterface
                + " error: " + error);
        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void rejectCallSuccedded(IncomingCallInterface callInterface) {
        KandyLog.d(TAG, "rejectCallSuccedded: incomingCallInterface: " + callInterface);

    }

    @Override
    public void transferCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "transferCallSucceed: callInterface: " + callInterface
                + " error: " + error);

        BaseCall bs = (BaseCall) findCall(callInterface);
        if (bs != null) {
            SpidrCall call = (SpidrCall) bs.getCall();
            call.transferCallFailed(callInterface, error);

            bs.addEvent(EventType.TRANSFER_CALL_FAIL);
        } else {
            KandyLog.w(TAG, "transferCallFailed:  call was disposed");
        }

        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void transferCallSucceed(CallInterface callInterface) {
        BaseCall bs = (BaseCall) findCall(callInterface);
        if (bs != null) {
            SpidrCall call = (SpidrCall) bs.getCall();
            call.transferCallSucceed(callInterface);

            bs.addEvent(EventType.TRANSFER_CALL_SUCCESS);
        } else {
            KandyLog.w(TAG, "transferCallSucceed:  call was disposed");
        }
    }

    @Override
    public void unHoldCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "unHoldCallFailed: callInterface: " + callInterface
                + " error: " + error);
        BaseCall bs = (BaseCall) findCall(callInterface);
        if (bs != null) {
            // Get the call
            SpidrCall call = (SpidrCall) bs.getCall();

            bs.addEvent(EventType.UNHOLD_CALL_FAIL);

            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));
                call.unHoldCallFailed(callInterface, error);
            }
        } else {
            KandyLog.w(TAG, "unHoldCallFailed:  call was disposed");
        }

        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void sendCustomParametersSuccess(CallInterface callInterface) {

    }

    @Override
    public void sendCustomParametersFail(CallInterface callInterface, MobileError error) {

    }

    @Override
    public void unHoldCallSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "unHoldCallSucceed: callInterface: " + callInterface);

        BaseCall bc = (BaseCall) findCall(callInterface);

        if (bc != null) {
            // Get the call
            SpidrCall call = (SpidrCall) bc.getCall();

            bc.addEvent(EventType.UNHOLD_CALL_SUCCESS);

            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));
                call.unHoldCallSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "unHoldCallSucceed:  call was disposed");
        }
    }

    @Override
    public void unMuteCallFailed(CallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "unMuteCallFailed: callInterface: " + callInterface
                + " error: " + error);

        BaseCall bs = (BaseCall) findCall(callInterface);
        if (bs != null) {
            // Get the call object
            SpidrCall call = (SpidrCall) bs.getCall();
            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));

                // notify to call user call failed of unMute
                call.unMuteCallFailed(callInterface, error);
            }
            bs.addEvent(EventType.UNMUTE_FAIL);
        } else {
            KandyLog.w(TAG, "unMuteCallFailed:  call was disposed");
        }

        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void unMuteCallSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "unMuteCallSucceed: callInterface: " + callInterface);

        BaseCall bc = (BaseCall) findCall(callInterface);

        if (bc != null) {
            // Get the call object
            SpidrCall call = (SpidrCall) bc.getCall();

            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));

                // notify to call user call succeed of unMute
                call.unMuteCallSucceed(callInterface);
            }

            bc.addEvent(EventType.UNMUTE_SUCCESS);
            super.onAudioStateChanged(bc, false);
        } else {
            KandyLog.w(TAG, "unMuteCallSucceed:  call was disposed");
        }
    }

    @Override
    public void videoStartFailed(CallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "videoStartFailed: callInterface: " + callInterface
                + " error: " + error);

        BaseCall bs = (BaseCall) findCall(callInterface);

        if (bs != null) {
            // Get the call object from the base call
            SpidrCall call = (SpidrCall) bs.getCall();
            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));

                call.videoStartFailed(callInterface, error);
            }
            bs.addEvent(EventType.START_VIDEO_FAIL);
        } else {
            KandyLog.w(TAG, "videoStartFailed:  call was disposed");
        }

        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void videoStartSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "videoStartSucceed: callInterface: " + callInterface);

        BaseCall baseCall = (BaseCall) findCall(callInterface);

        if (baseCall != null) {
            // get the call handle from the event service call object
            SpidrCall call = (SpidrCall) baseCall.getCall();
            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));

                call.videoStartSucceed(callInterface);
            }
            // Set the event
            baseCall.addEvent(EventType.START_VIDEO_SUCCESS);
        } else {
            KandyLog.w(TAG, "videoStartSucceed:  call was disposed");
        }
    }

    @Override
    public void videoStopFailed(CallInterface callInterface, MobileError error) {
        KandyLog.e(TAG, "videoStopFailed: callInterface: " + callInterface
                + " error: " + error);

        BaseCall baseCall = (BaseCall) findCall(callInterface);
        if (baseCall != null) {
            // Get the call
            SpidrCall call = (SpidrCall) baseCall.getCall();

            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));

                call.videoStopFailed(callInterface, error);
            }

            baseCall.addEvent(EventType.STOP_VIDEO_FAIL);
        } else {
            KandyLog.w(TAG, "videoStopFailed:  call was disposed");
        }

        CallErrorReporter.getListener().onInternalError(error);
    }

    @Override
    public void videoStopSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "videoStopSucceed: callInterface: " + callInterface);
        BaseCall bs = (BaseCall) findCall(callInterface);

        if (bs != null) {
            SpidrCall call = (SpidrCall) bs.getCall();

            if (call != null) {
                call.setCallState(CallStateConverter.toKandyCallState(callInterface.getCallState()
                        .getType()));

                call.videoStopSucceed(callInterface);
            }
            bs.addEvent(EventType.STOP_VIDEO_SUCCESS);
        } else {
            KandyLog.w(TAG, "videoStopSucceed:  call was disposed");
        }
    }

    @Override
    public void rotateCameraOrientation(KandyVideoCallImageOrientation orientation) {
        KandyLog.d(TAG, "rotateCameraOrientationToPosition: orientation: " + orientation);
        if (orientation == null) {
            KandyLog.e(TAG, "rotateCameraOrientationToPosition:  invalied parameter orientation: " + orientation);
            return;
        }

        ScreenOrientation screenOrientation = ScreenOrientation.PORTRAIT;
        switch (orientation) {
            case LANDSCAPE_LEFT:
                screenOrientation = ScreenOrientation.LANDSCAPE;
                break;
            case LANDSCAPE_RIGHT:
                screenOrientation = ScreenOrientation.REVERSE_LANDSCAPE;
                break;
            case PORTRAIT_UPSIDEDOWN:
                screenOrientation = ScreenOrientation.REVERSE_PORTRAIT;
                break;
            case PORTRAIT:
                screenOrientation = ScreenOrientation.PORTRAIT;
                break;
            default:
                screenOrientation = ScreenOrientation.PORTRAIT;
                break;
        }

        KandyLog.d(TAG, "rotateCameraOrientationToPosition:  OrientationMode set to: CAMERA_ORIENTATION_USES_NONE");
        Configuration.getInstance().setOrientationMode(OrientationMode.CAMERA_ORIENTATION_USES_NONE);
        KandyLog.d(TAG, "rotateCameraOrientationToPosition:  set to: " + screenOrientation);
        callService.rotateCameraOrientationToPosition(screenOrientation);
    }

    /**
     * Retrieves media attributes information from the call backs
     */
    @Override
    public void mediaAttributesChanged(CallInterface callInterface, MediaAttributes mediaAttributes) {
        if (mediaAttributes != null) {
            KandyLog.d(TAG, String.format("mediaAttributesChanged::  LocalVideoAspectRatio: %f RemoteVideoAspectRatio: %f LocalAudio: %s LocalVideo: %s RemoteVideo: %s",
                    mediaAttributes.getLocalVideoAspectRatio(),
                    mediaAttributes.getRemoteVideoAspectRatio(),
                    mediaAttributes.getLocalAudio(),
                    mediaAttributes.getLocalVideo(),
                    mediaAttributes.getRemoteVideo()
                    ));
        }

        // Logs the attributes as a MEDIA_ATTRIBUTES_CHANGED event on the BaseCall, then makes the
        // video flag sticky: once either direction has carried video the call stays a video call,
        // and the base class hears the current receive and send flags.
        BaseCall bs = (BaseCall) findCall(callInterface);

        if (bs != null) {
            JSONObject ma = new JSONObject();
            try {
                ma.put("localAudio", mediaAttributes.getLocalAudio());
                ma.put("localVideo", mediaAttributes.getLocalVideo());
                ma.put("remoteVideo", mediaAttributes.getRemoteVideo());
                ma.put("remoteVideoAspectRatio", mediaAttributes.getRemoteVideoAspectRatio());
                ma.put("localVideoAspectRatio", mediaAttributes.getLocalVideoAspectRatio());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bs.addEvent(EventType.MEDIA_ATTRIBUTES_CHANGED, ma);

            // Get the call
            SpidrCall call = (SpidrCall) bs.getCall();

            if (call != null) {
                call.setVideoCall(call.isVideoCall() || call.isReceivingVideo() || call.isSendingVideo());
                super.onVideoStateChanged(call, call.isReceivingVideo(), call.isSendingVideo());
            }
        } else {
            KandyLog.w(TAG, "mediaStatusChanged:  call was disposed");
        }
    }

    @Override
    public void forwardAck(String callId, String sessionId, ForwardAckListener listener) {
        KandyLog.d(TAG, "forwardACK: callId: " + callId);
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInGsmCall() {
        KandyLog.d(TAG, "isInGSMCall");
        throw new UnsupportedOperationException();
    }

    /**
     * Sends the push notification to Kandy Client.
     *
     * @param isSdpEnable              is SDP exist in the PN
     * @param pendingIncomingCallEvent PN delivered by the cloud
     * @throws MobileException occurred in case there was a problem with mobile
     *                         environment.
     */
    public void receivePushNotification(boolean isSdpEnable,
                                        KandyIncomingCallMessage pendingIncomingCallEvent) throws MobileException {
        if (!Kandy.getAccess().getConnectionState()
                .equals(KandyConnectionState.CONNECTED)) {
            addPendingCall(pendingIncomingCallEvent);
            KandyLog.d(TAG, "receivePushNotification:  application not connected add to waiting calls, new waiting calls number: " + pendingIncomingCalls.size());
            return;
        }
        KandyLog.d(TAG, "receivePushNotification: useSDP: " + isSdpEnable + " SDP: "
                + pendingIncomingCallEvent.getSDP());

        if (isSdpEnable && pendingIncomingCallEvent.getSDP() != null) {
            KandyLog.d(TAG, "receivePushNotification: called receivePushNotification");

            EventService eventService = ServiceProvider.getInstance(
                    Kandy.getApplicationContext()).getEventService();

            final String sessionId;
            IKandyEvent kandyEvent = null;
            // Keyed by the push's source record; without an entry sessionId stays null and the
            // event is posted without a uniqueId.
            if (pendingEvents.containsKey(pendingIncomingCallEvent.getSource())) {
                kandyEvent = pendingEvents.get(pendingIncomingCallEvent.getSource());
            }
            sessionId = (kandyEvent != null) ? kandyEvent.getSessionId() : null;
            try {
                JSONObject json = (sessionId != null) ? new JSONObject("{uniqueId:" + sessionId + "}") : new JSONObject();
                SdkEvent sdkEvent = new SdkEvent(EventCategory.CALL, EventType.INJECT_INCOMING_CALL, json);
                KandySession.getInstance();
                EventBus.getInstance().post(sdkEvent);
            } catch (JSONException ex) {
                KandyLog.e(TAG, "receivePushNotification: inject call cannot be reported: " + ex.getLocalizedMessage());
            }
            // The session id found above only tags the report; the event service receives just the
            // SDP text.
            eventService.receiveNotification(pendingIncomingCallEvent.getSDP());
        } else {
            KandyLog.d(TAG, "receivePushNotification:  pending incoming call has no SDP");
            handleCall(pendingIncomingCallEvent, null);
        }
    }

    /**
     * Handles an incoming call push notification. If the application is connected the
     * call is handled right away, otherwise it is kept pending (unless it has an SDP)
     * and a login is attempted.
     *
     * @param incomingCall the incoming call request
     */
    @Override
    public void handleReceivedIncomingCall(final KandyIncomingCallMessage incomingCall,
                                           final KandyResponseListener listener) {
        KandyLog.d(TAG, "handleReceivedIncomingCall: incomingCall: " + incomingCall);

        // Get the base call by the inspecting the push event data
        BaseCall call = (BaseCall) getActiveCall(incomingCall.getSource().getUri());

        final String sessionId;

        if (call == null) {
            IKandyEvent kandyEvent = null;
            if (pendingEvents.containsKey(incomingCall.getSource())) {
                kandyEvent = pendingEvents.get(incomingCall.getSource());
            }
            sessionId = (kandyEvent != null) ? kandyEvent.getSessionId() : null;
        } else {
            sessionId = ((BaseCall) call).getSessionId();
        }

        try {
            JSONObject json;
            if (sessionId != null) {
                json = new JSONObject("{uniqueId:" + sessionId + "}");
            } else {
                json = new JSONObject();
            }

            json.put("pushMethod", incomingCall.getRecevieMethod().toString());
            SdkEvent sdkEvent = new SdkEvent(EventCategory.PUSH, EventType.INCOMING_CALL_PUSH, json);
            KandySession.getInstance();
            EventBus.getInstance().post(sdkEvent);
        } catch (JSONException ex) {
            Log.e(TAG, "Incoming call push event could not be reported, " + ex.getLocalizedMessage());
        }

        // Check if for some reason we do not have a connection
        KandyConnectionState connectionState = Kandy.getAccess().getConnectionState();

        // Both a CONNECTED state and a non-empty user access token are required; either one
        // missing takes the reconnect path below.
        String token = HttpQueryBuilder.getAccessToken(HttpQueryBuilder.AccessTokenType.USER);
        if (!connectionState.equals(KandyConnectionState.CONNECTED)
                || TextUtils.isEmpty(token)) {
            KandyLog.w(TAG, "handleReceivedIncomingCall: connection state: " + connectionState);

            // We are not fully connected so there is no reason to handle the
            // push event
            if (!TextUtils.isEmpty(incomingCall.getSDP())) {
                handleCall(incomingCall, listener);
            } else {
                addPendingCall(incomingCall);
                KandyLog.d(TAG, "handleReceivedIncomingCall: application not connected add to waiting calls, new waiting calls number: " + pendingIncomingCalls.size());
            }

            // When the application is not connected it possible that it is
            // also
            // logged out
            IKandyUser kandyUser = Kandy.getSession().getKandyUser();

            if (kandyUser != null) {
                KandyLog.d(TAG, "handleReceivedIncomingCall: " + kandyUser.toString());

                // -- Firstly, try to reconnect to the server as login required
                try {
                    KandyLog.d(TAG, "handleReceivedIncomingCall: proceed with using kandy userId: " + kandyUser.getUserId());
                    KandyRecord userRecord = new KandyRecord(kandyUser.getUserId());
                    KandyLog.d(TAG, "handleReceivedIncomingCall: Application disconnected try to connect");
                    // Logs in again with the stored user id and password. On success the push is
                    // re-checked for duplicates and ghosts; a push with SDP is injected only if it
                    // is still in pendingIncomingCalls, so one already handled and cleared from
                    // the queue is not injected twice, while a push without SDP gets its ack
                    // forwarded. A failed login or rejected user id reaches the listener as 1004.
                    Kandy.getAccess().login(userRecord, kandyUser.getPassword(), new KandyLoginResponseListener() {
                        @Override
                        public void onRequestFailed(int responseCode, String err) {
                            KandyLog.e(TAG, "handleReceivedIncomingCall: handleReceivedIncomingCall.new KandyLoginResponseListener() {...}:onRequestFailed: " + "responseCode: " + responseCode + " err: " + err);
                            if (listener != null) {
                                listener.onRequestFailed(1004,
                                        "Application is not connected, push event cannot be handled");
                            }

                        }

                        @Override
                        public void onLoginSucceeded() {
                            KandyLog.d(TAG, "handleReceivedIncomingCall: handleReceivedIncomingCall.new KandyLoginResponseListener() {...}:onLoginSucceeded, forward push event");
                            if (shouldIgnoreCall(incomingCall)) {
                                KandyLog.w(TAG, "handleReceivedIncomingCall:  ignore duplicate event, we're already handling call from: " + incomingCall.getSource());
                                return;
                            }
                            if (!TextUtils.isEmpty(incomingCall.getSDP())) {
                                try {
                                    if (!pendingIncomingCalls.contains(incomingCall)) {
                                        KandyLog.d(TAG, "handleReceivedIncomingCall: ignore already removed pending incoming call: ");
                                        return;
                                    }
                                    receivePushNotification(true, incomingCall);

                                } catch (MobileException e) {
                                    KandyLog.e(TAG, "handleReceivedIncomingCall: onLoginSucceeded:  " + e.getLocalizedMessage());
                                }
                            } else {
                                KandyLog.d(TAG, "handleReceivedIncomingCall: call do not have SDP, forward ACK");
                                forwardPushAck(incomingCall, listener);
                            }
                        }
                    });
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e(TAG, "handleReceivedIncomingCall:  Application is not connnected, push event cannot be handled err: " + e.getLocalizedMessage());
                    if (listener != null) {
                        listener.onRequestFailed(1004,
                                "Application is not connnected, push event cannot be handled");
                    }
                }
            } else {
                KandyLog.e(TAG, "handleReceivedIncomingCall: Kandy user is NULL. Application is not connected, push event cannot be handled. ");
                if (listener != null) {
                    listener.onRequestFailed(1004, "Application is not connected, push event cannot be handled");
                }
            }
        } else {
            KandyLog.d(TAG, "handleReceivedIncomingCall:  Application is connected, handling event from: " + incomingCall.getSource());
            handleCall(incomingCall, listener);
        }
    }

    /**
     * First drops duplicates and ghosts via shouldIgnoreCall. A PASSIVE_PUSH becomes a ringing
     * passive BaseCall without any request to the call service; an active push with an SDP is
     * injected, and one without asks PushAckService for it. The listener hears success once
     * injection returns, not when the call actually arrives.
     */
    private void handleCall(KandyIncomingCallMessage pendingIncomingCallEvent, KandyResponseListener listener) {
        if (shouldIgnoreCall(pendingIncomingCallEvent)) {
            KandyLog.w(TAG, "handleCall:  ignore duplicate event, we're already handling call from: " + pendingIncomingCallEvent.getSource());
            return;
        }

        if (pendingIncomingCallEvent.getPushType() == PushType.PASSIVE_PUSH) {
            PassiveCall passiveCall = new PassiveCall(pendingIncomingCallEvent);
            KandyLog.d(TAG, "handleCall:  We are in PASSIVE PUSH call with: " + passiveCall.getCallee());

            SpidrCallCoreService.getInstance().onPassiveIncomingCall(passiveCall);
        } else {
            KandyLog.d(TAG, "handleCall:  We are in Active Push with: " + pendingIncomingCallEvent.getSource());

            // Regular active push notification with session id
            if (!TextUtils.isEmpty(pendingIncomingCallEvent.getSDP())) {
                KandyLog.d(TAG, "handleCall:  we have SDP no need to forward call, SDP: " + pendingIncomingCallEvent.getSDP());
                try {
                    receivePushNotification(true, pendingIncomingCallEvent);
                    if (listener != null) {
                        listener.onRequestSucceded();
                    }
                } catch (MobileException e) {
                    KandyLog.e(TAG, "handleCall: receivePushNotification MobileException: " + e.getLocalizedMessage(), e);
                    if (listener != null) {
                        listener.onRequestFailed(10501, e.getLocalizedMessage());
                    }
                }
            } else {
                KandyLog.d(TAG, "handleCall:  call do not have SDP, forward ACK ");
                forwardPushAck(pendingIncomingCallEvent, listener);
            }
        }
    }

    /**
     * True when the push's session data matches a pending missed event, consuming that entry, or
     * when a BaseCall already exists for its source URI. Example: a push with session data s1 is
     * dropped, and the missed entry removed, if a queued missed event's session data contains s1.
     */
    private boolean shouldIgnoreCall(KandyIncomingCallMessage incomingCall) {
        KandyLog.d(TAG, "shouldIgnoreCall: incomingCall: " + incomingCall);

        KandyLog.d(TAG, "shouldIgnoreCall: Session data: " + incomingCall.getSessionData());

        //Check if call is ghost call.
        if (removePendingMissedCallIfNeeded(incomingCall.getSessionData())) {
            return true;
        }

        // There are few usecases whwere this push will be delivered more than once
        // one example would be when the app is in background and use click on the call from the
        // system call history.
        IKandyCall active = getActiveCall((incomingCall != null && incomingCall.getSource() != null && incomingCall.getSource().getUri() != null) ?
                incomingCall.getSource().getUri() : null);
        if (active != null) {
            //We already have a reference for this call just ignore the push event data
            return true;
        }
        return false;
    }

    /**
     * Asks PushAckService for the call's SDP using the push's call and session ids. On success the
     * SDP is stored on the message and it re-enters receivePushNotification with the returned
     * flag, so the listener hears success after injection or queuing. Failures pass the ack
     * service's code and message through, and a MobileException maps to 10501.
     */
    private void forwardPushAck(final KandyIncomingCallMessage pendingIncomingCallEvent,
                                final KandyResponseListener listener) {
        KandyLog.d(TAG, "forwardAck: incomingCall: " + pendingIncomingCallEvent);
        PushAckService.getInstance().forwardAck(pendingIncomingCallEvent.getCallId(), pendingIncomingCallEvent.getSessionId(), new ForwardAckListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode
                        + " err: " + err);
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onRequestSuccess(boolean isSdpEnable, String SDP) {
                KandyLog.d(TAG, "onRequestSuccess: SDP: " + SDP);
                try {
                    pendingIncomingCallEvent.setSDP(SDP);

                    receivePushNotification(isSdpEnable, pendingIncomingCallEvent);
                    if (listener != null) {
                        listener.onRequestSucceded();
                    }
                } catch (MobileException e) {
                    KandyLog.e(TAG, "receivePushNotification MobileException: " + e.getLocalizedMessage(), e);
                    if (listener != null) {
                        listener.onRequestFailed(10501, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    @Override
    public void associateDid(String did, KandyResponseListener listener) {
        KandyLog.d(TAG, "associateDID");
        throw new UnsupportedOperationException();
    }

    @Override
    public void dissociateDid(String did, KandyResponseListener listener) {
        KandyLog.d(TAG, "associateDID");
        throw new UnsupportedOperationException();
    }

    @Override
    public KandyCallSettings getSettings() {
        KandyLog.d(TAG, "getSettings");
        throw new UnsupportedOperationException();
    }

    /**
     * Create Outgoing Call and sends call request to server
     *
     * @param caller                 - A valid caller
     * @param callee                 - A valid callee
     * @param listener               - the listener that will get the events for the required actions
     * @param outgoingVoipCallOption the call type options (audio only / audio video)
     */

    public void createVoipCallAsync(KandyRecord caller, KandyRecord callee,
                                    KandyCallResponseListener listener, KandyOutgingVoipCallOptions outgoingVoipCallOption) {
        KandyLog.d(TAG, "createVoipCallAsync: caller: " + caller + " callee: " + callee
                + " outgoingVoipCallOptions: " + outgoingVoipCallOption);
        createOutgoingCall(caller, callee, outgoingVoipCallOption,
                new OutgoingCallHandler(callee, outgoingVoipCallOption, CallType.VOIP,
                        listener));
    }

    /**
     * Normalizes the callee and requests a call to the literal 72 followed by the number, e.g.
     * 5551234 requests 725551234. The handler keeps the original callee record for its BaseCall
     * lookups, while createOutgoingCall looks up a BaseCall for its session id under the prefixed
     * record. A null callee, empty number or rejected number reaches the listener as 2003, so the
     * listener must not be null.
     */
    public void createSipTrunkCallAsync(KandyRecord caller, KandyRecord callee,
                                        KandyCallResponseListener listener) {
        KandyLog.d(TAG, "createSIPTrunkCallAsync: caller: " + caller + " callee: "
                + callee);
        if (callee == null) {
            KandyLog.e(TAG, "createSIPTrunkCallAsync:  invalid callee");
            listener.onRequestFailed(null, 2003,
                    "createSIPTrunkCall:  invalid callee");
            return;
        }

        String destination = callee.getUri();

        if (TextUtils.isEmpty(destination)) {
            KandyLog.e(TAG, "createSIPTrunkCallAsync:  invalid number");
            listener.onRequestFailed(null, 2003,
                    "createSIPTrunkCall:  invalid number");
            return;
        }

        destination = KandyRecord.normalize(destination);
        String number = "72" + destination;

        KandyRecord realCallee = null;

        try {
            realCallee = new KandyRecord(number);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "createSIPTrunkCallAsync:  " + e.getLocalizedMessage(), e);
            listener.onRequestFailed(null, 2003,
                    "createSIPTrunkCall:  invalid number");
            return;
        }

        OutgoingCallHandler handler = new OutgoingCallHandler(callee,
                KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO,
                CallType.SIP_TRUNK, listener);

        createOutgoingCall(caller, realCallee,
                KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO, handler);
    }

    /**
     * Builds two records from the normalized number: realcallee holds the number itself and
     * fakecallee has 71 in front, with 73 inserted first when the option is BLOCKED. Example:
     * 5551234 gives 715551234, or 71735551234 when BLOCKED. The request and its session-id lookup
     * use fakecallee; the handler finds its BaseCall under realcallee. Invalid input reaches the
     * listener as 2003, so the listener must not be null.
     */
    public void createPstnCallAsync(KandyRecord caller, String destination,
                                    KandyOutgoingPSTNCallOptions outgingPSTNCallOption,
                                    KandyCallResponseListener listener) {
        KandyLog.d(TAG, "createOutCallAsync: caller: " + caller + " number: "
                + destination + " outgingPSTNCallOption: " + outgingPSTNCallOption);

        if (destination == null || TextUtils.isEmpty(destination)) {
            KandyLog.e(TAG, "createOutCallAsync:  invalid callee");
            listener.onRequestFailed(null, 2003,
                    "createSIPTrunkCall:  invalid callee");
            return;
        }
        String normalizedFalseDestination;
        String falseDestination = normalizedFalseDestination = KandyRecord.normalize(destination);

        if (outgingPSTNCallOption == KandyOutgoingPSTNCallOptions.BLOCKED) {
            falseDestination = "73" + falseDestination;
        }
        falseDestination = "71" + falseDestination;

        KandyRecord fakecallee = null;
        try {
            fakecallee = new KandyRecord(falseDestination);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "createOutCallAsync:  " + e.getLocalizedMessage(), e);
            listener.onRequestFailed(null, 2003,
                    "createOutCallAsync:  invalid number");
            return;
        }

        KandyRecord realcallee = null;

        try {
            realcallee = new KandyRecord(normalizedFalseDestination);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "createOutCallAsync:  " + e.getLocalizedMessage(), e);
            listener.onRequestFailed(null, 2003,
                    "createOutCallAsync:  invalid number");
            return;
        }

        OutgoingCallHandler handler = new OutgoingCallHandler(realcallee, fakecallee,
                KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL, CallType.PSTN, listener);
        createOutgoingCall(caller, fakecallee,
                KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL, handler);
    }

    /**
     * Registers a PassiveCall wrapped in a new BaseCall so the call exists before any request is
     * sent. When the wake-up setting is on and the type is VOIP, the callee is woken using the new
     * BaseCall's session id; that runs without waiting, its failure is only logged and
     * registration continues either way. Phone-state listening starts before the call is added.
     */
    private BaseCall createPassiveOutgoingCall(KandyRecord caller, KandyRecord callee,
                                   CallType callType, KandyOutgingVoipCallOptions options) {
        KandyLog.d(TAG, "createPassiveOutgoingCall: caller: " + caller + " callee: " + callee
                + " outgoingCallOptions: " + options);

        if (callee == null) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee");
            return null;
        }

        if (callee.getUri() == null) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee uri");
            return null;
        }
        PassiveCall passiveCall = new PassiveCall(caller, callee,
                options);
        BaseCall baseCall = new BaseCall(passiveCall);

        String sessionId = baseCall.getSessionId();
        // Wakeup destination if needed
        if (KandySettings.getInstance().isWakeupDestinationBeforeCallEnabled()
                && CallType.VOIP.equals(callType)) {
            WakeupService wakeupService = WakeupService.getInstance();
            wakeupService.wakeupDestination(callee, sessionId,
                    new KandyResponseListener() {
                        @Override
                        public void onRequestSucceded() {
                        }

                        @Override
                        public void onRequestFailed(int responseCode, String err) {

                            // A missing error text gets a default only for the log line.
                            if (err == null) {
                                err = "Failed to wake-up the callee";
                            }

                            KandyLog.e(TAG, "createPassiveOutgoingCall: Failed to wake-up callee: "
                                    + "responseCode: " + responseCode + " error: " + err);
                        }
                    });
        }

        if (phoneStateListener != null) {
            phoneStateListener.startToListenState(baseCall);
        }
        addCall(baseCall);
        return baseCall;
    }

    /**
     * Synchronized on the service, so concurrent passive pushes register one at a time. The
     * BaseCall is marked passive and its PassiveCall RINGING before registering, then announced as
     * incoming and ringing; a later call from the same peer is matched to it in incomingCall.
     */
    private synchronized void onPassiveIncomingCall(PassiveCall passiveCall) {
        KandyLog.d(TAG, "onPassiveIncomingCall: CallId: " + passiveCall.getCallId() + " from:" + passiveCall.getCallee());
        BaseCall baseCall = new BaseCall(passiveCall);
        baseCall.setPassive(true);
        passiveCall.setCallState(KandyCallState.RINGING);
        addCall(baseCall);

        // Start listening to phone state
        if (phoneStateListener != null) {
            phoneStateListener.startToListenState(baseCall);
        }

        super.onIncomingCall(baseCall);
        super.onCallStateChanged(KandyCallState.RINGING, passiveCall);
    }

    @Override
    public void onMissedCall(KandyMissedCallMessage event) {
        KandyLog.d(TAG, "onMissedCall: call: " + event);
        addPendingMissedCall(event);
        boolean ignore = removePendingCallIfNeeded(event.getSessionData());
        BaseCall call = (BaseCall) getActiveCall(event.getSource().getUri());
        if (ignore && call != null) {
            KandyCallTerminationReason callTerminationReason = new KandyCallTerminationReason(
                    9952, "Ghost call error");
            terminateActiveCall(call, callTerminationReason);
        }
        super.onMissedCall(event);
    }



    /**
     * Removes the first queued push whose session data contains data as a substring and reports
     * whether one was removed. Example: data s1 matches a push with session data s1;x but not one
     * with s2. An empty queue or null data returns false.
     */
    private boolean removePendingCallIfNeeded(String data) {
        KandyLog.d(TAG, "removePendingCallIfNeeded: sessionData: " + data);
        boolean removed = false;
        KandyIncomingCallMessage removeCallEvent = null;

        if (pendingIncomingCalls == null || pendingIncomingCalls.isEmpty()) {
            KandyLog.d(TAG, "removePendingCallIfNeeded: mPendingIncomingCallMessages is null or empty");
            return false;
        }

        if (data == null) {
            return false;
        }


        for (KandyIncomingCallMessage incomingCallEvent : pendingIncomingCalls) {
            KandyLog.d(TAG, "removePendingCallIfNeeded: mPendingIncomingCallMessages: " + incomingCallEvent);
            String sessionData = incomingCallEvent.getSessionData();
            KandyLog.d(TAG, "removePendingCallIfNeeded: session data: " + data);

            if (sessionData.contains(data)) {
                KandyLog.d(TAG, "removePendingCallIfNeeded: sessionData: " + data + " found match!");
                removeCallEvent = incomingCallEvent;
                break;
            }
        }

        if (removeCallEvent != null) {
            removed = removePendingCall(removeCallEvent);
        }
        return removed;
    }

    /**
     * Removes the first pending missed event whose session data contains data, which callers pass
     * as a call id or a push's session data, and returns true only then. An empty queue or null
     * data returns false.
     */
    private boolean removePendingMissedCallIfNeeded(String data){
        KandyLog.d(TAG, "removePendingMissedCallIfNeeded: mPendingMissedCallMessages: "
                + pendingMissedCalls + " session data: " + data);
        if (pendingMissedCalls == null || pendingMissedCalls.isEmpty()) {
            KandyLog.d(TAG, "removePendingMissedCallIfNeeded: list is empty: " + pendingMissedCalls);
            return false;
        }

        KandyCallEvent removeCallEvent = null;
        if (data != null) {
            for (KandyCallEvent missedCallEvent : pendingMissedCalls) {
                KandyLog.d(TAG, "removePendingMissedCallIfNeeded: mPendingMissedCallMessages: " + missedCallEvent);

                KandyLog.d(TAG, "removePendingMissedCallIfNeeded: session data: " + data);

                if (missedCallEvent.getSessionData().contains(data)) {
                    KandyLog.w(TAG, "removePendingMissedCallIfNeeded: session data: " + data
                            + " found match!");
                    removeCallEvent = missedCallEvent;
                    break;
                }
            }
        }
        if (removeCallEvent != null) {
            removePendingMissedCall(removeCallEvent);
            return true;
        }
        return false;
    }

    @Override
    public void onMediaStateChanged(IKandyCall call, KandyMediaState kandyMediaState) {
        KandyLog.d(TAG, "onMediaStateChanged:  state: " + kandyMediaState + " call: " + call.getCallId());
        super.onMediaStateChanged(call, kandyMediaState);
    }

    /**
     * Drops a queued push for the same session, may queue the event as a pending missed call,
     * reports ANSWERED_CALL_PUSH, and terminates a call still RINGING with reason 9904. The event
     * is queued up front only when a registered BaseCall has a state other than ANSWERING or
     * TALKING, so a call this device is answering is not later taken for a ghost.
     */
    public void onCallAnsweredByOtherDevice(KandyAnsweredByAnotherDeviceCallMessage event) {
        KandyLog.d(TAG, "onCallAnsweredByOtherDevice: event: " + event);

        String sessionData = event.getSessionData();
        removePendingCallIfNeeded(sessionData);

        BaseCall baseCall = (BaseCall) getActiveCall(event.getSource().getUri());

        if (baseCall != null && baseCall.getCallState() != null) {
            KandyCallState callState = baseCall.getCallState();
            KandyLog.d(TAG, "onCallAnsweredByOtherDevice: active call state: " + callState);

            if (callState == KandyCallState.ANSWERING
                    || callState == KandyCallState.TALKING) {
                KandyLog.d(TAG, "Call state is " + callState + " will not add to pending missed call messages");
            } else {
                addPendingMissedCall(event);
                KandyLog.d(TAG, "KandyAnsweredByAnotherDeviceCallMessage event is added to pending missed call messages");
            }
        }

        final String id;

        if (baseCall == null) {
            IKandyEvent kandyEvent = null;
            if (pendingEvents.containsKey(event.getSource())) {
                kandyEvent = pendingEvents.get(event.getSource());
            }
            id = (kandyEvent != null) ? kandyEvent.getSessionId() : null;
        } else {
            id = baseCall.getSessionId();
        }

        try {
            JSONObject json;
            if (id != null) {
                json = new JSONObject("{uniqueId:" + id + "}");
            } else {
                json = new JSONObject();
            }

            json.put("pushMethod", event.getRecevieMethod().toString());
            SdkEvent sdkEvent = new SdkEvent(EventCategory.PUSH, EventType.ANSWERED_CALL_PUSH, json);
            KandySession.getInstance();
            EventBus.getInstance().post(sdkEvent);
        } catch (JSONException ex) {
            Log.e(TAG, "Answered call push event could not be reported, " + ex.getLocalizedMessage());
        }

        if (baseCall != null) {
            SpidrCall spidrCall = (SpidrCall) baseCall.getCall();

            if (KandyCallState.RINGING.equals(spidrCall.getCallState())) {
                KandyLog.d(TAG, "onCallAnsweredByOtherDevice: terminating");
                spidrCall.setCallState(KandyCallState.TERMINATED);
                KandyCallTerminationReason terminationReason = new KandyCallTerminationReason(
                        9904, "Responded from another device");
                spidrCall.setTerminationReason(terminationReason);
                // Listeners hear TERMINATED while the call is still registered;
                // handleCallTermination unregisters it right after.
                onCallStateChanged(KandyCallState.TERMINATED, spidrCall);
                handleCallTermination(spidrCall);
                // Disposal clears the pending missed calls; this one is kept for the later server call.
                addPendingMissedCall(event);
            } else {
                KandyLog.d(TAG, "onCallAnsweredByOtherDevice: "
                        + event.getEventType()
                        + " ignored");
            }
        }
    }

    /**
     * On CONNECTED, each queued push that has not expired goes through receivePushNotification,
     * with isSdpEnable true exactly when it has an SDP, and then the whole queue is cleared,
     * expired entries included. Any other state empties pendingMissedCalls and leaves queued
     * pushes in place.
     */
    @Override
    public void onConnectionStateChanged(KandyConnectionState state) {
        KandyLog.d(TAG, "onConnectionStateChanged: new state: " + state);

        if (KandyConnectionState.CONNECTED.equals(state)) {
            // Check if the application has pending incoming calls
            if (pendingIncomingCalls != null) {
                Iterator<KandyIncomingCallMessage> it = pendingIncomingCalls.iterator();

                while (it.hasNext()) {
                    KandyIncomingCallMessage incomingCall = it.next();

                    KandyLog.d(TAG, "onConnectionStateChanged:  handle pending incoming call from: "
                            + incomingCall.getSource());

                    try {
                        if (incomingCall != null && !incomingCall.isExpired()) {
                            KandyLog.d(TAG, "onConnectionStateChanged:  handle pending incoming call from: "
                                    + incomingCall.getSource());

                            receivePushNotification(incomingCall.getSDP() != null, incomingCall);
                        } else {
                            KandyLog.d(TAG, "onConnectionStateChanged:  do not handle pending incoming call from: "
                                    + incomingCall.getSource() + " call is expired");
                        }

                    } catch (MobileException e) {
                        KandyLog.e(TAG, "onConnectionStateChanged:  " + e.getLocalizedMessage());
                    }
                }
                clearPendingCalls();
            }
        } else {
            clearPendingMissedCalls();
        }

    }

    @Override
    public void onRegistrationStateChanged(KandyRegistrationState state) {

    }

    @Override
    public void onInvalidUser(String message) {

    }

    @Override
    public void onSessionExpired(String message) {

    }

    @Override
    public void onSDKNotSupported(String message) {

    }

    @Override
    public void onCertificateError(String message) {

    }

    @Override
    public void onServerConfigurationReceived(JSONObject configurations){

    }

    private void clearPendingCalls() {
        pendingIncomingCalls.clear();
        KandyLog.d(TAG, "clearPendingCalls:  pending calls left: " + pendingIncomingCalls.size());
    }

    private void clearPendingMissedCalls() {
        pendingMissedCalls.clear();
        KandyLog.d(TAG, "clearPendingMissedCalls:  pending missed call left: " + pendingMissedCalls.size());
    }

    /**
     * Ignores null and pushes already queued, as judged by the message's equals, and returns
     * whether one was added.
     */
    private boolean addPendingCall(KandyIncomingCallMessage pendingCall) {
        KandyLog.d(TAG, "addPendingCall: initialized " + pendingCall);

        boolean added = false;
        if (pendingCall != null && !pendingIncomingCalls.contains(pendingCall)) {
            added = pendingIncomingCalls.add(pendingCall);
            KandyLog.d(TAG, "addPendingCall:  from:" + pendingCall.getSource()
                    + ", session ID: " + pendingCall.getSessionId()
                    + "new pending calls number: " + pendingIncomingCalls.size());
        }

        return added;
    }

    /**
     * Also refuses events without session data, since every match against this queue compares
     * session data; returns whether the event was added.
     */
    private boolean addPendingMissedCall(KandyCallEvent pendingMissedCall) {
        boolean added = false;
        if (pendingMissedCall != null
                && !pendingMissedCalls.contains(pendingMissedCall)
                && pendingMissedCall.getSessionData() != null) {
            added = pendingMissedCalls.add(pendingMissedCall);
            KandyLog.d(TAG, "addPendingMissedCall:  from:" + pendingMissedCall.getSource()
                    + ", session ID: " + pendingMissedCall.getSessionId()
                    + ", Session data: " + pendingMissedCall.getSessionData()
                    + "new pending missed calls count: " + pendingMissedCalls.size());
        }

        return added;
    }

    private boolean removePendingCall(KandyIncomingCallMessage pendingCall) {
        boolean removed = false;
        if (pendingCall != null) {
            removed = pendingIncomingCalls.remove(pendingCall);
            KandyLog.d(TAG, "removePendingCall:  from:" + pendingCall.getSource()
                    + ", session ID: " + pendingCall.getSessionId()
                    + " pending calls left: " + pendingIncomingCalls.size());
        }
        return removed;
    }

    private boolean removePendingMissedCall(KandyCallEvent pendingCall) {
        boolean removed = false;
        if (pendingCall != null) {
            removed = pendingMissedCalls.remove(pendingCall);
            KandyLog.d(TAG, "removePendingMissedCall:  from:" + pendingCall.getSource()
                    + ", session ID: " + pendingCall.getSessionId()
                    + " pending calls count left: " + pendingMissedCalls.size());
        }
        return removed;
    }

    /**
     * Uses the remote party's address as the active-call key: the caller's address for the
     * IncomingCall implementation and the callee's address for every other interface.
     */
    private BaseCall findCall(CallInterface callInterface) {
        String destination = (callInterface instanceof IncomingCall ? callInterface.getCallerAddress() : callInterface.getCalleeAddress());

        BaseCall baseCall = (BaseCall) getActiveCall(destination);

        return baseCall;
    }


    /**
     * Same sequence as the RINGING branch of onCallAnsweredByOtherDevice: set TERMINATED and the
     * reason, notify, then dispose. The BaseCall's inner call is cast to SpidrCall.
     */
    private void terminateActiveCall(BaseCall baseCall, KandyCallTerminationReason reason) {
        KandyLog.d(TAG, "terminateActiveCall: terminating call. Session id: " + baseCall.getSessionId()
                + " callTerminationReason: " + reason);

        SpidrCall call = (SpidrCall) baseCall.getCall();

        call.setCallState(KandyCallState.TERMINATED);
        call.setTerminationReason(reason);

        onCallStateChanged(KandyCallState.TERMINATED, call);
        handleCallTermination(call);
    }

    /**
     * Runs incomingCall on a new background thread with a KandyIncomingDummyCall ringing from the
     * dummy address; incomingCall recognizes that address, ignores the call and never registers
     * it. An address that KandyRecord rejects leaves the dummy call's caller null.
     */
    private void emulateIncommingDummyCall() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                KandyRecord destination = null;
                try {
                    destination = new KandyRecord("webrtcinit@webrtcinit.webrtcinit<mailto:webrtcinit@webrtcinit.webrtcinit>");
                } catch (KandyIllegalArgumentException e1) {
                    KandyLog.e(TAG, "emulateIncommingDummyCall(); LocalizedMessage" + e1.getLocalizedMessage(), e1);
                }
                KandyIncomingDummyCall call = new KandyIncomingDummyCall();
                call.setCaller(destination);
                call.changeCallState(KandyCallState.RINGING);
                incomingCall(call);
            }
        });

        t.start();
    }


    /**
     * Save the incoming call sessionId to event table sessionId.
     *
     */
    private void setCallSessionId(BaseCall baseCall) {
        String sessionId = null;

        IKandyEvent kandyEvent = null;
        if (pendingEvents.containsKey(baseCall.getCallee())) {
            kandyEvent = pendingEvents.get(baseCall.getCallee());
        }

        if (kandyEvent != null) {
            sessionId = kandyEvent.getSessionId();
        }

        if (!TextUtils.isEmpty(sessionId)) {
            // Set the call session Id, same as incoming event
            KandyLog.d(TAG, "setCallSessionId:  Yes: " + sessionId);
            baseCall.setSessionId(sessionId);

            Log.d(TAG, "setCallSessionId: Deleting sessionId from mPendingEventMap , key: "
                    + baseCall.getCallee() + ", value:" + baseCall.getSessionId());

            pendingEvents.remove(baseCall.getCallee());
            Log.d(TAG, "setCallSessionId: sessionId deleted from mPendingEventMap , size of map : "
                    + pendingEvents.size());
        } else {
            KandyLog.d(TAG, "setCallSessionId: "
                    + "No: SessionId not found in mPendingEventMap,previous sessionId will use. sessionId:" + baseCall.getSessionId());
        }
    }
}

/*
 * Keeps a list of live BaseCall objects that subclasses add to and remove from, and answers the
 * provider's query methods by scanning that list. Call creation, camera rotation and the platform
 * checks are left abstract, and startCall, dialNumber and setVideoOrientation map onto them with a
 * null caller and fixed options. Two queries are not served here and throw
 * UnsupportedOperationException.
 */
package com.ixroto.kandy.core.services.calls;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMediaState;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.connection.model.ConfigurationManager;
import com.ixroto.kandy.core.services.calls.listeners.ForwardAckListener;
import com.ixroto.kandy.internal.services.calls.model.BaseCall;
import com.ixroto.kandy.registration.RegistrationManager;
import com.ixroto.kandy.services.calls.CallNotifier;
import com.ixroto.kandy.util.KandyLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The provider's call service as the call core implements it: it keeps the calls going on, each
 * under the other party's address, tells the listeners of them (CallNotifier), and answers the
 * provider's requests (startCall, dialNumber, ...) with the call core's own operations.
 */
public abstract class CallCoreService extends CallNotifier {

    private static final String TAG = CallCoreService.class.getSimpleName();

    /**
     * Copy-on-write, so the query loops below can iterate while calls are added or removed on
     * other threads, each loop seeing a snapshot. Subclasses own adding and removing through
     * addCall and removeCall, and a call that is never removed keeps counting in isMuted and
     * isInCall.
     */
    private final List<BaseCall> calls = new CopyOnWriteArrayList<BaseCall>();

    public abstract IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee,
                                                      KandyOutgingVoipCallOptions outgoingVoipCallOptions);

    public abstract IKandyOutgoingCall createPstnCall(KandyRecord caller, String destination,
                                                      KandyOutgoingPSTNCallOptions outgingPSTNCallOption);

    public abstract IKandyOutgoingCall createSipTrunkCall(KandyRecord caller, KandyRecord callee);

    public abstract void rotateCameraOrientation(KandyVideoCallImageOrientation orientation);

    public abstract void forwardAck(String callId, String sessionId, ForwardAckListener listener);

    public abstract boolean isInGsmCall();

    public abstract void handleReceivedIncomingCall(KandyIncomingCallMessage incomingCall,
                                                    KandyResponseListener listener);

    public abstract void associateDid(String did, KandyResponseListener listener);

    public abstract void dissociateDid(String did, KandyResponseListener listener);

    public abstract KandyCallSettings getSettings();

    protected void addCall(BaseCall call) {
        // There is no duplicate check: adding the same call twice keeps two entries, and one
        // removeCall takes out only one of them.
        calls.add(call);
    }

    /**
     * A null call is ignored.
     */
    protected void removeCall(BaseCall call) {
        if (call != null) {
            calls.remove(call);
        }
    }

    /**
     * @return the call with the party at the address: the party's own, or the address it was
     * called at; null if there is none
     */
    public IKandyCall getActiveCall(String uri) {
        // A null uri matches nothing instead of failing in equals.
        if (uri == null) {
            return null;
        }
        for (BaseCall call : calls) {
            KandyRecord callee = call.getCallee();
            // The callee's uri is checked first, then the remote record, and the first call in
            // insertion order that matches wins; for example, two calls with the same party return
            // the older one.
            if ((callee != null && uri.equals(callee.getUri())) || call.hasSameRemoteRecord(uri)) {
                return call;
            }
        }
        return null;
    }

    /**
     * The app has no listener for the state of a call's media; it is logged.
     */
    public void onMediaStateChanged(IKandyCall call, KandyMediaState kandyMediaState) {
        // call must not be null, since its id is read for the log line.
        KandyLog.debug(TAG, "onMediaStateChanged: state: " + kandyMediaState + " call: " + call.getCallId());
    }

    @Override
    public IKandyOutgoingCall startCall(KandyRecord to, boolean makeVideoCallDefault) {
        // A null caller is passed, leaving createVoipCall to decide what that means, and the
        // boolean only picks between the two video start options.
        return createVoipCall(null, to, makeVideoCallDefault ? KandyOutgingVoipCallOptions.START_CALL_WITH_VIDEO
                : KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO);
    }

    @Override
    public IKandyOutgoingCall dialNumber(String phone) {
        // The same pattern for phone numbers: a null caller and no PSTN options.
        return createPstnCall(null, phone, KandyOutgoingPSTNCallOptions.NONE);
    }

    @Override
    public void setVideoOrientation(KandyVideoCallImageOrientation orientation) {
        rotateCameraOrientation(orientation);
    }

    /**
     * Call information comes from the KANDY provider.
     */
    @Override
    public void requestCallInfo(String callId, KandyResponseListener listener) {
        // Always throws, so callers that reach the call core directly must not use this.
        throw new UnsupportedOperationException();
    }

    /**
     * Whether a call going on is muted.
     */
    @Override
    public boolean isMuted() {
        // True as soon as any listed call is muted, whatever its state, and an empty list gives
        // false.
        for (BaseCall call : calls) {
            if (call.isMute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Video activity comes from the KANDY provider.
     */
    @Override
    public boolean isVideoActive() {
        // Always throws, like requestCallInfo.
        throw new UnsupportedOperationException();
    }

    /**
     * Whether a call has been made or has come, and not ended.
     */
    @Override
    public boolean isInCall() {
        for (BaseCall call : calls) {
            // Any call not in TERMINATED counts; for example, one terminated call and one in
            // another state give true.
            if (call.getCallState() != KandyCallState.TERMINATED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isInGSMCall() {
        // Bridges the provider's isInGSMCall name to the subclass's isInGsmCall.
        return isInGsmCall();
    }

    /**
     * The base layer's configuration and version, as the registration applies them.
     */
    @Override
    public ConfigurationManager getSpidrService() {
        // Read from RegistrationManager on every call, so it reflects whatever configuration the
        // registration holds at that moment.
        return RegistrationManager.getInstance().getConfigurationManager();
    }
}

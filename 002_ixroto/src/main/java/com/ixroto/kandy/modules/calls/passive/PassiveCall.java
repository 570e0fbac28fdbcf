/*
 * Built either from outgoing call options or from a push's incoming call message, it records what
 * the call core will need. establish then picks the core method by the call type. accept only
 * marks the call as answering, for the real call to pick up when it arrives.
 */
package com.ixroto.kandy.modules.calls.passive;

import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.core.services.calls.model.CallDirection;
import com.ixroto.kandy.internal.services.calls.model.BaseCall;
import com.ixroto.kandy.spidr.SpidrCallCoreService;

/**
 * A call that the base layer has not made yet: an outgoing call until it is established, which has
 * the call core make it; or an incoming call a push has announced, which the user may answer
 * before the call itself arrives.
 */
public class PassiveCall extends BaseCall {

    private KandyOutgingVoipCallOptions options;
    /**
     * Defaults to NONE, so a PSTN call made without setPstnCallOptions still has options to pass.
     */
    private KandyOutgoingPSTNCallOptions pstnCallOptions = KandyOutgoingPSTNCallOptions.NONE;

    public PassiveCall(KandyRecord caller, KandyRecord callee, KandyOutgingVoipCallOptions options) {
        super(callee);
        this.caller = caller;
        this.options = options;
        // Each flag is true only for its own option, so any other option, or null, leaves both
        // false.
        this.videoCall = KandyOutgingVoipCallOptions.START_CALL_WITH_VIDEO.equals(options);
        this.audioOnlyCall = KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL.equals(options);
    }

    public PassiveCall(KandyIncomingCallMessage message) {
        super(message.getSource());
        // The call id and video flag are taken from the push, before the call itself exists.
        setCallId(message.getCallId());
        this.videoCall = message.isVideo();
        this.incoming = true;
        this.direction = CallDirection.INCOMING;
        // The remote party is set from the push's source, together with whether the push reports a
        // PSTN call.
        initRemoteParty(message.getSource(), message.isPSTN());
    }

    public void setPstnCallOptions(KandyOutgoingPSTNCallOptions pstnCallOptions) {
        this.pstnCallOptions = pstnCallOptions;
    }

    /**
     * Has the call core make the call, as its type is, and establish it; the listener hears how
     * that went.
     */
    @Override
    public void establish(KandyCallResponseListener listener) {
        SpidrCallCoreService core = SpidrCallCoreService.getInstance();
        // callType comes from BaseCall. PSTN passes the callee's uri string with the PSTN options,
        // SIP trunk passes the whole record, and every other type is made as a VoIP call with the
        // outgoing options.
        switch (callType) {
            case PSTN:
                core.createPstnCallAsync(caller, sourceRecord.getUri(), pstnCallOptions, listener);
                break;
            case SIP_TRUNK:
                core.createSipTrunkCallAsync(caller, sourceRecord, listener);
                break;
            default:
                core.createVoipCallAsync(caller, sourceRecord, listener, options);
                break;
        }
    }

    /**
     * The user answers before the call has arrived: it is accepted when it does.
     */
    @Override
    public void accept(boolean isVideoEnabled, KandyCallResponseListener listener) {
        // Only the state changes here, and isVideoEnabled is not read. The listener, when given,
        // hears success at once, before anything reaches the call core.
        callState = KandyCallState.ANSWERING;
        if (listener != null) {
            listener.onRequestSucceeded(this);
        }
    }
}

/*
 * Puts a call on hold by having the WebRTC call create a new local offer and storing that SDP for
 * the inherited offer handling. The constructor allows the operation from IN_CALL and
 * REMOTELY_HELD. On success the new state depends on whether the remote side had already held the
 * call, and holdCallSucceed is then dispatched. An incoming answer may be rewritten before it
 * reaches the inherited setIncomingAnswer.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.utilities.Config;

public class HoldLocalOfferOperation extends LocalOfferOperation{


    public HoldLocalOfferOperation(Call session) {
        super(session);
        operationDescription = "Hold Local Offer Operation";
        operationID = "Hold";
        TAG = "HoldLocalOfferOperation";
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationHandler) {
        // The three flags are passed unchanged to createOutgoingOffer, which defines them. The
        // returned SDP goes into localOfferSDP, which LocalOfferOperation uses afterwards.
        call.getWebRTCCall().createOutgoingOffer(false, false,true, new WebRTCHandler()
        {
            @Override
            public void onSuccess(String sdp)
            {
                localOfferSDP = sdp;
                LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + sdp);
                operationHandler.onFinish();
            }

            @Override
            public void onFail(MobileError error)
            {
                operationHandler.onFail(error);
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
            }
        });
    }

    @Override
    public void callSuccessOperationCallBack() {
        // The old state is read before it is overwritten. For example, REMOTELY_HELD becomes
        // ON_DOUBLE_HOLD, while IN_CALL, or any other state, becomes ON_HOLD.
        if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD) {
            call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
        } else {
            call.setCallState(CallState.Type.ON_HOLD);
        }
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run()
            {
                call.getCallApplicationListener().holdCallSucceed(call);
            }
        }, call);
    }

    @Override
    public void setIncomingAnswer(String remoteSDPStr, WebRTCHandler webRTCHandler)
    {
        if (Config.forceDisableMediaOnHold)
        {
            LogManager.log(Constants.LogLevel.TRACE, TAG,
                    getClass().getSimpleName() + ": setIncomingAnswer: Modifying the SDP");
            // With forceDisableMediaOnHold set, every "a=recvonly" in the answer becomes
            // "a=inactive", so the SDP states that media flows in neither direction instead of
            // only toward this side.
            String remoteModifiedSDP = remoteSDPStr.replace("a=recvonly", "a=inactive");
            super.setIncomingAnswer(remoteModifiedSDP, webRTCHandler);
        }
        else
        {
            super.setIncomingAnswer(remoteSDPStr, webRTCHandler);
        }

    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        // The call state is left as it was on failure. Only the listener is told, through the
        // dispatcher.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run()
            {
                call.getCallApplicationListener().holdCallFailed(call, error);
            }
        }, call);
    }
}

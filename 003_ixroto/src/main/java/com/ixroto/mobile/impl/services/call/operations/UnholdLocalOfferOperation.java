/*
 * Builds the SDP offer that takes a held call off hold. It is allowed only from ON_HOLD or
 * ON_DOUBLE_HOLD. It asks the WebRTC call for an outgoing offer with the requested audio and video
 * flags, keeps the result in localOfferSDP and reports back through the operation interface. When
 * the operation later succeeds, the call state drops one hold level and the application listener
 * is told on the dispatcher thread; on failure the listener gets the error instead.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class UnholdLocalOfferOperation extends LocalOfferOperation {

    /**
     * Media flags passed unchanged to createOutgoingOffer; they are fixed in the constructor and
     * never re-read from the call's media attributes.
     */
    boolean audio;
    boolean video;

    public UnholdLocalOfferOperation(Call call, boolean audio, boolean video) {
        super(call);
        operationDescription = "UnHold Local Offer Operation";
        operationID = "UnHold";
        TAG = "UnHoldLocalOfferOperation";
        allowedCallStates.add(CallState.Type.ON_HOLD);
        allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);

        this.audio = audio;
        this.video = video;
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        call.getWebRTCCall().createOutgoingOffer(audio, video, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String createdSDP) {
                // Set the updated SDP to Operation
                localOfferSDP = createdSDP;
                LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + createdSDP);
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError mobileError) {
                operationInterface.onFail(mobileError);
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
            }
        });
    }

    @Override
    public void callSuccessOperationCallBack() {
        // Undoing our own hold leaves the remote side's hold in place, so ON_DOUBLE_HOLD becomes
        // REMOTELY_HELD while plain ON_HOLD returns to IN_CALL; any other state is left as it is.
        if (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD) {
            call.setCallState(CallState.Type.REMOTELY_HELD);
        } else if (call.getCallState().getType() == CallState.Type.ON_HOLD) {
            call.setCallState(CallState.Type.IN_CALL);
        }

        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().unHoldCallSucceed(call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(final MobileError mobileError) {

        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().unHoldCallFailed(call, mobileError);
            }
        }, call);
    }
}

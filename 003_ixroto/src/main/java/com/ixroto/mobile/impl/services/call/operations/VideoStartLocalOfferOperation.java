/*
 * Adds local video to an established call by producing a new SDP offer that keeps the call's
 * current local audio setting and turns video on. It is valid only in IN_CALL or REMOTELY_HELD and
 * only while local video is off. The created offer lands in localOfferSDP. Success records video
 * as preferred and notifies the listener on the dispatcher thread. A rollback first regenerates an
 * offer without video before handing over to the inherited rollback.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class VideoStartLocalOfferOperation extends LocalOfferOperation {

    public VideoStartLocalOfferOperation(Call call) {
        super(call);
        operationDescription = "Video Start Local Offer Operation";
        operationID = "VideoStart";
        TAG = "VideoStartLocalOfferOperation";
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
    }

    @Override
    protected boolean isValidOperation() {
        return (allowedCallStates.contains(call.getCallState().getType())
                && !call.getMediaAttributes().getLocalVideo());
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        call.getWebRTCCall().createOutgoingOffer(call.getMediaAttributes().getLocalAudio(), true, false, new WebRTCHandler() {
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
        // Only the preferred attributes are updated here; getMediaAttributes is only read by this
        // class, never set.
        call.preferedMediaAttributes.setLocalVideo(true);

        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStartSucceed(call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(final MobileError mobileError) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStartFailed(call, mobileError);
            }
        }, call);
    }

    @Override
    protected void webRTCRollback(final WebRTCHandler webRTCHandler) {
        // Creating offer with previous media attributes
        call.getWebRTCCall().createOutgoingOffer(call.getMediaAttributes().getLocalAudio(), false, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String s) {
                VideoStartLocalOfferOperation.super.webRTCRollback(webRTCHandler);
            }

            @Override
            public void onFail(MobileError mobileError) {
                VideoStartLocalOfferOperation.super.webRTCRollback(webRTCHandler);
            }
        });
    }
}

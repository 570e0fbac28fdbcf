/*
 * Accepts an incoming call by producing a local answer SDP for the remote offer and then sending
 * it to the server together with custom parameters. The local step turns audio on, sets video as
 * requested and moves the call to ANSWERING. It then either reuses an SDP already built under
 * trickle ICE or initializes WebRTC and processes the offer. Success moves the call to IN_CALL and
 * dispatches acceptCallSucceed. Failure disposes the call as ENDED with status 9906 and dispatches
 * acceptCallFailed.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

public class ICallAcceptOperation extends CallAcceptOperationBase {

    /**
     * Passed unchanged to the accept request in sendRestToServer.
     */
    private Map<String, String> customParameters;

    public ICallAcceptOperation(Call session, String remoteOfferSDP, Boolean isVideoEnabled, Map<String, String> customParameters) {
        super(session, remoteOfferSDP, isVideoEnabled);
        operationDescription = "Incoming Call Accept Remote Offer Operation";
        operationID = "IncomingCallAccept";
        TAG = "ICallAcceptRemoteOfferOperation";
        this.customParameters = customParameters;
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationHandler) {

        call.preferedMediaAttributes.setLocalAudio(true);
        call.preferedMediaAttributes.setLocalVideo(videoEnabled);
        // ANSWERING is set before any SDP work, so the call shows this state even if processing
        // the offer later fails.
        call.setCallState(CallState.Type.ANSWERING);
        // When trickle ICE is configured and the WebRTC call already holds a local SDP, initialize
        // is not called again.
        if (Config.iceOption == ICEOptions.ICE_TRICKLE && call.getWebRTCCall().getLocalSDP() != null)
        {
            if (call.preferedMediaAttributes.getLocalVideo()) {
                // With video the existing webrtc call processes the offer again
                // instead of reusing its local SDP.
                processIncomingOffer(operationHandler);
            }
            else {
                // For audio-only accepts, the existing local SDP becomes the answer directly,
                // without another incomingOffer pass.
                localAnswerSDP = call.getWebRTCCall().getLocalSDP();
                operationHandler.onFinish();

            }
            return;

        } else
        {
            // The second argument is true when the remote offer has no video m-line, matching the
            // single-m-line flag used by the pre-accept path.
            call.getWebRTCCall().initialize(videoEnabled, !remoteSdpContainsVideoMLine, call.getLocalVideoView(), call
                    .getRemoteVideoView());
            processIncomingOffer(operationHandler);
        }
    }

    /**
     * Hands the remote offer to WebRTC with the preferred audio and video flags. The SDP it
     * returns becomes localAnswerSDP, which the REST step sends.
     */
    private void processIncomingOffer(final OperationInterface operationHandler) {
        call.getWebRTCCall().incomingOffer(remoteOfferSDP, call.preferedMediaAttributes.getLocalAudio(),
                call.preferedMediaAttributes.getLocalVideo(), new WebRTCHandler()
                {
                    @Override
                    public void onSuccess(String localSDP)
                    {
                        localAnswerSDP = localSDP;
                        operationHandler.onFinish();
                    }

                    @Override
                    public void onFail(MobileError error) {
                        operationHandler.onFail(error);
                    }
                });
    }


    @Override
    protected void sendRestToServer(final OperationInterface operationHandler) {

        LogManager.log(Constants.LogLevel.INFO, TAG, "Sending accept call request to server");

        RestResponseHandler restHandler = new RestResponseHandler("callControlResponse", "ICallAnswerResponseHandler") {
            @Override
            public void onFinish(RestResponse restResponse) {

                // Records the current time in milliseconds under callMetric once the server has
                // accepted the answer.
                call.additionalInfo("callMetric", "callRestSent", System.currentTimeMillis());
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallAnswerRequestToServer sent successfully.");
                operationHandler.onFinish();
            }

            @Override
            public void onFail(MobileError errorInfo) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallAnswerRequestToServer failed because of : " + errorInfo
                        .getErrorMessage());
                operationHandler.onFail(errorInfo);

            }
        };

        // localAnswerSDP must already be set by the local step. The cast requires the call to be
        // an IncomingCall.
        RequestAdapterFactory.createRequestAdapter()
                .sendAcceptCallRequest((IncomingCall) call, localAnswerSDP, customParameters, restHandler);

    }

    @Override
    public void callSuccessOperationCallBack() {

        call.setCallState(CallState.Type.IN_CALL);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {

                call.getCallApplicationListener().acceptCallSucceed((IncomingCall) call);
            }
        }, call);

    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {

        // The error's message becomes the end reason, and the call is disposed before the listener
        // hears of the failure.
        CallState state = new CallState(CallState.Type.ENDED, error.getErrorMessage(), 9906);
        call.dispose(state);

        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {

                call.getCallApplicationListener().acceptCallFailed((IncomingCall) call, error);
            }
        }, call);

    }

}

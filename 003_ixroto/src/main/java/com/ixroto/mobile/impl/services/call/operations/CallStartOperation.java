/*
 * Starts an outgoing call through the Operation base. executeWithHandler moves the call to
 * DIALING, initializes the WebRTC session for the requested media type and creates a local offer.
 * The base handler stores that offer in localOfferSDP. sendRestToServer sends localOfferSDP, so it
 * relies on the offer having been created first, and chooses the anonymous callMe request or the
 * regular outgoing call request by login type. On success the application listener hears that the
 * call was established unless the call already ended; on failure the call is disposed and the
 * listener is told.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

/**
 *
 * Operation for starting the call
 *
 */
public class CallStartOperation extends CallStartOperationBase<OutgoingCall> {

    /**
     * Extra parameters sent only with the regular outgoing call request; the anonymous path
     * ignores them.
     */
    private Map<String, String> customParameters;

    public CallStartOperation(
            OutgoingCall call, CallStartTypes callType,
            Map<String, String> customParameters) {
        super(call, callType);

        this.operationDescription = "Call Start Operation";
        this.operationID = "CallStart";
        this.TAG = "CallStartOperation";
        this.customParameters = customParameters;
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {

        call.setCallState(CallState.Type.DIALING);
        // The video flag is true only for CST_VIDEO and the audio-only flag only for
        // CST_AUDIO_ONLY, so CST_AUDIO passes false for both.
        call.getWebRTCCall().initialize(callType == CallStartTypes.CST_VIDEO,
                callType == CallStartTypes.CST_AUDIO_ONLY,
                call.getLocalVideoView(), call.getRemoteVideoView());
        WebRTCHandler handler = createWebRTCHandler(operationInterface);
        // Local audio is always requested; local video only for CST_VIDEO.
        call.getWebRTCCall().createAndSetOutgoingOffer(true, callType == CallStartTypes.CST_VIDEO, false, handler);
    }

    @Override
    protected void sendRestToServer(OperationInterface operationInterface) {

        LogManager.log(Constants.LogLevel.INFO, TAG, "Sending call start request to server");

        RestResponseHandler responseHandler;

        // Both anonymous login types use the callMe request, whose body is read under
        // callMeResponse. That path casts the call to AnonymousCall, so in these modes the
        // OutgoingCall must be one. Every other login type reads callControlResponse.
        if (Config.loginType == Constants.LoginType.REGULAR_ANONYMOUS
                || Config.loginType == Constants.LoginType.TOKEN_BASED_ANONYMOUS) {

            responseHandler = createRestResponseHandler("callMeResponse", "CallStartResponse",
                    operationInterface);

            // This part is valid for anonymous calls only.
            // In case of anonymous user callMe request is sent.
            RequestAdapterFactory.createRequestAdapter().sendAnonymCallRequest((AnonymousCall) call,
                    localOfferSDP, responseHandler);

        } else {

            responseHandler = createRestResponseHandler("callControlResponse",
                    "CallStartResponse", operationInterface);

            RequestAdapterFactory.createRequestAdapter().sendOutGoingCallRequest(call, localOfferSDP, customParameters,
                    responseHandler);
        }
    }

    @Override
    public void callSuccessOperationCallBack() {

        // An ENDED state here means the call ended while the start was in progress. The listener
        // is not notified, and only the blacklist entry for its ID is removed.
        if (call.getCallState().getType() == CallState.Type.ENDED) {

            // Call has already ended, so remove it from the black list.
            CallService.getInstance().removeFromBlacklist(call.getCallId());
            return;
        }

        // Listener calls go through the call's thread dispatcher rather than running on the
        // current thread.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().establishCallSucceeded(call);
            }
        });
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "establish call failed: " + error
                .getErrorCode() + " desc:" + error.getErrorMessage());
        // The call is disposed before the listener is notified, so the listener sees it already
        // ended; 9906 is the end-state code.
        CallState endCallState =
                new CallState(CallState.Type.ENDED, error.getErrorMessage(), 9906);
        call.dispose(endCallState);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().establishCallFailed(call, error);
            }
        });
    }
}

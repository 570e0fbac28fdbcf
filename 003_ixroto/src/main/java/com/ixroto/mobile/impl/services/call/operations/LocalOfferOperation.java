/*
 * Base for operations that renegotiate a call with a local SDP offer held in localOfferSDP.
 * sendRestToServer posts that offer as a start-call-update request, and setIncomingAnswer later
 * applies the server's answer together with the same offer. The executor enters CREATING_OFFER
 * when such an operation starts, and the operation is valid only if the call's state is in
 * allowedCallStates. Rollback passes the call's preferred local audio and video settings.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

public abstract class LocalOfferOperation extends Operation implements AnswerWaitingOperation
{
    /**
     * The local SDP offer; it is read both when posting the update and when applying the answer,
     * so it must not change between the two.
     */
    String localOfferSDP;


    protected LocalOfferOperation(Call call)
    {
        super(call);
        operationDescription = "Local Offer Operation";
        operationID = "LocalOfferOperation";
        TAG = "LocalOfferOperation";
        // While the executor is in CREATING_OFFER, a colliding remote offer makes it call this
        // operation's fail callback with 491 before dropping it.
        this.initialExecutorState = ExecutorStates.CREATING_OFFER;
    }

    @Override
    protected boolean isValidOperation()
    {
        // allowedCallStates starts empty in the base class, so with no states added every call
        // state is rejected.
        return allowedCallStates.contains(call.getCallState().getType());
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface)
    {
        final String sendSDP = localOfferSDP;
        String responseBodyName;
        // Anonymous logins expect the response body under callMeResponse; all other login types
        // expect callControlResponse.
        if (Config.loginType == Constants.LoginType.REGULAR_ANONYMOUS || Config.loginType == Constants.LoginType.TOKEN_BASED_ANONYMOUS)
        {
            responseBodyName = "callMeResponse";
        }
        else
        {
            responseBodyName = "callControlResponse";
        }
        RequestAdapterFactory.createRequestAdapter().sendStartCallUpdateRequest(call, sendSDP, new RestResponseHandler(responseBodyName, "CallUpdateResponseHandler")
        {

            @Override
            public void onFinish(RestResponse response)
            {
                // The response body is not read; success only tells the executor to start waiting
                // for the answer.
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error)
            {
                operationInterface.onFail(error);
                // The log treats code 42 as the call no longer existing on the server. The call is
                // disposed as ENDED after the executor has already been told of the failure.
                if (error.getErrorCode() == 42)
                {
                    LogManager.log(Constants.LogLevel.WARNING, LocalOfferOperation.this.TAG, "Ending call since call update rest request returns REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST error for " + operationDescription +
                            ". Error: " + error.getErrorMessage() + " Error Code:" + error.getErrorCode());
                    call.dispose(new CallState(CallState.Type.ENDED, "Call does not exist on server", 9906));
                }
            }
        });
    }

    @Override
    public void setIncomingAnswer(String remoteSDPStr, WebRTCHandler webRTCHandler)
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting incoming answer");
        // Both the answer and the stored offer are passed, so the offer that was sent and its
        // answer are set as a pair.
        call.getWebRTCCall().setLocalOfferRemoteAnswer(remoteSDPStr, localOfferSDP, false, webRTCHandler);
    }

    @Override
    protected void webRTCRollback(WebRTCHandler webRTCHandler)
    {
        // Unlike the base rollback, this passes the call's preferred local audio and video flags
        // to the WebRTC rollback.
        call.getWebRTCCall().rollback(call.preferedMediaAttributes.getLocalAudio(), call.preferedMediaAttributes.getLocalVideo(), webRTCHandler);
    }
}

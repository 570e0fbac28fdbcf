/*
 * Hands a held call over to a second, consulted session. The constructor adds ON_HOLD to the
 * allowed states, and isValidOperation requires both the call and the target to be in an allowed
 * state. The local step finishes at once without building an offer. The REST step sends the
 * transfer request naming both sessions, and on success it releases the call's WebRTC media. An
 * incoming answer SDP is not applied: the call is disposed as ENDED with status 9900 and
 * transferCallSucceed is dispatched to the application listener.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class ConsultativeTransferOfferOperation extends LocalOfferOperation {
    /**
     * The other leg of the transfer. It must be non-null and in a state from allowedCallStates for
     * the operation to be valid.
     */
    private CallInterface targetSession;

    public ConsultativeTransferOfferOperation(Call session, CallInterface targetSession) {
        super(session);
        operationDescription = "Consultative Transfer Local Offer Operation";
        operationID = "ConsultativeTransfer";
        TAG = "ConsultativeTransferLocalOfferOperation";
        this.targetSession = targetSession;
        allowedCallStates.add(CallState.Type.ON_HOLD);
        waitingTimeoutValue = 150;
    }

    @Override
    protected boolean isValidOperation() {
        // The && chain stops at the first null, so getCallState is never read on a missing call or
        // target. Both legs are checked against the same allowedCallStates set.
        return call != null && targetSession != null && allowedCallStates.contains(call.getCallState().getType())
               && allowedCallStates.contains(
                        targetSession.getCallState().getType());
    }

    @Override
    protected void executeWithHandler(OperationInterface operationHandler) {
        // No local SDP work is needed for a transfer, so the step reports completion straight away
        // and the executor can move on.
        operationHandler.onFinish();
    }

    /**
     * Receiving the answer to the consultative transfer offer ends the call.
     *
     * @param remoteSDPStr remote answer SDP
     * @param webRTCHandler handler for the answer
     */

    @Override
    public void setIncomingAnswer(String remoteSDPStr, WebRTCHandler webRTCHandler) {
        // Neither remoteSDPStr nor webRTCHandler is used, and webRTCHandler receives no callback
        // from this method.
        CallState callState = new CallState(CallState.Type.ENDED, "Reason not provided", 9900);
        call.dispose(callState);
        callSuccessOperationCallBack();
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationHandler) {

        RestResponseHandler responseHandler = new RestResponseHandler("callControlResponse", "" +
                "ConsultativeTransferOperationHandler")
        {
            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Consultative Call transfer response success. Stopping local media.");
                operationHandler.onFinish();
                // Only local media is released after the server accepts the transfer. The Call
                // object itself is not disposed here.
                call.getWebRTCCall().dispose();
            }

            @Override
            public void onFail(MobileError errorInfo)
            {
                // The handler is failed for every error. Code 42 additionally ends the call
                // locally with status 9906.
                operationHandler.onFail(errorInfo);
                // Error code 42 (REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST): the session no longer exists on the server, so the call is ended.
                if(errorInfo.getErrorCode() == 42){
                    LogManager.log(Constants.LogLevel.WARNING, TAG, "Ending call since call update rest request returns REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST" +
                            " error for "+operationDescription+". Error: "+ errorInfo.getErrorMessage() + " Error Code:"+errorInfo.getErrorCode());
                    call.dispose(new CallState(CallState.Type.ENDED, "Call does not exist on server", 9906));
                }
            }
        };

        // The request carries both the current call and the target session, and the response is
        // read as callControlResponse.
        RequestAdapterFactory.createRequestAdapter()
                .sendConsultativeTransferRequest(call, targetSession, responseHandler);
    }

    @Override
    public void callSuccessOperationCallBack() {
        // The listener runs through the call's thread dispatcher rather than on the thread that
        // delivered the answer or response.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().transferCallSucceed(call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        // A null error is replaced by code 4007, so transferCallFailed always receives a
        // MobileError. The variable is final so the anonymous Runnable can capture it.
        final MobileError mobileError =
                        (error == null) ? new MobileError(4007, "Consultative Transfer session failed") : error;
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().transferCallFailed(call, mobileError);
            }
        }, call);
    }
}

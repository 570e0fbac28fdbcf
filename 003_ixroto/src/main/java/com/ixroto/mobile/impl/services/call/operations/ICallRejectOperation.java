/*
 * Rejects an incoming call. It is valid only while the call is INITIAL or RINGING and the
 * IncomingCall's canBeReject flag is set. The local step disposes the call as ENDED with status
 * 9902, and the REST step sends the reject request. The outcome reaches rejectCallSuccedded or
 * rejectCallFailed through the call's thread dispatcher.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

import java.util.Arrays;

public class ICallRejectOperation extends Operation {

    public ICallRejectOperation(IncomingCall session) {
        super(session);
        operationDescription = "Incoming Call Reject Operation";
        operationID = "IncomingCallReject";
        TAG = "ICallRejectOperation";
        // INITIAL is accepted as well as RINGING, so a call can be rejected before it starts
        // ringing.
        allowedCallStates.addAll(Arrays.asList(new CallState.Type[]{CallState.Type.INITIAL, CallState.Type.RINGING}));
    }

    @Override
    protected boolean isValidOperation() {
        // The cast relies on the constructor taking an IncomingCall. Both the state check and
        // canBeReject must pass.
        return allowedCallStates.contains(call.getCallState().getType()) && ((IncomingCall) call).canBeReject;

    }

    @Override
    protected void executeWithHandler(OperationInterface operationHandler) {

        // Reject locally
        CallState callState = new CallState(CallState.Type.ENDED, "Rejected by local user", 9902);
        // The call is disposed here whatever the server answers later. onFail only reports
        // rejectCallFailed and does not restore the call.
        call.dispose(callState);
        operationHandler.onFinish();
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationHandler) {
         // The response body is read as callDispositionResponse, unlike the callControlResponse
         // that accept and transfer use.
         RestResponseHandler responseHandler = new RestResponseHandler("callDispositionResponse", "CallRejectResponseHandler") {
            @Override
            public void onFinish(RestResponse restResponse) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallRejectRequestToServer sent successfully.");
                operationHandler.onFinish();
            }

            @Override
            public void onFail(MobileError errorInfo) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallRejectRequestToServer failed because of : " + errorInfo
                        .getErrorMessage());
                operationHandler.onFail(errorInfo);
            }
        };

        RequestAdapterFactory.createRequestAdapter().sendRejectCallRequest((IncomingCall) call, responseHandler);
    }

    @Override
    protected void callSuccessOperationCallBack() {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().rejectCallSuccedded((IncomingCall) call);
            }
        });

    }

    @Override
    protected void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().rejectCallFailed((IncomingCall) call, error);
            }
        });

    }
}

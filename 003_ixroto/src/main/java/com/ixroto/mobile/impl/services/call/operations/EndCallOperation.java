package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

/**
 * Adds an end call REST request to local disposal; the request is sent only when the current
 * status code is 9901 and a callId is known.
 */
public class EndCallOperation extends DisposeCallOperation {

    private boolean shouldSendReason;

    public EndCallOperation(Call session, CallState endCallState, boolean shouldTriggerCallback) {

        // The reason is not sent by default
        this(session, endCallState, shouldTriggerCallback, false);
    }

    /**
     * Use this constructor to choose whether the call state's reason is sent with the end call request.
     * @param session Call
     * @param endCallState CallState
     * @param shouldTriggerCallback If Callback should be executed
     * @param sendReason if the reason should be sent to server
     */
    public EndCallOperation(Call session, CallState endCallState, boolean shouldTriggerCallback, boolean sendReason) {
        super(session, endCallState, shouldTriggerCallback);
        operationDescription =  "EndCallOperation";
        operationID = "EndCall";
        TAG = "EndCallOperation";
        this.shouldSendReason = sendReason;
    }

    @Override
    protected boolean isValidOperation() {
        // The operation is invalid only when the executor is in SENDING_REST and the call has no
        // callId yet.
        boolean isValid = !(call.getOperationExecutor().getExecuterState() == ExecutorStates.SENDING_REST && call.getCallId() == null);
        if(isValid == false)
        {
            LogManager.log(Constants.LogLevel.WARNING, TAG, operationDescription +" Executor state:SENDING_REST and callId is null");
        }
        return  isValid;
        // If the executor is already sending rest and callId is null then we dont schedule end call.
    }

    @Override
    protected void executeWithHandler(OperationInterface operationHandler) {

        // Delegates unchanged, so the call is disposed with endCallState before the handler
        // finishes.
        super.executeWithHandler(operationHandler);
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationHandler) {

        /**
         * The end call rest is only sent when the call state has status code 9901 and a callId is known.
         */
       if(call.getCallState().getStatusCode() == 9901
        && call.getCallId() != null)
        {
            String callResponseBodyName;

            /**
             * If it is anonymous login  means  rest is callMe client else it is callControlClient.
             */
            if(Config.loginType == Constants.LoginType.REGULAR_ANONYMOUS || Config.loginType == Constants.LoginType.TOKEN_BASED_ANONYMOUS)
            {
                callResponseBodyName = "callMeResponse";
            }
            else
            {
                callResponseBodyName = "callControlResponse";
            }
            LogManager.log(Constants.LogLevel.TRACE, TAG,"Sending"+ " "+operationDescription+ " "+"REST");
            RestResponseHandler restHandler = new RestResponseHandler(callResponseBodyName, "CallEndResponseHandler") {
                @Override
                public void onFinish(RestResponse restResponse) {
                    operationHandler.onFinish();
                }

                @Override
                public void onFail(MobileError errorInfo) {
                    // Only the error code is logged, not the message.
                    LogManager.log(Constants.LogLevel.INFO, TAG, "EndCall failed with reason: " + errorInfo.getErrorCode());
                    operationHandler.onFail(errorInfo);
                }
            };

            // The reason is taken from the call's current state and sent only when sendReason was
            // true; otherwise null is passed.
            RequestAdapterFactory.createRequestAdapter()
                    .sendEndCallRequest(call, restHandler, (this.shouldSendReason) ?
                                       call.getCallState().getReason() : null);
        }
        else
       {
           // No end call rest is sent. Mark the operation as complete to allow others to continue.
           operationHandler.onFinish();
       }

    }

    /**
     * Both callbacks only delegate, so shouldTriggerCallback still decides whether the listener is
     * told anything.
     */
    @Override
    public void callSuccessOperationCallBack() {
    super.callSuccessOperationCallBack();

    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        super.callFailOperationCallBack(error);
    }

}

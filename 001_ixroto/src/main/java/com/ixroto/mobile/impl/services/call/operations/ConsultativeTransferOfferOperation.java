package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

/**
 * This class provides methods required for completing consultative transfer operation.
 * 
 */
public class ConsultativeTransferOfferOperation extends LocalOfferOperation
{
    /** 
     * Target call session for consultative call transfer.
     */
    private CallInterface targetSession;

    /** 
     * Initializes consultative call transfer offer with calls.
     * @param call Call session from which consultative call transfer operation is to be performed.
     * @param targetSession Target session for completing consultative transfer.
     */
    public ConsultativeTransferOfferOperation(Call call, CallInterface targetSession) 
    {
        // Transfers this call to targetSession. Both calls must be ON_HOLD, and no local offer is
        // created.
        super(call);
        operationDescription = "Consultative Transfer Local Offer Operation";
        operationID = "ConsultativeTransfer";
        TAG = "ConsultativeTransferLocalOfferOperation";
        this.targetSession = targetSession;
        allowedCallStates.add(CallState.Type.ON_HOLD);
        waitingTimeoutValue = 150;
    }

    @Override
    protected boolean isValidOperation()
    {
        // A null call or target fails validation instead of throwing when its state is read below.
        if(call == null || targetSession == null)
        {
            return false;
        }

        // ON_HOLD is the only allowed state, and both calls must be in it.
        if (allowedCallStates.contains(call.getCallState().getType()) &&
            allowedCallStates.contains(targetSession.getCallState().getType()))
        {
            return true;
        }            

        return false;
    }

    @Override
    protected void executeWithHandler(final OperationInterface oi) 
    {
        // No offer is generated, so the operation moves straight on to the REST request.
        oi.onFinish();
    }

    /**
     * Ends this call and reports the transfer as succeeded; the answer is not applied.
     * 
     * @param answerSDP The remote answer to this call.
     * @param webRTCHandler Not used.
     */
    @Override
    public void setIncomingAnswer(String answerSDP, WebRTCHandler webRTCHandler)
    {
        // The call is disposed as ENDED with code 9900, then success is reported directly. The
        // answer SDP and handler are ignored.
        CallState state = new CallState(CallState.Type.ENDED, "Reason not provided" ,9900);
        call.dispose(state);
        callSuccessOperationCallBack();
    }

   /** 
    * Send consultative call transfer request to Rest layer.
    * @param oi Operation interface provides callbacks for success and failure scenarios.
    */
    @Override
    protected void sendRestToServer(final OperationInterface oi) 
    {
        RestResponseHandler restHandler = new RestResponseHandler("callControlResponse", "ConsultativeTransferOperationHandler")
        {
            @Override
            public final void onFinish(final RestResponse response)
            {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Consultative Call transfer response success. Stopping local media.");
                // The operation finishes before local media is disposed, so the success path runs
                // while WebRTC resources still exist.
                oi.onFinish();
                call.getWebRTCCall().dispose();
            }
             @Override
            public final void onFail(final MobileError error)
            {
                 // The failure is reported first. Only afterwards is the call possibly ended
                 // locally.
                 oi.onFail(error);
                 // Error 42 is the REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST case named in the log.
                 // The server no longer knows the call, so it is disposed as ENDED with code 9906.
                 if( error.getErrorCode() == 42)
                 {
                        LogManager.log(Constants.LogLevel.WARNING, TAG,
                            new StringBuilder().append("Ending call since call update rest request returns REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST error for ")
                                    .append(operationDescription).append(". Error: ").append(error.getErrorMessage())
                                    .append(" Error Code:").append(error.getErrorCode()).toString());
                              
                        call.dispose( new CallState(CallState.Type.ENDED, "Call does not exist on server", 9906)     );
                   
                 }
            }
        };
        
        RequestAdapterFactory.createRequestAdapter()
                .sendConsultativeTransferRequest(call,targetSession,restHandler);
    }

    /** 
     * Provide callback to application about successful completion of consultative call transfer.
     */
    @Override
    public void callSuccessOperationCallBack() 
    {
        // The call is also passed to the dispatcher, along with the runnable that notifies
        // transferCallSucceed.
        call.getThreadDispatcher().dispatchCallback(new Runnable() 
        {    
            @Override
            public final void run() 
            {
                call.getCallApplicationListener().transferCallSucceed(call);
            }
        }, call);
    }

   /** 
    * Provide callback to application about unsuccessful completion of consultative call transfer.
    * @param callFailOperationError Error response from server while completing consultative call transfer.
    */
    @Override
    public void callFailOperationCallBack(final MobileError callFailOperationError) 
    {        
        // A null error is replaced with error 4007, so transferCallFailed always receives a
        // non-null error.
        final MobileError error = callFailOperationError == null ? new MobileError(4007, "Consultative Transfer session failed") : callFailOperationError;
         
        call.getThreadDispatcher().dispatchCallback(new Runnable()  
        {    
            @Override
            public final void run()
            {
                call.getCallApplicationListener().transferCallFailed(call, error);
            }
        }, call);
    }
}

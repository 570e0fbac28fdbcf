/*
 * Applies a remote answer SDP to a call's WebRTC session as a call operation that sends nothing to
 * the server. The constructor limits it to the dialing, ringing, answering and session-progress
 * states, which isValidOperation checks. executeWithHandler moves the call to IN_CALL and hands
 * the SDP to the WebRTC layer, whose result then finishes or fails the operation. A failure also
 * ends and disposes of the call.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class AnswerOperation extends CallOperation{
    
    /**
     * The answer SDP received from the remote side, kept so it can be passed to incomingAnswer and
     * logged if applying it fails.
     */
    private String remoteAnswerSDP;
    
    public AnswerOperation(Call call, String remoteAnswerSDP) {
        super(call);
        operationDescription = "Answer Operation";
        operationID = "Answer";
        TAG = "AnswerOperation";
        
        allowedCallStates.add(CallState.Type.DIALING);
        allowedCallStates.add(CallState.Type.RINGING);
        allowedCallStates.add(CallState.Type.ANSWERING);
        allowedCallStates.add(CallState.Type.SESSION_PROGRESS);
        
        this.remoteAnswerSDP = remoteAnswerSDP;
        
    }

    @Override
    protected boolean isValidOperation() {        
        return allowedCallStates.contains(call.getCallState().getType());
    }

    @Override
    protected void executeWithHandler(final OperationInterface oi) {
        
        // The state becomes IN_CALL before the answer is applied, so it is already set when the
        // WebRTC callback runs; on failure the dispose below replaces it with ENDED.
        call.setCallState(CallState.Type.IN_CALL);
        
        call.getWebRTCCall().incomingAnswer(remoteAnswerSDP, false, new WebRTCHandler() {
            @Override
            public final void onSuccess(String localAnswerSDP) {
                oi.onFinish();
            }
            @Override
            public final void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, 
                        new StringBuilder()
                        .append("Incoming Answer sdp can not be set because of error : ")
                        .append(error.getErrorMessage())
                        .append("\n Ending call. SDP : ")
                        .append(remoteAnswerSDP).toString());
                
                final CallState callState = new CallState(CallState.Type.ENDED,
                                                       error.getErrorMessage(),
                                                       9906);
                call.dispose(callState);
                oi.onFail(error);
            }
        });
        
    }

    @Override
    protected void sendRestToServer(OperationInterface oi) {
        // Nothing is sent to the server for this step, so it completes at once.
        oi.onFinish();        
    }

    @Override
    public void callSuccessOperationCallBack() {
      LogManager.log(Constants.LogLevel.INFO, TAG, "finished successfully");        
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, 
                new StringBuilder(" failed with error : ").append(error.getErrorMessage()).toString());         
    }
}

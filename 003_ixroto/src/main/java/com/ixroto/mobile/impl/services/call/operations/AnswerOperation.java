/*
 * Applies a remote answer SDP to the call's WebRTC session as an Operation. It is valid only while
 * the call is dialing, ringing, answering or in session progress. It moves the call to IN_CALL
 * before handing the SDP to the WebRTC layer and ends the call if that layer rejects the SDP. No
 * REST request is made; sendRestToServer reports completion immediately.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * 
 * Makes an Answer operation and sets the remote answer SDP to the call
 * 
 */
public class AnswerOperation extends Operation {

    /**
     * Answer SDP supplied at construction and passed unchanged to incomingAnswer; also logged on
     * failure.
     */
    private String remoteAnswerSDP;

    public AnswerOperation(Call call, String answerSDP) {
        super(call);
        operationDescription = "Answer Operation";
        operationID = "Answer";
        TAG = "AnswerOperation";

        allowedCallStates.add(CallState.Type.DIALING);
        allowedCallStates.add(CallState.Type.RINGING);
        allowedCallStates.add(CallState.Type.ANSWERING);
        allowedCallStates.add(CallState.Type.SESSION_PROGRESS);
        remoteAnswerSDP = answerSDP;
    }

    @Override
    protected boolean isValidOperation() {
        return allowedCallStates.contains(call.getCallState().getType());
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // The state switches before the WebRTC result is known, so on failure the call is disposed
        // as ENDED rather than returned to its earlier state.
        call.setCallState(CallState.Type.IN_CALL);
        call.getWebRTCCall().incomingAnswer(remoteAnswerSDP, false,
                new WebRTCHandler() {
                    @Override
                    public void onSuccess(String sdp) {
                        operationInterface.onFinish();
                    }

                    @Override
                    public void onFail(MobileError error) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG,
                                "Incoming Answer sdp can not be set because of error : " + error.getErrorMessage() + "\n " +
                        		"Ending call. SDP : " + remoteAnswerSDP);
                        // 9906 is the end-state code, the same value CallStartOperation uses when
                        // establishing fails.
                        CallState endCallState =
                                new CallState(CallState.Type.ENDED, error
                                        .getErrorMessage(), 9906);
                        // Dispose runs before onFail so the call is already ended when the failure
                        // reaches the operation.
                        call.dispose(endCallState);
                        operationInterface.onFail(error);
                    }
                });
    }

    @Override
    protected void sendRestToServer(OperationInterface operationInterface) {
        operationInterface.onFinish();
    }

    /**
     * Both completion callbacks only log; no listener is notified from this operation.
     */
    @Override
    public void callSuccessOperationCallBack() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "finished successfully");
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG,
                " failed with error : " + error.getErrorMessage());
    }
}

/*
 * Common shape of a call operation run by OperationExecutor. It holds the target call, descriptive
 * names, the call states it may run in, the executor state to enter on start, a cancelled flag and
 * the answer-wait timeout in seconds. The executor calls isValidOperation, then
 * executeWithHandler, then sendRestToServer, and ends with one of the two callbacks;
 * webRTCRollback undoes the WebRTC session on failure.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.ArrayList;

abstract class Operation<T extends Call>
{
    String operationDescription;
    String operationID;
    T call;
    protected String TAG = "Operation";
    ArrayList<CallState.Type> allowedCallStates;
    protected ExecutorStates initialExecutorState = ExecutorStates.EXECUTING_OPERATION;
    protected boolean cancelled = false;
    /**
     * Seconds to wait for the remote answer; the executor multiplies it by 1000 for its timer.
     */
    protected int waitingTimeoutValue = 32;

    protected Operation(T call)
    {
        this.call = call;
        allowedCallStates = new ArrayList<CallState.Type>();
    }

    protected abstract boolean isValidOperation();

    protected abstract void executeWithHandler(OperationInterface operationInterface);

    protected abstract void sendRestToServer(OperationInterface operationInterface);

    protected void webRTCRollback(WebRTCHandler webRTCHandler)
    {
        call.getWebRTCCall().rollback(webRTCHandler);
    }

    protected abstract void callSuccessOperationCallBack();

    protected abstract void callFailOperationCallBack(MobileError error);
}

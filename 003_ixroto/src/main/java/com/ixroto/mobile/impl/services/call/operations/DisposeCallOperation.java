/*
 * Ends a call on the device only, by disposing it with the given end state; nothing is sent to the
 * server. The operation is valid in every state, and its REST step finishes immediately. The
 * endCallSucceeded and endCallFailed callbacks reach the listener only when shouldTriggerCallback
 * was true at construction.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class DisposeCallOperation extends Operation {

    private CallState  endCallState;
    /**
     * When false, both callback methods return early and the application listener hears nothing
     * about the disposal.
     */
    private boolean shouldTriggerCallback;

    public DisposeCallOperation(Call session, CallState endCallState, boolean shouldTriggerCallback) {
        super(session);
        operationDescription =  "DisposeCallOperation";
        operationID = "DisposeCall";
        TAG = "DisposeCallOperation";
        this.endCallState = endCallState;
        // A null end state defaults to ENDED with status 9900, so executeWithHandler never passes
        // null to call.dispose.
        if(this.endCallState == null){
            this.endCallState = new CallState(CallState.Type.ENDED, "Reason not provided", 9900);
        }
        this.shouldTriggerCallback = shouldTriggerCallback;
    }

    @Override
    protected boolean isValidOperation() {
        // No state check is made, so disposal is accepted whatever state the call is in.
        return true;
    }

    @Override
    protected void executeWithHandler(OperationInterface operationHandler) {
        // Disposal happens before onFinish, so the call is already ended when the executor is told
        // the step succeeded.
        call.dispose(this.endCallState);
        operationHandler.onFinish();
    }

    @Override
    protected void sendRestToServer(OperationInterface operationHandler) {
        operationHandler.onFinish();
    }

    @Override
    protected void callSuccessOperationCallBack() {
        if (!this.shouldTriggerCallback) {
            return;
        }

        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().endCallSucceeded(call);
            }
        });
    }

    @Override
    protected void callFailOperationCallBack(final MobileError error) {
        if (!this.shouldTriggerCallback) {
            return;
        }

        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().endCallFailed(call, error);
            }
        });
    }

}

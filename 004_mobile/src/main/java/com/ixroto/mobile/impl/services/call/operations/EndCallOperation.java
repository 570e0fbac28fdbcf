/*
 * Ends a call as a kind of DisposeCallOperation, with the operation's description, id and log tag
 * set to EndCall values. isValidOperation refuses to run only while the executor is sending REST
 * for a call that has no id yet. sendRestToServer talks to the server only when the call state's
 * status code is 9901 and the call has an id; it picks the response body name by login type and
 * passes the outcome to the operation interface. In every other case it finishes at once without a
 * request. The remaining overrides just delegate to the parent.
 */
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

public class EndCallOperation extends DisposeCallOperation {
	/**
	 * When true, the end request carries the call state's reason; otherwise null is passed. The
	 * three-argument constructor sets it to false.
	 */
	private boolean shouldSendReason;
	public EndCallOperation(Call call,
			CallState callState, boolean triggerCallbacks) {
		this(call, callState, triggerCallbacks, false);
	}
	
	public EndCallOperation(Call call,
			CallState callState, boolean triggerCallbacks, boolean shouldSendReason) {
		super(call, callState, triggerCallbacks);
		operationDescription = "EndCallOperation";
        operationID = "EndCall";
        TAG = "EndCallOperation";
        this.shouldSendReason = shouldSendReason;
	}

	@Override
	protected boolean isValidOperation() {
		// Valid unless both conditions hold: executor state SENDING_REST and a null call id.
		// Example: SENDING_REST with id "x" is valid, while SENDING_REST with no id is not.
		boolean isValid = call.getOperationExecutor().getExecuterState() != ExecutorStates.SENDING_REST
                || call.getCallId() != null;
        
        if(!isValid) {
			LogManager.log(Constants.LogLevel.WARNING, TAG, operationDescription
					+ " Executor state:SENDING_REST and callId is null");
		}
		
		return isValid;
	}

	@Override
	protected void executeWithHandler(final OperationInterface operationInterface) {
		super.executeWithHandler(operationInterface);
	}
	
	@Override
	protected void sendRestToServer(final OperationInterface operationInterface) {
		// Only status code 9901 with a known call id reaches the server. The receiver's
		// sessionFail branch builds its ENDED state with 9901, so that path sends the request
		// while its other end paths just finish.
		if(call.getCallState().getStatusCode() == 9901 && call.getCallId() != null) {
			String callResponseBodyName;
			// Both anonymous login types expect the response under callMeResponse; any other login
			// type expects callControlResponse.
			if(Config.loginType == Constants.LoginType.REGULAR_ANONYMOUS || Config.loginType == Constants.LoginType.TOKEN_BASED_ANONYMOUS){
				callResponseBodyName =  "callMeResponse";
			} else {
				callResponseBodyName =  "callControlResponse";
			}
			LogManager.log(Constants.LogLevel.TRACE, TAG,"Sending " + operationDescription + " REST");
	        RestResponseHandler responseHandler = new RestResponseHandler(callResponseBodyName, "CallEndResponseHandler") {
	            
	            @Override
	            public void onFinish(RestResponse response) {
	                // The response body is not inspected; any successful reply simply completes
	                // the operation.
	                operationInterface.onFinish(); 
	            }
	            
	            @Override
	            public void onFail(MobileError error) {
	            	LogManager.log(Constants.LogLevel.ERROR, EndCallOperation.this.TAG, "EndCall failed with reason: " + error.getErrorMessage());
	                operationInterface.onFail(error);
	            }
	        };
	        RequestAdapterFactory.createRequestAdapter().sendEndCallRequest(call, responseHandler, shouldSendReason ? call.getCallState().getReason() : null);
		} else {
			// Codes other than 9901, or a missing call id, finish the operation immediately so the
			// parent's disposal still proceeds without a server round trip.
			operationInterface.onFinish();
		}
		
	}

	@Override
    public void callSuccessOperationCallBack() {
        super.callSuccessOperationCallBack();
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        super.callFailOperationCallBack(error); 
    }
}

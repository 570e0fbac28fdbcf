/*
 * Sends a map of custom parameters for an established call to the server, with no WebRTC work. The
 * operation is valid only in the four connected states listed in the constructor. Its execute step
 * finishes at once, and the REST request carries the call id and the map. The result reaches the
 * application listener through the call's thread dispatcher.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

import java.util.Map;

public class SendCustomParametersOperation extends Operation {

	Map<String,String> customParameters;
	
	public SendCustomParametersOperation(Call call , Map<String,String> customParameters) {
		super(call);
		operationDescription = "Send Custom SIP Headers Operation";
		operationID = "SendCustomParameters";
		TAG = "SendCustomParametersOperation";
		this.customParameters = customParameters;
		// Connected states only, held by either side or both; any other call state makes
		// isValidOperation return false.
		allowedCallStates.add(CallState.Type.IN_CALL);
		allowedCallStates.add(CallState.Type.ON_HOLD);
		allowedCallStates.add(CallState.Type.REMOTELY_HELD);
		allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
	}
	
	@Override
	protected boolean isValidOperation() {
		return (allowedCallStates.contains(call.getCallState().getType()));
	}
	
	@Override
	protected void executeWithHandler(final OperationInterface operationInterface) {
		// There is no local work, so the step finishes at once and the real work is the REST
		// request.
		operationInterface.onFinish();
	}
	
	@Override
	protected void sendRestToServer(final OperationInterface operationInterface) {
		RestResponseHandler restResponseHandler = new RestResponseHandler("callControlResponse", "SendCustomParametersResponseHandler") {

			@Override
			public void onFinish(RestResponse restResponse) {
				operationInterface.onFinish();
			}

			@Override
			public void onFail(MobileError error) {
				operationInterface.onFail(error);
			}
		};
		
		// Only the call id and the map are sent; the map is passed through without any checks
		// here.
		RequestAdapterFactory.createRequestAdapter().sendCustomSIPHeadersRequest(call.getCallId(), customParameters, restResponseHandler);
		
	}
	
	@Override
	protected void callSuccessOperationCallBack() {
		// Listener calls are handed to the dispatcher together with the call instead of being
		// invoked directly from the REST callback.
		call.getThreadDispatcher().dispatchCallback(new Runnable() {
			
			@Override
			public void run() {
				call.getCallApplicationListener().sendCustomParametersSuccess(call);	
			}
		}, call);
		
	}

	@Override
	protected void callFailOperationCallBack(final MobileError error) {
		call.getThreadDispatcher().dispatchCallback(new Runnable() {
			
			@Override
			public void run() {
				call.getCallApplicationListener().sendCustomParametersFail(call, error);	
			}
		}, call);
	}
}

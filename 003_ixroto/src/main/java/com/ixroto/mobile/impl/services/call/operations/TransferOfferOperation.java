/*
 * Transfers an established call to another party. The execute step does no local media work. The
 * REST step sends a transfer request naming the callee, and on server success the WebRTC call is
 * disposed. An incoming answer given to this operation ends the call and reports transfer success.
 * Results reach the listener through the thread dispatcher, with a default error when none is
 * given.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class TransferOfferOperation extends LocalOfferOperation{

	/**
	 * Transfer target, passed as given to the transfer request.
	 */
	private String callee;
	
	/**
	 * Instantiates a new transfer offer operation,by initializing
	 * operation specific parameters
	 *
	 * @param call the call in context
	 */
	public TransferOfferOperation(Call call , String callee){
		super(call);
		operationDescription = "Transfer Local Offer Operation";
		operationID = "Transfer";
		TAG = "TransferLocalOfferOperation";
		allowedCallStates.add(CallState.Type.IN_CALL);
		allowedCallStates.add(CallState.Type.REMOTELY_HELD);
		allowedCallStates.add(CallState.Type.ON_HOLD);
		allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
		this.callee = callee;
		// Replaces the inherited waitingTimeoutValue for this operation.
		this.waitingTimeoutValue = 150;
	}
	
	@Override
	protected void executeWithHandler(OperationInterface opHandler) {
		
		// No offer is created before the transfer request, so the local step completes at once.
		opHandler.onFinish();
	
	}
	
	/**
	 * Any answer arriving for this operation ends the call as ENDED and reports transfer success
	 * directly; the SDP and handler are not used.
	 */
	@Override
	public void setIncomingAnswer(String remoteSDP, WebRTCHandler handler) {
		CallState endCallState = new CallState(CallState.Type.ENDED, "Reason not provided", 9900);
		call.dispose(endCallState);
		callSuccessOperationCallBack();
	}
	
	@Override
	protected void sendRestToServer(final OperationInterface operationInterface) {
		RequestAdapterFactory.createRequestAdapter().sendTransferRequest(call, callee, new RestResponseHandler("callControlResponse","TransferOperationHandler") {
			
			@Override
			public void onFinish(RestResponse restResponse) {

				LogManager.log(Constants.LogLevel.INFO, TAG, "Call transfer response success. Stopping local media.");
				// The operation is reported finished before local media is disposed.
				operationInterface.onFinish();
				call.getWebRTCCall().dispose();
			}
			
			@Override
			public void onFail(MobileError error) {
				operationInterface.onFail(error);
				
				// Error code 42 is the case the log below names as the resource not existing on
				// the server; the call is then disposed as ENDED, after the failure has already
				// been reported.
				if(error.getErrorCode() == 42 ) {
					LogManager.log(Constants.LogLevel.WARNING, TAG, "Ending call since call update rest request returns REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST error for " + operationDescription +
							". Error: " + error.getErrorMessage() + " Error Code:" + error.getErrorCode());
					call.dispose( new CallState( CallState.Type.ENDED, "Call does not exist on server", 9906 ) );
				}
			}
		});
	}
	
	@Override
	public void callSuccessOperationCallBack() {
		call.getThreadDispatcher().dispatchCallback(new Runnable() {
			
			@Override
			public void run() {
				call.getCallApplicationListener().transferCallSucceed(call);
			}
		}, call);
	}
	
	@Override
	public void callFailOperationCallBack(final MobileError error) {
		// A null error is replaced by error 4007, so the listener always receives a non-null
		// error.
		final MobileError mobileError = (null == error) ? new MobileError(4007, "Transfer session failed") : error;
		
		call.getThreadDispatcher().dispatchCallback(new Runnable() {
			
			@Override
			public void run() {
				call.getCallApplicationListener().transferCallFailed(call, mobileError);
			}
		}, call);
		
	}
	

}

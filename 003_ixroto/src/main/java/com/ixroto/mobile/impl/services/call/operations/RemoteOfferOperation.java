/*
 * Handles an SDP offer that arrives from the remote side during a call. The offer goes to the
 * WebRTC layer with the call's preferred local audio and video flags, and the local answer that
 * comes back is stored on the operation. That answer is then sent to the server as a
 * respond-call-update request. Whether the operation succeeds or fails, the call's hold state is
 * then re-derived from remote mute. A separate reject request sends the remote offer back instead,
 * and publishes an internal error event if the request fails.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.NotificationEngine;
import com.ixroto.mobile.TopicMapper;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Helpers;

import org.json.JSONException;

public class RemoteOfferOperation extends Operation {
	/**
	 * Offer received from the remote side; it is handed to WebRTC when executing and sent back
	 * unchanged in the reject request.
	 */
	String remoteOfferSDP;
	/**
	 * Set only by a successful incomingOffer callback and read by sendRestToServer, so the server
	 * request needs that step to have succeeded first.
	 */
	String localAnswerSDP;
	String notificationID;
	
	public RemoteOfferOperation(Call session , String remoteSDP , String notificationId) {
		super(session);
		operationDescription = "Remote Offer Operation";
		operationID = "RemoteOfferOperation";
		TAG = "RemoteOfferOperation";
		initialExecutorState = ExecutorStates.SETTING_REMOTE_OFFER;
		remoteOfferSDP = remoteSDP;
		notificationID = notificationId;
	}
	
	@Override
	protected boolean isValidOperation() {
		// Accepted only while the executor is idle or is itself creating an offer; in any other
		// executor state the offer is refused.
		if(call.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE || call.getOperationExecutor().getExecuterState() == ExecutorStates.CREATING_OFFER )
			return true;
		else
			return false;
	}
	
	@Override
	protected void executeWithHandler(final OperationInterface operationInterface) {
		// The preferred local audio and video flags decide what the answer offers back.
		call.getWebRTCCall().incomingOffer(remoteOfferSDP, call.preferedMediaAttributes.getLocalAudio(), call.preferedMediaAttributes.getLocalVideo(), new WebRTCHandler() {
			
			@Override
			public void onSuccess(String localAnswerSDP) {
				// Qualified with the outer class because the callback parameter shadows the field
				// of the same name; without it the assignment would only change the parameter.
				RemoteOfferOperation.this.localAnswerSDP = localAnswerSDP;
				// States are updated before finish is reported, so the call already shows the
				// remote hold status when the handler continues.
				updateStates();
				operationInterface.onFinish();
			}
			
			@Override
			public void onFail(MobileError webrtcError) {
				// On WebRTC failure localAnswerSDP stays unset and no state change happens here.
				operationInterface.onFail(webrtcError);
			}
		});
	}
	
	@Override
	protected void sendRestToServer(final OperationInterface operationInterface) {
		String responseBodyName;
		// Anonymous logins, regular or token based, expect the response body under a different
		// name; every other login type uses the call control name.
		if(Config.loginType == Constants.LoginType.REGULAR_ANONYMOUS || Config.loginType == Constants.LoginType.TOKEN_BASED_ANONYMOUS )
			responseBodyName = "callMeResponse";
		else
			responseBodyName = "callControlResponse";
		
			RestResponseHandler restResponseHandler = new RestResponseHandler(responseBodyName,"CallUpdateResponseHandler") {

			@Override
			public void onFinish(RestResponse response) {
				LogManager.log(Constants.LogLevel.TRACE, TAG, "sendRespondCallUpdateToServer sent successfully.");
				operationInterface.onFinish();	
			}

			@Override
			public void onFail(MobileError restError) {
				LogManager.log(Constants.LogLevel.TRACE, TAG, "sendRespondCallUpdateToServer failed because of : "+restError.getErrorMessage());
				operationInterface.onFail(restError);
			}
		};
		
		// Sends the locally created answer, not the remote offer, as the update response.
		RequestAdapterFactory.createRequestAdapter().sendRespondCallUpdateRequest(call, localAnswerSDP,restResponseHandler);
	}
	
	/**
	 * Reject path, with no operation handler: success only logs, and failure is surfaced through
	 * the notification engine.
	 */
	protected void sendRejectRequestToServer(){
		RestResponseHandler restResponseHandler = new RestResponseHandler("callControlResponse","RemoteOfferRejectHandler") {

			@Override
			public void onFinish(RestResponse response) {
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Glare conditions RespondCallUpdate sent successfully.");
			}

			@Override
			public void onFail(MobileError restError) {
				//Internal Error should be reported in this case
				try {
					// The failure is published on the topic mapped for internalError, with a JSON
					// body built from the request name and the REST error; if building that JSON
					// throws, only an error log remains.
					NotificationEngine.getInstance().publishMessage(TopicMapper.getInstance().getTopicNameForEventType("internalError"), 
								new NotificationData(Helpers.createInternalErrorJson("RespondCallUpdateRequest", restError)));
				} catch (JSONException e) {
					LogManager.log(Constants.LogLevel.ERROR, TAG, "JSON creation failed for Internal Error, reason" + e.getLocalizedMessage());
				}
				
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Glare conditions RespondCallUpdate failed because of "+ restError.getErrorCode()+" - "+restError.getErrorMessage());
			}
		};
		
		RequestAdapterFactory.createRequestAdapter().sendRejectCallUpdateRequest(call, remoteOfferSDP, restResponseHandler);
	}
	
	/**
	 * Remote mute set turns IN_CALL into REMOTELY_HELD and ON_HOLD into ON_DOUBLE_HOLD; remote
	 * mute cleared reverses both. Any other state is left as it is, e.g. DIALING stays DIALING
	 * either way.
	 */
	private void updateStates(){
		
		if (call.getWebRTCCall().getMediaState().remoteMute) {
			if(call.getCallState().getType() == CallState.Type.IN_CALL)
				call.setCallState(CallState.Type.REMOTELY_HELD);
			else if(call.getCallState().getType() == CallState.Type.ON_HOLD)
				call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
		} else {
			if(call.getCallState().getType() == CallState.Type.REMOTELY_HELD)
				call.setCallState(CallState.Type.IN_CALL);
			else if(call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD)
				call.setCallState(CallState.Type.ON_HOLD);
		}
		
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Call state change to : "+call.getCallState().getType());
	}
	
	/**
	 * Runs on both success and failure, so the hold state is re-evaluated even when the answer was
	 * never sent.
	 */
	private void finishOperation(){
		updateStates();
	}
	
	@Override
	public void callSuccessOperationCallBack() {
		finishOperation();
	}

	@Override
	public void callFailOperationCallBack(MobileError error) {
		finishOperation();		
	}

}

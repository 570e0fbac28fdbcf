/*
 * Responds to a remote slow start request on an existing call by resetting the peer connection and
 * creating a fresh local offer. The slow start policy and the call's current local video flag
 * decide the media: AUDIO_ONLY gives a single media line without video. The new offer is sent to
 * the server as the respond-call-update. When the operation ends, on success or failure, the hold
 * state is re-derived from remote mute.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SlowStartCallPolicy;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.MediaAttributes;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

/**
 * Uses the inherited localOfferSDP field to carry the created offer from the WebRTC step to the
 * REST step.
 */
public class SlowStartRemoteOfferOperation extends LocalOfferOperation {

	public SlowStartRemoteOfferOperation(Call call) {
		super(call);

	operationDescription = "Slow Start Remote Offer Operation";
	operationID = "SlowStartRemoteOffer";
	TAG = "SlowStartRemoteOfferOperation";

	}

	@Override
	protected boolean isValidOperation() {
		// Same executor condition as for a plain remote offer: idle or creating an offer.
		return (call.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE || call.getOperationExecutor()
				.getExecuterState() == ExecutorStates.CREATING_OFFER);
	}

	@Override
	protected void executeWithHandler(final OperationInterface operationInterface) {
		MediaAttributes localMediaAttributes = call.getMediaAttributes();

		// Read on every execution, so the policy in force at that moment decides, not the one in
		// force when the operation was built.
		boolean singleMLine = Config.slowStartCallPolicy == SlowStartCallPolicy.AUDIO_ONLY;
		// Example: AUDIO_ONLY gives singleMLine true and videoEnabled false even if local video is
		// on; otherwise video follows the call's current local video attribute.
		boolean videoEnabled = !singleMLine && localMediaAttributes.getLocalVideo();

		// The connection is reset with the computed video flag before the offer is created, so the
		// offer is built on the new connection.
		call.getWebRTCCall().resetPeerConnection(videoEnabled);

		// Preferred video is overwritten to match, so video turned off by the policy also shows as
		// off in the preferences.
		call.preferedMediaAttributes.setLocalVideo(videoEnabled);
		// The fourth flag is true when the call is held locally, in ON_HOLD or ON_DOUBLE_HOLD.
		call.getWebRTCCall().createAndSetOutgoingOffer(singleMLine,
													   localMediaAttributes.getLocalAudio(),
													   videoEnabled,
													   call.getCallState().getType() == CallState.Type.ON_HOLD ||
															   call.getCallState().getType() ==
																	   CallState.Type.ON_DOUBLE_HOLD,
													   new WebRTCHandler() {
														   @Override
														   public
														   void onSuccess(String localOfferSDP) {
															   LogManager.log(Constants.LogLevel.TRACE,
																			  TAG,
																			  "Creating outgoing offer for slowStart succeeded");
															   // Qualified with the outer class because the
															   // parameter shadows the inherited field.
															   SlowStartRemoteOfferOperation.this.localOfferSDP =
																	   localOfferSDP;
															   operationInterface.onFinish();
														   }

														   @Override
														   public
														   void onFail(MobileError error) {
															   LogManager.log(Constants.LogLevel.TRACE,
																			  TAG,
																			  "Creating outgoing offer for slowStart failed");
															   operationInterface.onFail(error);
														   }
													   });
	}

	@Override
	protected void sendRestToServer(final OperationInterface operationInterface) {
		RestResponseHandler restResponseHandler =
				new RestResponseHandler("callControlResponse",
										"SlowStartCallUpdateResponseHandler") {

					@Override
					public
					void onFinish(RestResponse restResponse) {
						LogManager.log(Constants.LogLevel.TRACE,
									   TAG,
									   "sendSlowStartRespondCallUpdateToServer sent successfully.");
						operationInterface.onFinish();
					}

					@Override
					public
					void onFail(MobileError error) {
						LogManager.log(Constants.LogLevel.TRACE,
									   TAG,
									   "sendSlowStartRespondCallUpdateToServer failed because of : " +
											   error.getErrorMessage());
						operationInterface.onFail(error);
					}
				};

		// The local offer goes out in a respond-call-update request, the same request a plain
		// remote offer uses for its answer.
		RequestAdapterFactory.createRequestAdapter()
				.sendRespondCallUpdateRequest(call, localOfferSDP, restResponseHandler);
	}

	/**
	 * Same mapping as for a plain remote offer: remote mute set turns IN_CALL into REMOTELY_HELD
	 * and ON_HOLD into ON_DOUBLE_HOLD, and cleared reverses both; other states are kept.
	 */
	private void updateStates() {

		if(call.getWebRTCCall().getMediaState().remoteMute) {
			if(call.getCallState().getType() == CallState.Type.IN_CALL) {
				call.setCallState(CallState.Type.REMOTELY_HELD);
			}
			else if(call.getCallState().getType() == CallState.Type.ON_HOLD) {
				call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
			}
		}
		else {
			if(call.getCallState().getType() == CallState.Type.REMOTELY_HELD) {
				call.setCallState(CallState.Type.IN_CALL);
			}
			else if(call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD) {
				call.setCallState(CallState.Type.ON_HOLD);
			}
		}

		LogManager.log(Constants.LogLevel.TRACE, TAG, "Call state change to : " + call.getCallState().getType());
	}

	private void finishOperation() {
		updateStates();
	}

	@Override
	public void callSuccessOperationCallBack() {
		finishOperation();
	}

	/**
	 * Failure also re-derives the hold state, so the call state follows the WebRTC media state
	 * whatever the server returned.
	 */
	@Override
	public void callFailOperationCallBack(MobileError error) {
		finishOperation();
	}
}

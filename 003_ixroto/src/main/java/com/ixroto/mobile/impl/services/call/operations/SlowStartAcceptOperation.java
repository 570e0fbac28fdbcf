/*
 * Answers an incoming call by creating a local offer instead of responding to one. The constructor
 * reads the slow start policy: AUDIO_ONLY forces a single media line and turns video off, whatever
 * the caller asked. Executing marks the call ANSWERING, initializes the WebRTC call, and creates
 * and sets the outgoing offer. The offer is then sent in the accept request along with the custom
 * parameters. Success moves the call to IN_CALL and notifies the listener; failure disposes the
 * call as ENDED with the error message.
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
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Arrays;
import java.util.Map;

/**
 * This class contains a method that create a local offer SDP and includes it in accept call
 */
public class SlowStartAcceptOperation extends LocalOfferOperation {

	/**
	 * True only for the AUDIO_ONLY slow start policy; it is read once, when the operation is
	 * built.
	 */
	private boolean singleMLine;
	private Map<String,String> customParameters;
	private boolean videoEnabled;

	public SlowStartAcceptOperation(Call call, Map<String,String> customParameters, boolean isVideoEnabled) {
		super(call);

		operationDescription = "SlowStart Call Accept Operation";
		operationID = "SlowStartCallAccept";
		TAG = "SlowStartCallAcceptOperation";

		singleMLine = Config.slowStartCallPolicy == SlowStartCallPolicy.AUDIO_ONLY;

		// Example: AUDIO_ONLY with isVideoEnabled true gives singleMLine true and videoEnabled
		// false; any other policy keeps the caller's flag.
		videoEnabled = !singleMLine && isVideoEnabled;

		// Accepted only before the call is answered: ringing or initial.
		allowedCallStates.addAll(Arrays.asList(CallState.Type.RINGING, CallState.Type.INITIAL));

		this.customParameters = customParameters;
	}

	@Override
	protected void executeWithHandler(final OperationInterface operationInterface) {
		// Preferred media is recorded as audio on and video per the computed flag, before any
		// WebRTC work.
		call.preferedMediaAttributes.setLocalAudio(true);
		call.preferedMediaAttributes.setLocalVideo(videoEnabled);

		// Set before the WebRTC steps, so if they fail the call is still ANSWERING when disposal
		// ends it.
		call.setCallState(CallState.Type.ANSWERING);

		// Initialization comes first because the offer below is created on this connection, using
		// the video flag, the single line choice and the call's views.
		call.getWebRTCCall()
				.initialize(videoEnabled, singleMLine, call.getLocalVideoView(), call.getRemoteVideoView());

		call.getWebRTCCall()
				.createAndSetOutgoingOffer(true,
						videoEnabled,
						false,
						new WebRTCHandler() {
					@Override
					public
					void onSuccess(String localOfferSDPStr) {
						// Stored in the inherited localOfferSDP field, which sendRestToServer
						// reads for the accept request.
						localOfferSDP = localOfferSDPStr;
						operationInterface.onFinish();
					}

					@Override
					public
					void onFail(MobileError error) {
						operationInterface.onFail(error);
					}
				});
	}

	@Override
	protected void sendRestToServer(final OperationInterface operationInterface) {
		RestResponseHandler restResponseHandler =
				new RestResponseHandler("callControlResponse",
										"SlowStartCallAnswerResponseHandler") {
					/**
					 * {@inheritDoc}
					 */
					@Override
					public
					void onFinish(RestResponse restResponse) {
						LogManager.log(Constants.LogLevel.TRACE,
									   TAG,
									   "SlowStartCallAnswerRequestToServer sent successfully.");
						operationInterface.onFinish();
					}

					/**
					 * {@inheritDoc}
					 */
					@Override
					public
					void onFail(MobileError error) {
						LogManager.log(Constants.LogLevel.TRACE,
									   TAG,
									   "SlowStartCallAnswerRequestToServer failed because of : " +
								error.getErrorMessage());
						operationInterface.onFail(error);
					}
				};

		// The call is cast to IncomingCall, so this operation works only on calls of that type;
		// any other type throws ClassCastException.
		RequestAdapterFactory.createRequestAdapter()
				.sendAcceptCallRequest((IncomingCall)call, localOfferSDP, customParameters, restResponseHandler);
	}

	@Override
	protected void callSuccessOperationCallBack() {
		// State moves to IN_CALL before the listener is dispatched, so the callback sees the call
		// as connected.
		call.setCallState(CallState.Type.IN_CALL);

		call.getThreadDispatcher().dispatchCallback(new Runnable() {
			@Override
			public
			void run() {
				call.getCallApplicationListener().acceptCallSucceed((IncomingCall)call);
			}
		}, call);
	}

	@Override
	protected void callFailOperationCallBack(MobileError error) {
		// On failure the listener is not notified here; the call is disposed with an ENDED state
		// that carries the error message.
		CallState endCallState =
				new CallState(CallState.Type.ENDED, error.getErrorMessage(), 9906);

		call.dispose(endCallState);
	}
}

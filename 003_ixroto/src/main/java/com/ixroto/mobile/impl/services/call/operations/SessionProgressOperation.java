/*
 * Applies a provisional answer SDP received while an outgoing call is still being set up. In the
 * dialing, ringing or session progress states, the SDP is given to the WebRTC layer as an answer
 * with its flag set to true. On success the call moves to the configured success state, which
 * defaults to SESSION_PROGRESS. There is no server request, and the final callbacks only log.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * This class contain a method to update the remote SDP based on internal state of the call
 */
public class SessionProgressOperation extends Operation {

	private String remotePRAnswerSDP;
	/**
	 * Built in the constructor as SESSION_PROGRESS; setSuccessState can replace it, and it is
	 * applied only when WebRTC accepts the SDP.
	 */
	private CallState successState;

	public SessionProgressOperation(Call call, String sessionProgressSDP) {
		super(call);

		operationDescription = "Session Progress Operation";
		operationID = "SessionProgress";
		TAG = "SessionProgressOperation";

		allowedCallStates.add(CallState.Type.DIALING);
		allowedCallStates.add(CallState.Type.RINGING);
		// Because SESSION_PROGRESS is included, a call already in that state accepts another
		// provisional answer.
		allowedCallStates.add(CallState.Type.SESSION_PROGRESS);

		this.remotePRAnswerSDP = sessionProgressSDP;
		this.successState = new CallState(CallState.Type.SESSION_PROGRESS, "Reason not provided", 9900);
	}

	@Override
	protected boolean isValidOperation() {
		return (allowedCallStates.contains(call.getCallState().getType()));
	}

	@Override
	protected void executeWithHandler(final OperationInterface operationInterface) {
		call.getWebRTCCall().incomingAnswer(remotePRAnswerSDP, true, new WebRTCHandler() {
			@Override
			public
			void onSuccess(String sdp) {
				call.setCallState(successState);
				operationInterface.onFinish();
			}

			@Override
			public
			void onFail(MobileError error) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Incoming pranswer sdp can not be set because of error " +
																		   error.getErrorMessage() + ". SDP is: " + remotePRAnswerSDP);
				// A rejected SDP is logged together with its text and then reported as finished,
				// not failed, leaving the call state unchanged.
				operationInterface.onFinish();
			}

		});
	}

	@Override
	protected void sendRestToServer(OperationInterface operationInterface) {
		// No server message is sent for this operation, so the REST step completes immediately.
		operationInterface.onFinish();
	}

	@Override
	public void callSuccessOperationCallBack() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "finished successfully");
	}

	@Override
	public void callFailOperationCallBack(MobileError error) {
		LogManager.log(Constants.LogLevel.INFO, TAG, "failed with error : " + error.getErrorMessage());
	}

	/**
	 * Sets the state that will be reported over call success
	 *
	 * @param successState a {@link CallState} that will be reported over succes
	 */
	public void setSuccessState(CallState successState) {
		this.successState = successState;
	}
}

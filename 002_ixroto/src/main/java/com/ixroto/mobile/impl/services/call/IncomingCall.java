/*
 * Drives one incoming call from the offered SDP to an answer, a rejection or a local ignore, on
 * behalf of the application listener. The constructor stores the remote SDP and call id.
 * acceptCall then, on the dispatcher's task thread, builds a local WebRTC answer from that SDP and
 * PUTs it to the call session. rejectCall POSTs a reject disposition, and ignoreCall sends nothing
 * to the server. Results reach the listener only through callbacks queued with threadDispatcher,
 * and every accept failure disposes the call. The state moves from INITIAL to ANSWERING and then
 * IN_CALL, or to REJECTED or IGNORED.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestPutRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.utilities.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomingCall extends Call implements IncomingCallInterface {

	// =========================
	// Constants
	// =========================

	/**
	 * Class identifier for log manager
	 */
	private static final String TAG = "IncomingCall";

	// =========================
	// Fields
	// =========================

	/**
	 * Calling name
	 */
	private String callerName;

	// =========================
	// Public methods
	// =========================

	/**
	 * Constructor for incoming call 
	 * 
	 * @param callId
	 * @param remoteSDP
	 * @param applicationListener
	 */
	public IncomingCall(String callId, String remoteSDP, CallApplicationListener applicationListener) {
		// A fresh WebRTC call object is created here, but it is not initialized until acceptCall
		// reaches createWebRTCIncomingCall.
		webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall();
		this.setCallApplicationInterface(applicationListener);
		this.remoteSDP = remoteSDP;
		// No media or network work happens at construction; the call waits in INITIAL until the
		// application accepts, rejects or ignores it.
		setCallState(CallStates.INITIAL);
		setCallId(callId);
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void acceptCall(final boolean videoEnabled) {
		// All accept work runs as a dispatched task, so acceptCall returns at once and its outcome
		// arrives only as acceptCallSucceed or acceptCallFailed.
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				setCallState(CallStates.ANSWERING);
				// The speaker setting receives the same flag as video: true for a video answer,
				// false for an audio-only one.
				setSpeakerEnabled(videoEnabled);
				createWebRTCIncomingCall(videoEnabled);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void ignoreCall() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				// Ignoring is purely local: the call is marked IGNORED and disposed, with no
				// request sent.
				setCallState(CallStates.IGNORED);
				dispose();
			}
		});
		
		threadDispatcher.dispatchCallback(new Runnable() {
			public void run() {
				callApplicationInterface.ignoreSucceed(IncomingCall.this);
			}
		});
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rejectCall() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				try {
					// Builds {"callDispositionRequest":{"action":"reject","sessionData":<call
					// id>}} and POSTs it to "/calldisposition".
					JSONObject requestJsonBody = new JSONObject();
					requestJsonBody.put("action", "reject");
					requestJsonBody.put("sessionData", getCallId());
					JSONObject object = new JSONObject();
					object.put("callDispositionRequest", requestJsonBody);
					RestPostRequest request = RestRequestFactory.createRestPostRequest(object, "/calldisposition");
					RestManager.getInstance().execute(request, new RestResponseHandler() {
						@Override
						public void onFinish(RestResponse response) {
							// Any HTTP code other than 200 fails with error code 3, and the body
							// is not read.
							if (response.getResponseCode() != 200) {
								LogManager.log(Constants.LogLevel.ERROR, TAG, "Bad request while rejecting call " + response.getResponseCode());
								rejectCallFailed(new MobileError(new MobileException(3, "Cannot reject call !!")));
							} else {
								try {
									JSONObject jsonResponseObject = new JSONObject(response.getResponseBody());
									jsonResponseObject = jsonResponseObject.getJSONObject("callDispositionResponse");

									// Only statusCode 0 counts as rejected. Any other value leaves
									// the state unchanged and fails as a bad HTTP code does.
									if (jsonResponseObject.getInt("statusCode") == 0) {
										threadDispatcher.dispatchCallback(new Runnable() {
											@Override
											public void run() {
												callApplicationInterface.rejectCallSuccedded(IncomingCall.this);
											}
										});
										// REJECTED is set and dispose runs only on this path;
										// every failure path leaves the call in its current state
										// and not disposed.
										setCallState(CallStates.REJECTED);
										LogManager.log(Constants.LogLevel.INFO, TAG, "Call was rejected");
										dispose();
									} else {
										rejectCallFailed(new MobileError(new MobileException(3, "Cannot reject call !!")));
									}
								} catch (JSONException e) {
									// A 200 response without a callDispositionResponse object or a
									// statusCode, or with a body that is not JSON, lands here as
									// error code 10.
									LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occured while creating JSON :: " + e.getMessage());
									rejectCallFailed(new MobileError(new MobileException(10, e.getMessage())));
								}
							}
						}

						@Override
						public void onException(Exception exception) {
							// Transport failures that RestManager reports map to error code 4.
							LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occured while rejecting call " + exception.getMessage());
							rejectCallFailed(new MobileError(new MobileException(4, exception.getMessage())));
						}
					});
				} catch (JSONException e) {
					// Errors while building the request body are code 10; anything else thrown
					// while submitting it is code 4.
					LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occured while creating JSON :: " + e.getMessage());
					rejectCallFailed(new MobileError(new MobileException(10, e.getMessage())));
				} catch (Exception e) {
					LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occured while rejecting call :: " + e.getMessage());
					rejectCallFailed(new MobileError(new MobileException(4, e.getMessage())));
				}
			}
		});
	}

	/**
	 * Notifies application through calback about the fact that reject call was failed
	 * 
	 * @param error
	 */
	private void rejectCallFailed(final MobileError error) {
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callApplicationInterface.rejectCallFailed(IncomingCall.this, error);
			}
		});
	}

	// =========================
	// Private methods
	// =========================

	private void createWebRTCIncomingCall(boolean videoEnabled) {

		// The inherited video view fields are read now, at accept time, so the views used are
		// whatever is set on the call when the task runs.
		webRTCCall.initialize(videoEnabled, localVideoView, remoteVideoView);

		// The remote SDP from the constructor is answered locally, and only the resulting local
		// SDP is sent to the server.
		webRTCCall.incomingOffer(remoteSDP, new WebRTCHandler() {

			@Override
			public void onSuccess(String sdp) {
				try {
					sendCallRequestToServer(sdp);
				} catch (MobileException e) {
					// Synchronous failures of the PUT, including a null call id, arrive as
					// MobileException and become acceptCallFailed with the same code and message.
					acceptCallFailed(new MobileError(e.getErrorCode(), e.getMessage()));
				}
			}

			@Override
			public void onFail(MobileError error) {
				acceptCallFailed(error);
			}
		});
	}

	// =========================
	// Public methods
	// =========================

	/**
	 * Sends called request after webrtc is created
	 *
	 * @param sdp
	 * @throws MobileException
	 */
	@Override
	public void sendCallRequestToServer(String sdp) throws MobileException {

		if (getCallId() == null) {
			LogManager.log(Constants.LogLevel.ERROR, TAG,  "Call ID is NULL! Answer can't be done.");
			// This check runs before any JSON is built; its code 7 exception is caught by the
			// WebRTC success handler in createWebRTCIncomingCall.
			throw new MobileException(7, "Call ID is NULL! Answer can't be done");
		}

		JSONObject jsonRequestBody = new JSONObject();
		JSONObject jsonCallControlRequest = new JSONObject();

		try {
			LogManager.log(Constants.LogLevel.TRACE, TAG,  "SDP will be sent for Answer:\n" + sdp);
			
			jsonCallControlRequest.put("sdp", sdp);
			jsonCallControlRequest.put("type", "callAnswer");
			jsonRequestBody.put("callControlRequest", jsonCallControlRequest);
		} catch (JSONException e) {
			throw new MobileException(7, e.getLocalizedMessage());
		}
		// The body {"callControlRequest":{"sdp":<local answer>,"type":"callAnswer"}} is PUT to
		// "/callControl/callSessions/<call id>".
		RestPutRequest putRequest = RestRequestFactory.createRestPutRequest(jsonRequestBody, "/callControl/callSessions/" + getCallId());
		RestManager restManager = RestManager.getInstance();

		try
		{
			restManager.execute(putRequest, new RestResponseHandler() {
				@Override
				public void onFinish(RestResponse response) {
					int responseCode = response.getResponseCode();
					LogManager.log(Constants.LogLevel.INFO, TAG,  "Result Code is " + responseCode);
					
					String responseBody = null;
					// statusCode stays -1 when the body is null, empty or only whitespace, and
					// callControlErrorCheck then receives the HTTP code together with -1.
					int statusCode = -1;
					if (response.getResponseBody() != null && response.getResponseBody().trim().length() > 0) {
						responseBody = response.getResponseBody();
						CallControlWrapper callControlWrapper = JsonParser.getFromJSON(responseBody, CallControlWrapper.class);
						statusCode = callControlWrapper.getCallControlResponse().getStatusCode();

					}
					LogManager.log(Constants.LogLevel.TRACE, TAG,  "Status Code is " + statusCode);
					try {
						// acceptCallSucceeded runs only if callControlErrorCheck returns without
						// throwing.
						callControlErrorCheck(responseCode, statusCode);
						acceptCallSucceeded();
					} catch (MobileException e) {
						acceptCallFailed(new MobileError(e.getErrorCode(), e.getLocalizedMessage()));
					}
				}

				@Override
				public void onException(Exception exception) {
					// A MobileException keeps its own error; any other exception is reported as
					// code 7.
					if (exception instanceof MobileException) {
						acceptCallFailed(new MobileError((MobileException) exception));
					} else {
						acceptCallFailed(new MobileError(7, exception.getLocalizedMessage()));
					}
				}
			});
		}
		catch (Exception e)
		{
			// Exceptions thrown synchronously by execute are rethrown to the caller as code 7.
			throw new MobileException(7, e.getLocalizedMessage());
		}

	}

	/**
	 * Informs reported thatcall is fully setup from the call control API point of view 
	 */
	private void acceptCallSucceeded() {
		// The state is IN_CALL before the callback is queued, so the listener already sees IN_CALL
		// when acceptCallSucceed runs.
		setCallState(CallStates.IN_CALL);
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callApplicationInterface.acceptCallSucceed(IncomingCall.this);
			}
		});
	}

	/**
	 * Informs reported that call can't be setup
	 * 
	 * @param error
	 */
	private void acceptCallFailed(final MobileError error) {
		// The call is disposed before the failure callback is queued, so the listener receives
		// acceptCallFailed for a call that is already disposed.
		dispose();
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callApplicationInterface.acceptCallFailed(IncomingCall.this, error);
			}
		});
	}

	@Override
	public String getCallerName() {
		return callerName;
	}

	@Override
	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}
}

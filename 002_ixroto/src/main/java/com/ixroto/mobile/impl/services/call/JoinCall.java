/*
 * Asks the server to join two existing call sessions into one new call, starting as soon as an
 * instance is built. The constructor creates and initializes a WebRTC call and starts an outgoing
 * offer. The offer's SDP is POSTed to "/callControl" together with both session ids, and
 * ServiceRestResponseHandler stores the returned sessionData as this call's id. The outcome
 * reaches the application only through joinSucceeded or joinFailed, queued on the callback side of
 * threadDispatcher. The state goes from INITIAL to JOINING once the request is submitted.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.core.WebRTC.view.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Join Call implementation
 */
public class JoinCall extends Call {

	// =========================
	// Constants
	// =========================

	/**
	 * Class identifier for log manager
	 */
	private static final String TAG = "JoinCall";

	// =========================
	// Fields
	// =========================

	private String firstCall;
	private String secondCall;
	private String referUrl;
	private String fromAddress;
	
	// =========================
	// Public methods
	// =========================

	/**
	 * Constructor 
	 * @param firstCall
	 * @param secondCall
	 * @param localVideoView
	 * @param remoteVideoView
	 * @param callApplicationInterface
	 */
	public JoinCall(String firstCall, String secondCall, VideoView localVideoView, VideoView remoteVideoView, CallApplicationListener callApplicationInterface) {
		setFirstCall(firstCall);
		setSecondCall(secondCall);
		this.localVideoView = localVideoView;
		this.remoteVideoView = remoteVideoView;
		// The listener is stored before initialize runs, because initialize may already report
		// failures through it.
		this.callApplicationInterface = callApplicationInterface;
		webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall();
		setCallState(CallStates.INITIAL);
		// Construction itself starts the join, and it passes false so the offer is created with
		// video disabled.
		initialize(false);
	}

	/**
	 * Initialized webrtc part
	 *  @param videoEnabled
	 */
	private void initialize(boolean videoEnabled) {

		// Video is passed as false here; the videoEnabled argument goes only to
		// createOutgoingOffer.
		webRTCCall.initialize(false, localVideoView, remoteVideoView);
		
		webRTCCall.createOutgoingOffer(true, videoEnabled, false, new WebRTCHandler() {
			@Override
			public void onSuccess(String sdp) {
				try {
					// A MobileException from building or submitting the request is routed through
					// onFail, so every setup failure ends in joinFailed.
					sendCallRequestToServer(sdp);
				} catch (MobileException e) {
					onFail(new MobileError(e.getErrorCode(), e.getMessage()));
				}
			}

			@Override
			public void onFail(MobileError error) {
				joinFailed(error);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendCallRequestToServer(String sdp) throws MobileException {
		// A new handler is made for each request, and it keeps this call so joinSucceeded reports
		// the same object.
		ServiceRestResponseHandler restResponseHandler = new ServiceRestResponseHandler(this);
		try {
			getRestManager().execute(createPostRequestForJoinCall(sdp), restResponseHandler);
			// JOINING is set only after execute returns without throwing; if submission fails, the
			// state stays INITIAL.
			setCallState(CallStates.JOINING);
		} catch (JSONException e) {
			throw new MobileException(7, e.getMessage());
		} catch (Exception e) {
			// JSON errors and any other exception both become code 7, keeping the original
			// message.
			throw new MobileException(7, e.getMessage());
		}
	}

	public String getFirstCall() {
		return firstCall;
	}

	public void setFirstCall(String firstCall) {
		this.firstCall = firstCall;
	}

	public String getSecondCall() {
		return secondCall;
	}

	public void setSecondCall(String secondCall) {
		this.secondCall = secondCall;
	}

	public String getReferUrl() {
		return referUrl;
	}

	public void setReferUrl(String referUrl) {
		this.referUrl = referUrl;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	/**
	 * Creates json object from parameters for sending request to server
	 * @param sdp
	 * @throws JSONException 
	 */
	private JSONObject createJsonForJoinPostRequest(String sdp) throws JSONException {

		JSONObject jsonRequestBody = new JSONObject();
		JSONObject jsonCallControlRequest = new JSONObject();
		
		LogManager.log(Constants.LogLevel.TRACE, TAG,  "SDP will be sent for Join:\n" + sdp);

		// The body sent is
		// {"callControlRequest":{"firstSessionData":<firstCall>,"secondSessionData":<secondCall>,"sdp":<local
		// offer>,"type":"join"}}.
		jsonCallControlRequest.put("firstSessionData", getFirstCall());
		jsonCallControlRequest.put("secondSessionData", getSecondCall());
		jsonCallControlRequest.put("sdp", sdp);
		jsonCallControlRequest.put("type", "join");
		jsonRequestBody.put("callControlRequest", jsonCallControlRequest);

		return jsonRequestBody;
	}

	/**
	 * Creates post request for join call operation
	 * @param sdp
	 * @return
	 * @throws JSONException
	 */
	private RestPostRequest createPostRequestForJoinCall(String sdp) throws JSONException {
		return RestRequestFactory.createRestPostRequest(createJsonForJoinPostRequest(sdp), "/callControl");
	}

	/**
	 * sendCallRequestToServer gets RestManager through this accessor, so overriding it in a
	 * subclass changes where the join request goes.
	 */
	public RestManager getRestManager(){
		return RestManager.getInstance();
	}

	/**
	 * Used to inform application about the join fail
	 */
	private void joinFailed (final MobileError error) {
		// A join failure neither disposes the call nor changes its state; it only queues the
		// listener callback.
		threadDispatcher.dispatchCallback(new Runnable() {

			@Override
			public void run() {

				callApplicationInterface.joinFailed(JoinCall.this, error);

			}
		});
	}

	// =========================
	// Protected classes
	// =========================

	/**
	 * Class for handling rest response
	 */
	protected class ServiceRestResponseHandler implements RestResponseHandler {
		private CallInterface call;

		public ServiceRestResponseHandler(CallInterface call){
			this.call=call;
		}

		@Override
		public void onFinish(RestResponse response) {
			// Any HTTP code other than 200 fails with code 4 and the response's reason phrase, and
			// the body is not read.
			if (response.getResponseCode() != 200) {
				joinFailed(new MobileError(4, "Join call failed :: " + response.getReasonPhrase()));
			} else {
				try {
					JSONObject responseJson = new JSONObject(response.getResponseBody());
					// Success needs both HTTP 200 and callControlResponse.statusCode 0; any other
					// statusCode fails with code 4. The new call id is set before the success
					// callback is queued.
					if (responseJson.getJSONObject("callControlResponse").getInt("statusCode") == 0) {
						String sessionData = responseJson.getJSONObject("callControlResponse").getString("sessionData");
						setCallId(sessionData);
						threadDispatcher.dispatchCallback(new Runnable() {
							@Override
							public void run() {
								getCallApplicationInterface().joinSucceeded(call);
							}
						});
						
					} else {
						joinFailed(new MobileError(4, "Join call failed"));
					}
				} catch (JSONException e) {
					// A 200 response that lacks the expected fields, or whose body is not JSON,
					// also fails with code 4.
					joinFailed(new MobileError(4, "Join call failed: " + e.getMessage()));
				}
			}
		}

		@Override
		public void onException(Exception exception) {
			
			// A MobileException keeps its own code; any other exception becomes code 7.
			if (exception instanceof MobileException) {
				joinFailed(new MobileError((MobileException) exception));
			} else {
				joinFailed(new MobileError(7, "Join call failed : " + exception.getLocalizedMessage()));
			}
		}
	}
}

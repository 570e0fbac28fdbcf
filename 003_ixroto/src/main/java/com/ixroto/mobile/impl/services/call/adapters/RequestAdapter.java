/*
 * Abstract base for call adapters: it turns call actions into JSON bodies and sends them through
 * the RestManager singleton, with results and failures delivered to the given RestResponseHandler.
 * Subclasses implement the public abstract methods, work out the service URL, and pass it to the
 * protected helpers of the same or a related name. Each helper builds an inner JSON object, wraps
 * it under an envelope key (callControlRequest, callMeRequest or callDispositionRequest), creates
 * a POST, PUT or DELETE through RestRequestFactory and executes it. Any exception thrown while
 * building or sending is caught and reported through onFail instead of being thrown. Shared input
 * comes from static Config fields (loginType, supportedFeatures, userName, notificationChannelID)
 * and the Configuration singleton.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.restmanager.RestDeleteRequest;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPostRequest;
import com.ixroto.mobile.core.restmanager.RestPutRequest;
import com.ixroto.mobile.core.restmanager.RestRequestFactory;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.services.call.ThreeWayCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Base Adapter class for handling requests.
 *
 */
public abstract class RequestAdapter {

	/**
	 * Starts a new outgoing call; the custom parameters are sent as name/value pairs when the map
	 * is non-null.
	 */
	public abstract void sendOutGoingCallRequest(OutgoingCall outgoingCall,
			String sdp, Map<String, String> customParameters,
			RestResponseHandler restResponseHandler);
	
	/**
	 * Asks for two existing calls to be joined into a three-way call described by the given SDP.
	 */
	public abstract void sendJoinCallRequest(ThreeWayCall threeWayCall,
			String sdp, Map<String, String> customParameters,
			RestResponseHandler restResponseHandler);
	
	public abstract void sendAcceptCallRequest(IncomingCall incomingCall,
			String sdp, Map<String, String> customParameters,
			RestResponseHandler restResponseHandler);
	
	public abstract void sendRingingFeedbackRequest(IncomingCall incomingCall,
			RestResponseHandler restResponseHandler);
	
	public abstract void sendRejectCallRequest(IncomingCall incomingCall,
			RestResponseHandler restResponseHandler);
	
	/**
	 * Unlike the other call actions, the session id is passed separately from the Call and comes
	 * after the handler.
	 */
	public abstract void sendEndCallRequest(Call call,
			RestResponseHandler restResponseHandler,String sessionId);
	
	public abstract void sendStartCallUpdateRequest(Call call, String sdp,
			RestResponseHandler restResponseHandler);
	
	public abstract void sendCustomSIPHeadersRequest(String sessionId,
			Map<String, String> customParameters,
			RestResponseHandler restResponseHandler);
	
	public abstract void sendICECandidateUpdateRequest(String sessionId,
			ArrayList<JSONObject> iceCandidates,
			RestResponseHandler restResponseHandler);
	
	public abstract void sendRejectCallUpdateRequest(Call call, String sdp,
			RestResponseHandler restResponseHandler);
	
	public abstract void sendRespondCallUpdateRequest(Call call, String sdp,
			RestResponseHandler restResponseHandler);
	
	public abstract void sendTransferRequest(Call call, String callee,
			RestResponseHandler restResponseHandler);
	
	public abstract void sendConsultativeTransferRequest(Call call,
			CallInterface targetSession,
			RestResponseHandler restResponseHandler);
	
	public abstract void sendAuditCallRequest(Call call,
			RestResponseHandler restResponseHandler);
	
	public abstract void sendAnonymCallRequest(AnonymousCall anonymousCall,
			String sdp, RestResponseHandler restResponseHandler);

	/**
	 * Implemented by each subclass; the helpers below do not call it and take the full service URL
	 * as a parameter instead.
	 */
	protected abstract String getBaseRequestUrl();

	protected void sendOutGoingCallRequest(String serviceUrl,
			OutgoingCall outgoingCall, String sdp,
			Map<String, String> customParameters,
			RestResponseHandler restResponseHandler) {
		
		/**
		 * Value of from in request
		 */
		String fromStr;	
		/**
		 * Value of to in request
		 */
		String toStr = "<sip:" + outgoingCall.getTerminatorAddress() + ">";
		if (outgoingCall.getOriginatorAddress() != null) {			
			fromStr = outgoingCall.getOriginatorAddress() + "<sip:"
					+ Configuration.getInstance().getUsername() + ">";
		} else if (outgoingCall.getCallerName() != null) {
			fromStr = outgoingCall.getCallerName()
					+ "<sip:anonymous@invalid.net>";
		} else {
			fromStr = "<sip:anonymous@invalid.net>";
		}
		try {
			JSONObject request = new JSONObject();
			request.put("type", "callStart");
			request.put("from", fromStr);
			request.put("to", toStr);

			// A null map leaves the customParameters key out entirely, while an empty map sends an
			// empty array; entries follow the map's own key order.
			if (null != customParameters) {
				JSONArray customParameterBlock = new JSONArray();
				for (String key : customParameters.keySet()) {
					JSONObject customField = new JSONObject();
					customField.put("name", key);
					customField.put("value", customParameters.get(key));
					customParameterBlock.put(customField);
				}

				request.put("customParameters", customParameterBlock);
			}
			request.put("sdp", sdp);

			// The supported list is added only when Config reports at least one call feature, so
			// an empty feature set leaves the key absent instead of sending an empty array.
			if (!Config.supportedFeatures.getCallFeatures().isEmpty()) {
				request.put("supported",
						new JSONArray(
								Config.supportedFeatures.getCallFeatures()));
			}
			JSONObject callControlRequest = new JSONObject();
			callControlRequest.put("callControlRequest", request);

			// Outgoing calls are created with POST, while most changes to an existing call below
			// use PUT.
			RestPostRequest restPostRequest = RestRequestFactory
					.createRestPostRequest(callControlRequest, serviceUrl);
			RestManager.getInstance()
					.execute(restPostRequest, restResponseHandler);

		} catch (Exception exception) {
			// Failures while building the JSON, creating the request or executing it all arrive
			// here and are reported with code 4006 and the exception message.
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}

	}
	
	/**
	 * POSTs a join body that names both sessions by the call ids held in the ThreeWayCall, along
	 * with the SDP for the merged call.
	 */
	protected void sendJoinCallRequest(String serviceUrl,
			ThreeWayCall threeWayCall, String sdp,
			Map<String, String> customParameters,
			RestResponseHandler restResponseHandler) {
		try {
			/**
			 * Complete request JSON
			 */
			JSONObject callControlRequest = new JSONObject();

			/**
			 * Request JSON
			 */
			JSONObject innerJson = new JSONObject();
			innerJson.put("firstSessionData",
					threeWayCall.getFirstCallId());
			innerJson.put("secondSessionData",
					threeWayCall.getSecondCallId());
			innerJson.put("sdp", sdp);
			innerJson.put("type", "join");

			// Same custom-parameter encoding as the outgoing call: skipped for null, empty array
			// for an empty map.
			if (null != customParameters) {
				JSONArray customParameterBlock = new JSONArray();
				for (String key : customParameters.keySet()) {
					JSONObject customField = new JSONObject();
					customField.put("name", key);
					customField.put("value", customParameters.get(key));
					customParameterBlock.put(customField);
				}

				innerJson.put("customParameters", customParameterBlock);
			}

			callControlRequest.put("callControlRequest", innerJson);

			RestPostRequest restPostRequest = RestRequestFactory
					.createRestPostRequest(callControlRequest, serviceUrl);
			RestManager.getInstance()
					.execute(restPostRequest, restResponseHandler);

		} catch (Exception exception) {
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	/**
	 * Answers an incoming call with a callAnswer body carrying the local SDP, sent as a PUT to the
	 * call's service URL.
	 */
	protected void sendAcceptCallRequest(String serviceUrl,
			IncomingCall incomingCall, String sdp,
			Map<String, String> customParameters,
			RestResponseHandler restResponseHandler) {
		try {
			/**
			 * Complete request JSON
			 */
			JSONObject callControlRequest = new JSONObject();

			/**
			 * Request JSON
			 */
			JSONObject request = new JSONObject();
			request.put("sdp", sdp);
			request.put("type",
					"callAnswer");

			if (null != customParameters) {
				JSONArray customParameterBlock = new JSONArray();
				for (String key : customParameters.keySet()) {
					JSONObject customField = new JSONObject();
					customField.put("name", key);
					customField.put("value", customParameters.get(key));
					customParameterBlock.put(customField);
				}

				request.put("customParameters", customParameterBlock);
			}
			callControlRequest.put("callControlRequest", request);

			/**
			 * Build request
			 */
			RestPutRequest restPutRequest = RestRequestFactory
					.createRestPutRequest(callControlRequest, serviceUrl);
			/**
			 * Send request
			 */
			RestManager.getInstance().execute(restPutRequest,
					restResponseHandler);

		} catch (Exception exception) {
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	/**
	 * The body carries only the ringing type, so which call it refers to is decided entirely by
	 * serviceUrl.
	 */
	protected void sendRingingFeedbackRequest(String serviceUrl,
			RestResponseHandler restResponseHandler) {
		try {
			/**
			 * Complete request JSON
			 */
			JSONObject callControlRequest = new JSONObject();

			/**
			 * Request JSON
			 */
			JSONObject request = new JSONObject();
			request.put("type",
					"ringing");
			callControlRequest.put("callControlRequest", request);

			/**
			 * Build request
			 */
			RestPutRequest restPutRequest = RestRequestFactory
					.createRestPutRequest(callControlRequest, serviceUrl);
			/**
			 * Send request
			 */
			RestManager.getInstance().execute(restPutRequest,
					restResponseHandler);

		} catch (Exception exception) {
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	/**
	 * Rejection uses a different shape from the other actions: a callDispositionRequest envelope
	 * with an action key instead of type, the incoming call's id as sessionData, and a POST.
	 */
	protected void sendRejectCallRequest(String serviceUrl,
			IncomingCall incomingCall, RestResponseHandler restResponseHandler) {
		try {
			/**
			 * Call Disposition request Json
			 */
			JSONObject callDispositionRequest = new JSONObject();

			/**
			 * Request JSON
			 */
			JSONObject request = new JSONObject();
			request.put("action",
					"reject");
			request.put("sessionData",
					incomingCall.getCallId());
			callDispositionRequest.put("callDispositionRequest",
					request);

			/**
			 * Build request
			 */
			RestPostRequest restPostRequest = RestRequestFactory
					.createRestPostRequest(callDispositionRequest, serviceUrl);
			/**
			 * Send request
			 */
			RestManager.getInstance().execute(restPostRequest,
					restResponseHandler);

		} catch (Exception exception) {
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	/**
	 * Ending a call sends a DELETE with no body, so the service URL alone selects the session.
	 */
	protected void sendEndCallRequest(String serviceUrl,
			RestResponseHandler restResponseHandler) {
		try {
			/**
			 * Build request
			 */
			RestDeleteRequest restDeleteRequest = RestRequestFactory
					.createRestDeleteRequest(serviceUrl);
			/**
			 * Send request
			 */
			RestManager.getInstance().execute(restDeleteRequest,
					restResponseHandler);

		} catch (Exception exception) {
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	/**
	 * Shared by the call-update actions; the caller chooses the type string, and sdp is sent even
	 * when null, in which case org.json drops the key.
	 */
	protected void sendCallUpdateRequest(String type, String serviceUrl,
			String sdp, Map<String, String> customParameters,
			RestResponseHandler restResponseHandler) {
		try {
			/**
			 * Complete request JSON
			 */
			JSONObject callControlRequest = new JSONObject();

			/**
			 * Request JSON
			 */
			JSONObject request = new JSONObject();
			request.put("type", type);
			request.put("sdp", sdp);

			if (null != customParameters) {
				JSONArray customParameterBlock = new JSONArray();
				for (String key : customParameters.keySet()) {
					JSONObject customField = new JSONObject();
					customField.put("name", key);
					customField.put("value", customParameters.get(key));
					customParameterBlock.put(customField);
				}

				request.put("customParameters", customParameterBlock);
			}
			// Anonymous logins, regular or token based, wrap the body in callMeRequest; every
			// other login type uses callControlRequest. sendAnonymCallRequest also uses
			// callMeRequest for anonymous calls.
			if (Config.loginType == Constants.LoginType.REGULAR_ANONYMOUS ||
					Config.loginType == Constants.LoginType.TOKEN_BASED_ANONYMOUS) {
				callControlRequest.put("callMeRequest", request);
			} else {
				callControlRequest.put("callControlRequest", request);
			}
			
			/**
			 * Build request
			 */
			RestPutRequest restPutRequest = RestRequestFactory
					.createRestPutRequest(callControlRequest, serviceUrl);
			/**
			 * Send request
			 */
			RestManager.getInstance().execute(restPutRequest,
					restResponseHandler);

		} catch (Exception exception) {
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	/**
	 * Like sendCallUpdateRequest but with no SDP and always under callControlRequest, whatever the
	 * login type.
	 */
	protected void sendCustomSIPHeadersRequest(String type, String serviceUrl,
			Map<String, String> customParameters,
			RestResponseHandler restResponseHandler) {
		try {
			/**
			 * Complete request JSON
			 */
			JSONObject callControlRequest = new JSONObject();

			/**
			 * Request JSON
			 */
			JSONObject request = new JSONObject();
			request.put("type", type);

			if (null != customParameters) {
				JSONArray customParameterBlock = new JSONArray();
				for (String key : customParameters.keySet()) {
					JSONObject customField = new JSONObject();
					customField.put("name", key);
					customField.put("value", customParameters.get(key));
					customParameterBlock.put(customField);
				}

				request.put("customParameters", customParameterBlock);
			}

			callControlRequest.put("callControlRequest", request);

			/**
			 * Build request
			 */
			RestPutRequest restPutRequest = RestRequestFactory
					.createRestPutRequest(callControlRequest, serviceUrl);
			/**
			 * Send request
			 */
			RestManager.getInstance().execute(restPutRequest,
					restResponseHandler);

		} catch (Exception exception) {
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	/**
	 * Each candidate object is copied into a JSONArray in list order. An empty list sends an empty
	 * array, and a null list throws inside the try, so it is reported as a 4006 failure.
	 */
	protected void sendICECandidateUpdateRequest(String type, String serviceUrl,
			ArrayList<JSONObject> iceCandidates,
			RestResponseHandler restResponseHandler) {
		try {
			/**
			 * Complete request JSON
			 */
			JSONObject callControlRequest = new JSONObject();

			/**
			 * Request JSON
			 */
			JSONObject request = new JSONObject();
			request.put("type", type);

			// Set ICE Candidates
			JSONArray candidates = new JSONArray();
			for (int i = 0; i < iceCandidates.size(); i++) {
				candidates.put(iceCandidates.get(i));
			}
			request.put("iceCandidates", candidates);

			callControlRequest.put("callControlRequest", request);

			/**
			 * Build request
			 */
			RestPutRequest restPutRequest = RestRequestFactory
					.createRestPutRequest(callControlRequest, serviceUrl);
			/**
			 * Send request
			 */
			RestManager.getInstance().execute(restPutRequest,
					restResponseHandler);

		} catch (Exception exception) {
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	/**
	 * Declines a pending call update by sending respondCallUpdate with statusCode as the string
	 * "491" instead of a number. The full body is logged at TRACE level before the request is
	 * built.
	 */
	protected void sendRejectCallUpdateRequest(String serviceUrl, String sdp,
			RestResponseHandler restResponseHandler) {
		try {
			// Complete request JSON
			JSONObject callControlRequest = new JSONObject();

			// Request JSON
			JSONObject request = new JSONObject();
			request.put("type",
					"respondCallUpdate");
			request.put("statusCode", String
					.valueOf(491));
			request.put("sdp", sdp);
			callControlRequest.put("callControlRequest", request);

			LogManager.log(Constants.LogLevel.TRACE, "RejectRequest",
					callControlRequest.toString());

			// Build request
			RestPutRequest restPutRequest = RestRequestFactory
					.createRestPutRequest(callControlRequest, serviceUrl);

			// Send request
			RestManager.getInstance().execute(restPutRequest,
					restResponseHandler);

		} catch (Exception exception) {
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	/**
	 * Builds a refer body; from uses Config.userName, not the Configuration username used for
	 * outgoing calls. A callee "carol@d" becomes to "sip:carol@d".
	 */
	protected void sendReferRequest(String serviceUrl, String callee,
			RestResponseHandler restResponseHandler) {
		try {
			JSONObject request = new JSONObject();
			request.put("type",
					"refer");
			request.put("from", "sip:"
					+ Config.userName);
			request.put("to", "sip:"
					+ callee);
			JSONObject callControlRequest = new JSONObject();
			callControlRequest.put("callControlRequest", request);

			RestPutRequest restPutRequest = RestRequestFactory
					.createRestPutRequest(callControlRequest, serviceUrl);
			RestManager.getInstance().execute(restPutRequest,
					restResponseHandler);
		} catch (Exception exception) {
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}

	}
	
	/**
	 * Blind transfer: only the target address is sent, prefixed with "sip:", with no session
	 * reference.
	 */
	protected void sendTransferRequest(String serviceUrl, String callee,
			RestResponseHandler restResponseHandler) {
		try {
			JSONObject request = new JSONObject();
			request.put("type",
					"transfer");
			request.put("address", "sip:"
					+ callee);
			JSONObject callControlRequest = new JSONObject();
			callControlRequest.put("callControlRequest", request);

			RestPutRequest restPutRequest = RestRequestFactory
					.createRestPutRequest(callControlRequest, serviceUrl);
			RestManager.getInstance().execute(restPutRequest,
					restResponseHandler);
		} catch (Exception exception) {
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	/**
	 * Consultative transfer points the current call at another existing session, and it adds that
	 * session's id as sessionData next to the address.
	 */
	protected void sendConsultativeTransferRequest(String serviceUrl,
			CallInterface targetSession, RestResponseHandler restResponseHandler) {
		try {
			JSONObject request = new JSONObject();
			request.put("type",
					"transfer");

			String callee;
			// The address is always the remote party of the target session. For an IncomingCall
			// that is the caller, and for any other CallInterface it is the callee.
			if (targetSession instanceof IncomingCall) {
				callee = targetSession.getCallerAddress();
			} else {
				callee = targetSession.getCalleeAddress();
			}

			request.put("address", "sip:"
					+ callee);
			request.put("sessionData",
					targetSession.getCallId());

			JSONObject callControlRequest = new JSONObject();
			callControlRequest.put("callControlRequest", request);

			RestPutRequest restPutRequest = RestRequestFactory
					.createRestPutRequest(callControlRequest, serviceUrl);
			RestManager.getInstance().execute(restPutRequest,
					restResponseHandler);
		} catch (Exception exception) {
			MobileError error = new MobileError(
					4006,
					exception.getMessage());
			restResponseHandler.onFail(error);
		}
	}
	
	/**
	 * The callType argument becomes the envelope key itself, so the caller decides whether the
	 * audit body is sent as callControlRequest, callMeRequest or some other key.
	 */
	protected void sendAuditCallRequest(String callType, String serviceUrl,
			RestResponseHandler restResponseHandler) {
		try {

			/**
			 * Complete request JSON
			 */
			JSONObject callControlRequest = new JSONObject();

			/**
			 * Request JSON
			 */
			JSONObject temp = new JSONObject();
			temp.put("type",
					"audit");

			callControlRequest.put(callType, temp);

			/**
			 * Build request
			 */
			RestPutRequest restPutRequest = RestRequestFactory
					.createRestPutRequest(callControlRequest, serviceUrl);
			/**
			 * Send request
			 */
			RestManager.getInstance().execute(restPutRequest,
					restResponseHandler);
		} catch (Exception exception) {
			// Only this helper separates MobileException failures: their own error code is passed
			// on, while any other exception is reported as 4006 like the rest of the helpers.
			if (exception instanceof MobileException) {
				MobileException ex = (MobileException) exception;
				restResponseHandler.onFail(new MobileError(ex.getErrorCode(),
						exception.getMessage()));
			} else {
				restResponseHandler.onFail(new MobileError(
						4006,
						exception.getMessage()));
			}
		}
	}
	
	/**
	 * Starts an anonymous call. Unlike sendOutGoingCallRequest, from and to arrive already
	 * formatted from the subclass, no custom parameters or supported features are added, and the
	 * notification channel id from Config is included so the session can be tied to that channel.
	 */
	protected void sendAnonymCallRequest(String serviceUrl, String fromStr,
			String toStr, String sdp, RestResponseHandler restResponseHandler) {
		JSONObject callMeRequest = new JSONObject();
		JSONObject request = new JSONObject();
		// Only the JSON work and the request are inside the try; the two empty objects created
		// above cannot fail.
		try {
			request.put("type", "callStart");
			request.put("from", fromStr);
			request.put("to", toStr);
			request.put("sdp", sdp);
			request.put("notifyChannelId", Config.notificationChannelID);
			callMeRequest.put("callMeRequest", request);

			/**
			 * Build place call request
			 */
			RestPostRequest callRequest = RestRequestFactory
					.createRestPostRequest(callMeRequest, serviceUrl);
			/**
			 * Send request
			 */
			RestManager.getInstance().execute(callRequest, restResponseHandler);
		} catch (Exception e) {
			MobileError error = new MobileError(
					4006,
					e.getMessage());
			restResponseHandler.onFail(error);
		}
	}
}

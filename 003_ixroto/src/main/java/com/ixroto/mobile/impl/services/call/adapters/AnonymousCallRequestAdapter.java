/*
 * Builds REST requests for call sessions when the user is logged in anonymously. Each URL starts
 * from getBaseRequestUrl, which puts the anonymous path and Config.userName in place of a user
 * path, followed by the call service type name. Methods that act on an existing session then
 * append "/callSessions/" and the call id and pass the URL to the matching helper inherited from
 * RequestAdapter. Outgoing, join, accept, reject and transfer requests are not supported here:
 * they only log an error, and their response handler is never called.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.services.call.ThreeWayCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class AnonymousCallRequestAdapter extends RequestAdapter {

	private final String TAG = "SPiDRRegularRequestAdapter";
	private static final String REST_SERVICE_BASE = "/rest/version/1/user/";
    private static final String REST_SERVICE_BASE_ANONYMOUS = "/rest/version/1/anonymous/";

	/**
	 * Logs an error and returns; no request is sent and responseHandler is not invoked.
	 */
	public void sendOutGoingCallRequest(OutgoingCall call, String sdp, Map<String, String> customParameters, RestResponseHandler responseHandler) {
		LogManager.log(Constants.LogLevel.ERROR, "sendOutGoingCallRequest", "anonymous call does not supported on Anonymous");
	}

	public void sendJoinCallRequest(ThreeWayCall call, String sdp, Map<String, String> customParameters, RestResponseHandler responseHandler) {
		LogManager.log(Constants.LogLevel.ERROR, "sendJoinCallRequest", "anonymous call does not supported on Anonymous");
	}

	public void sendAcceptCallRequest(IncomingCall call, String sdp, Map<String, String> customParameters, RestResponseHandler responseHandler) {
		LogManager.log(Constants.LogLevel.ERROR, "sendAcceptCallRequest", "anonymous call does not supported on Anonymous");
	}

	public void sendRingingFeedbackRequest(IncomingCall call, RestResponseHandler responseHandler) {
		// For example, with service type name S and call id 42, the URL ends in
		// "S/callSessions/42".
		String restUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + call.getCallId();
		sendRingingFeedbackRequest(restUrl, responseHandler);
	}

	public void sendRejectCallRequest(IncomingCall call, RestResponseHandler responseHandler) {
		LogManager.log(Constants.LogLevel.ERROR, "sendRejectCallRequest", "anonymous call does not supported on Anonymous");
	}

	public void sendEndCallRequest(Call call, RestResponseHandler responseHandler, String endCallReason) {
		String restUrl = getBaseRequestUrl() + CallService.getServiceTypeName() +
				         "/callSessions/" + call.getCallId();
		// A null reason sends the URL with no query string. Otherwise the reason is URL-encoded,
		// so "busy now" becomes "?reasonText=busy+now".
		if (endCallReason != null) {
			restUrl += "?reasonText=" + URLEncoder.encode(endCallReason);
			// Longer reasons are still sent in full; this only logs a warning.
			if (endCallReason.length() > 600) {
				LogManager.log(Constants.LogLevel.WARNING, TAG,"End call reason shouldn't be larger than 600 char. Spidr will ignore more than 600 char.");
			}
		}
		sendEndCallRequest(restUrl, responseHandler);
	}

	public void sendStartCallUpdateRequest(Call active, String sdp, RestResponseHandler responseHandler) {
		String restUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + active.getCallId();
		// The custom parameters are taken from the call itself, not passed in by the caller.
		sendCallUpdateRequest("startCallUpdate", restUrl, sdp, active.getCustomParameters(), responseHandler);
	}

	public void sendCustomSIPHeadersRequest(String sessionId, Map<String, String> headers, RestResponseHandler responseHandler) {
		// Here the session is addressed by the given sessionId string rather than by a Call
		// object.
		String restUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + sessionId;
		sendCustomSIPHeadersRequest("sendCustomHeaders" , restUrl, headers, responseHandler);
	}

	public void sendICECandidateUpdateRequest(String id, ArrayList<JSONObject> iceCandidates, RestResponseHandler responseHandler) {
		String restUrl = getBaseRequestUrl()
				+ CallService.getServiceTypeName()
				+ "/callSessions/" + id;
		// The ICE candidates are passed unchanged to the inherited helper under the
		// "updateIceCandidate" name.
		sendICECandidateUpdateRequest("updateIceCandidate" , restUrl, iceCandidates, responseHandler);
	}

	/**
	 * Takes a Call and uses its call id in the URL.
	 */
	public void sendRejectCallUpdateRequest(Call call, String sdp, RestResponseHandler responseHandler) {
        String restUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + call.getCallId();
        // A rejected update carries no custom parameters, unlike the start and respond variants.
        sendRejectCallUpdateRequest(restUrl, sdp, responseHandler);
	}

    public void sendRespondCallUpdateRequest(Call call, String sdp, RestResponseHandler responseHandler) {
        String restUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + call.getCallId();
        // This uses the same helper as sendStartCallUpdateRequest; only the "respondCallUpdate"
        // name differs.
        sendCallUpdateRequest("respondCallUpdate", restUrl, sdp, call.getCustomParameters(), responseHandler);
    }

    public void sendTransferRequest(Call call, String to, RestResponseHandler responseHandler) {
		LogManager.log(Constants.LogLevel.ERROR, "sendTransferRequest", "anonymous call does not supported on Anonymous");
	}

	public void sendConsultativeTransferRequest(Call call, CallInterface targetCallInterface, RestResponseHandler responseHandler) {
		LogManager.log(Constants.LogLevel.ERROR, "sendConsultativeTransferRequest", "anonymous call does not supported on Anonymous");
	}

	public void sendAuditCallRequest(Call callSession, RestResponseHandler responseHandler) {
		String restUrl = getBaseRequestUrl()
				+ CallService.getServiceTypeName()
				+ "/callSessions/" + callSession.getCallId();
		// The audit targets the session by call id and passes "callMeRequest" as the request name
		// to the shared helper.
		sendAuditCallRequest("callMeRequest", restUrl, responseHandler);
	}

	public void sendAnonymCallRequest(AnonymousCall call, String sdp, RestResponseHandler responseHandler) {
		// Unlike the other requests, this one targets the service root with no session id.
		String restUrl = getBaseRequestUrl() + CallService.getServiceTypeName();
		// With caller name N and originator address A, the From value is "N<sip:A>"; no space is
		// inserted before the angle bracket.
		String from = call.getCallerName() + "<" + "sip:"+ call.getOriginatorAddress() + ">";
		String to = "sip:" + call.getTerminatorAddress();
		sendAnonymCallRequest(restUrl, from, to, sdp, responseHandler);
	}

	@Override
	protected String getBaseRequestUrl() {
		// The user name from Config is appended directly after the anonymous path, with no
		// trailing slash. Callers add the service type name right after it.
		return Config.getUrlPrefix() + Config.getBaseUrl() + REST_SERVICE_BASE_ANONYMOUS + Config.userName;
	}
}

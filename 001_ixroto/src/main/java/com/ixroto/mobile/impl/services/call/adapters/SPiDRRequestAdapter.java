package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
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

/**
 * 
 *  This is SPiDR specific extension of {@link RequestAdapter} class.
 */
public class SPiDRRequestAdapter extends RequestAdapter{
	
	private final String TAG="SPiDRRequestAdapter";
	/**
	 * Both bases end with "/" so that Config.userName can be appended directly.
	 */
	private static final String REST_SERVICE_BASE="/rest/version/1/user/";
	private static final String REST_SERVICE_BASE_ANONYMOUS="/rest/version/1/anonymous/";

	/**
	 * This method sends request for out going call.
	 */
	@Override
	public void sendOutGoingCallRequest(
			OutgoingCall call,
			String sdp,
			Map<String, String> customParameters,
			RestResponseHandler responseHandler) {
		// The service type name is appended with no separator added here. Call start, join and
		// anonymous start all post to this service URL, without a session id.
		sendOutGoingCallRequest(getBaseRequestUrl()+CallService.getServiceTypeName(), call, sdp, customParameters, responseHandler);
	}

	/**
	 * This method sends request for joining two calls.
	 */
	@Override
	public void sendJoinCallRequest(
			ThreeWayCall call,
			String sdp,
			Map<String, String> customParameters,
			RestResponseHandler responseHandler) {
		sendJoinCallRequest(getBaseRequestUrl()+CallService.getServiceTypeName(), call, sdp, customParameters, responseHandler);
	}
	
	/**
	 * This method sends request for accept incoming call.
	 */
	@Override
	public void sendAcceptCallRequest(
			IncomingCall call,
			String sdp,
			Map<String, String> customParameters,
			RestResponseHandler responseHandler) {
			sendAcceptCallRequest(getBaseRequestUrl()+CallService.getServiceTypeName()+"/callSessions/"+call.getCallId(), call, sdp,customParameters,responseHandler);
	}
	
	/**
	 * This method sends request for ringing feedback.
	 */
	@Override
	public void sendRingingFeedbackRequest(IncomingCall call,
			RestResponseHandler responseHandler) {
			sendRingingFeedbackRequest(getBaseRequestUrl()+CallService.getServiceTypeName()+"/callSessions/"+call.getCallId(), responseHandler);
	}
	
	/**
	 * This method sends request for rejecting incoming call.
	 */
	@Override
	public void sendRejectCallRequest(IncomingCall call,RestResponseHandler responseHandler){
		// Rejecting goes to "/calldisposition" directly under the user base, without the service
		// type name. The call id is carried in the request body instead.
		sendRejectCallRequest(getBaseRequestUrl()+"/calldisposition", call, responseHandler);
	}
	

	/**
	 * This method sends request for ending a call.
	 */
	@Override
	public void sendEndCallRequest(Call call,
			RestResponseHandler responseHandler,
			String reason) {
			// Builds the session URL with the call id as it stands. Only the reason text is
			// URL-encoded.
			String url=getBaseRequestUrl()+CallService.getServiceTypeName()+"/callSessions/"+call.getCallId();
			if(reason!=null) {
				url+="?reasonText="+URLEncoder.encode(reason);
				// This only logs. The full reason is still sent, and the 600 limit is checked on
				// the raw text, not on its encoded form.
				if(reason.length() > 600) {
					LogManager.log(Constants.LogLevel.WARNING, TAG, "End call reason shouldn't be larger than 600 char. Spidr will ignore more than 600 char.");
				}
			}
			sendEndCallRequest(url, responseHandler);
	}

	
	/**
	 * This method sends request for start call update.
	 */
	@Override
	public void sendStartCallUpdateRequest(Call call, String sdp,
			RestResponseHandler responseHandler) {
		// Start and respond call updates both send the call's own stored custom parameters, not a
		// map passed in by the caller.
		sendCallUpdateRequest("startCallUpdate", getBaseRequestUrl()+CallService.getServiceTypeName()+"/callSessions/"+call.getCallId(), sdp,call.getCustomParameters(), responseHandler);
	}

	
	/**
	 * This method sends request to send custom SIP header.
	 */
	@Override
	public void sendCustomSIPHeadersRequest(String callId, Map<String, String> customParameters,
			RestResponseHandler responseHandler) {
		sendCustomSIPHeadersRequest("sendCustomHeaders", getBaseRequestUrl()+CallService.getServiceTypeName()+"/callSessions/"+callId, customParameters, responseHandler);
	}

	

	/**
	 * Takes a bare call id rather than a Call, as the custom header request does.
	 */
	@Override
	public void sendICECandidateUpdateRequest(String callId, ArrayList<JSONObject> candidates,
			RestResponseHandler responseHandler) {
		sendICECandidateUpdateRequest("updateIceCandidate", getBaseRequestUrl()+CallService.getServiceTypeName()+"/callSessions/"+callId, candidates, responseHandler);
	}

	
	/**
	 * This method sends request for reject update.
	 */
	@Override
	public void sendRejectCallUpdateRequest(Call call,String sdp,RestResponseHandler responseHandler){
		sendRejectCallUpdateRequest(getBaseRequestUrl()+CallService.getServiceTypeName()+"/callSessions/"+call.getCallId(), sdp, responseHandler);
	}

	
	/**
	 * This method sends request for respond call.
	 */
	@Override
	public void sendRespondCallUpdateRequest(Call call,String sdp,RestResponseHandler responseHandler){
		sendCallUpdateRequest("respondCallUpdate", getBaseRequestUrl()+CallService.getServiceTypeName()+"/callSessions/"+call.getCallId(), sdp,call.getCustomParameters(), responseHandler);
	}
	
	/**
	 * This method sends request for transfer.
	 */
	@Override
	public void sendTransferRequest(Call origCall, String address,
			RestResponseHandler responseHandler) {
	sendTransferRequest(getBaseRequestUrl()+CallService.getServiceTypeName()+"/callSessions/"+origCall.getCallId(), address, responseHandler);
	}
	
	/**
	 * This method sends request for consultive transfer.
	 */
	@Override
	public void sendConsultativeTransferRequest(Call call,
			CallInterface replacedCall, RestResponseHandler responseHandler) {
	// The URL uses the id of the call being transferred. The replaced call's id goes in the body.
	sendConsultativeTransferRequest(getBaseRequestUrl()+CallService.getServiceTypeName()+"/callSessions/"+call.getCallId(), replacedCall, responseHandler);
	}
	
	/**
	 * This method sends request for call audit.
	 */
	@Override
	public void sendAuditCallRequest(Call call,RestResponseHandler responseHandler){
		sendAuditCallRequest(getBaseRequestUrl()+CallService.getServiceTypeName()+"/callSessions/"+call.getCallId(), responseHandler);
	}


	
	/**
	 * This method sends request for anonymous call.
	 */
	@Override
	public void sendAnonymCallRequest(AnonymousCall call, String sdp,
			RestResponseHandler responseHandler) {
		sendAnonymCallRequest(getBaseRequestUrl()+CallService.getServiceTypeName(), call, sdp, responseHandler);
	}
	
	/**
	 * This method returns base address of server.
	 * @return base address
	 */
	@Override
	protected String getBaseRequestUrl() {
		String requestUrl=null;
		// Anonymous logins use the anonymous path and all other login types use the user path.
		// Either way the URL is prefix + base URL + path + Config.userName, for example
		// getUrlPrefix() + getBaseUrl() + "/rest/version/1/user/" + userName.
		if(Constants.LoginType.ANONYMOUS==Config.loginType){
			requestUrl=Config.getUrlPrefix()+Config.getBaseUrl()+REST_SERVICE_BASE_ANONYMOUS+Config.userName;
		}else{
			requestUrl=Config.getUrlPrefix()+Config.getBaseUrl()+REST_SERVICE_BASE+Config.userName;
		}
		return requestUrl;
	}
}

package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestDeleteRequest;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestPutRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.services.call.ThreeWayCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @hide
 * This class handles request related to call module.
 * 
 */
public abstract class RequestAdapter {
	
	/**
	 * Each public abstract method turns a call action into a URL. Subclasses build that URL and
	 * pass it to the protected overload of the same name, which builds the JSON body and sends it
	 * through RestManager. Results and failures reach the caller only through responseHandler.
	 */
	public abstract void sendOutGoingCallRequest(OutgoingCall call,String sdp,
			Map<String, String> customParameters,RestResponseHandler responseHandler);
	
	public abstract void sendJoinCallRequest(ThreeWayCall call,String sdp,
			Map<String, String> customParameters,RestResponseHandler responseHandler);
	
	public abstract void sendAcceptCallRequest(IncomingCall call,String sdp,
			Map<String, String> customParameters,RestResponseHandler responseHandler);
	
	public abstract void sendRingingFeedbackRequest(IncomingCall call,
			RestResponseHandler responseHandler);
	
	public abstract void sendRejectCallRequest(IncomingCall call,
			RestResponseHandler responseHandler);
	
	public abstract void sendEndCallRequest(Call call,
			RestResponseHandler responseHandler,
			String reason);
	
	public abstract void sendStartCallUpdateRequest(Call call,String sdp,
			RestResponseHandler responseHandler);
	
	public abstract void sendCustomSIPHeadersRequest(String callId,
			Map<String, String> customParameters,
			RestResponseHandler responseHandler);
	
	public abstract void sendICECandidateUpdateRequest(String callId,ArrayList<JSONObject> candidates,
			RestResponseHandler responseHandler);
	
	public abstract void sendRejectCallUpdateRequest(Call call,String sdp,
			RestResponseHandler responseHandler);
	
	public abstract void sendRespondCallUpdateRequest(Call call,String sdp,
			RestResponseHandler responseHandler);
	
	public abstract void sendTransferRequest(Call origCall,
			String address,
			RestResponseHandler responseHandler);
	
	public abstract void sendConsultativeTransferRequest(
			Call call,
			CallInterface replacedCall,
			RestResponseHandler responseHandler);
	
	public abstract void sendAuditCallRequest(Call call,RestResponseHandler responseHandler);
	
	public abstract void sendAnonymCallRequest(AnonymousCall call,String sdp, RestResponseHandler responseHandler);
	
	/**
	 * Returns the per-user prefix that every request URL in a subclass is built on.
	 */
	protected abstract String getBaseRequestUrl();
	
	
	/**
	 * This method creates request object for sending outgoing call request. It uses {@link RestRequestFactory} 
	 * for creating request object.
	 * @param url The {@link String} containing base request url.
	 * @param call The {@link OutgoingCall} instance containing details of
	 * call which is to be placed.
	 * @param sdp The {@link String} object containing sdp details.
	 * @param customParameters The {@link Map} containing custom headers.
	 * @param responseHandler The {@link RestResponseHandler} object to be called on success and failure
	 * of this request.
	 */
	protected void sendOutGoingCallRequest(
			String url,
			OutgoingCall call, 
			String sdp,
			Map<String, String> customParameters,
			RestResponseHandler responseHandler) {
			
			// These address lines run before the try block, so an exception thrown here goes to
			// the caller instead of reaching responseHandler.onFail. The callee is wrapped as
			// "<sip:...>", unlike the anonymous call request, which sends "sip:..." without angle
			// brackets.
			String to="<sip:"+call.getTerminatorAddress()+">";
			String from=null;
			
			// There are three "from" forms. With an originator address it is the originator
			// address followed by the configured username as "<sip:...>". Without one it is the
			// caller name followed by the anonymous URI, or the anonymous URI alone when there is
			// no caller name either.
			if(call.getOriginatorAddress()!=null){
				from=call.getOriginatorAddress()+"<sip:"+Configuration.getInstance().getUsername()+">";
			}else{
				if(call.getCallerName()!=null){
					from=call.getCallerName()+"<sip:anonymous@invalid.net>";
				}else{
					from="<sip:anonymous@invalid.net>";
				}
			}
			
			try {
				JSONObject callControlRequest=new JSONObject();
				callControlRequest.put("type", "callStart");
				callControlRequest.put("from", from);
				callControlRequest.put("to", to);
				// A null map leaves "customParameters" out of the body, while an empty map sends
				// an empty array. Each entry becomes {"name": key, "value": value}, in the map's
				// own key iteration order.
				if(customParameters!=null){
					JSONArray array = new JSONArray();
					Iterator<String> iterator = customParameters.keySet().iterator();
					while (iterator.hasNext()) {
						JSONObject json=new JSONObject();
						String key =(String) iterator.next();
						json.put("name", key);
						json.put("value",customParameters.get(key));
						array.put(json);
					}
					callControlRequest.put("customParameters",array);
				}
				callControlRequest.put("sdp", sdp);
				//To set supported features during call setup.
				if(!Config.supportedFeatures.getCallFeatures().isEmpty()) {
					callControlRequest.put("supported", new JSONArray(Config.supportedFeatures.getCallFeatures()));
				}
				JSONObject callRequest=new JSONObject();
				callRequest.put("callControlRequest",callControlRequest);
				// A new call is created with POST against the service URL. Later actions on an
				// existing session use PUT or DELETE on its callSessions URL.
				RestPostRequest createRestPostRequest = RestRequestFactory.createRestPostRequest(callRequest, url);
				RestManager.getInstance().execute(createRestPostRequest, responseHandler);
			} catch (Exception exception) {
				// Every failure while building or sending is reported through onFail with code
				// 4006 and the exception's message, and nothing is rethrown. The other builders
				// below, except the audit request, follow the same rule.
				responseHandler.onFail(new MobileError(4006,exception.getMessage()));
			} 
	}
	
	/**
	 * This method creates request object for sending join call request. It uses {@link RestRequestFactory} 
	 * for creating request object.
	 * @param url The {@link String} containing base request url.
	 * @param call The {@link ThreeWayCall} instance containing details of
	 * call to join.
	 * @param sdp The {@link String} object containing sdp details.
	 * @param customParameters The {@link Map} containing custom headers.
	 * @param responseHandler The {@link RestResponseHandler} object to be called on success and failure
	 * of this request.
	 */
	protected void sendJoinCallRequest(String url,ThreeWayCall call,
			String sdp,
			Map<String, String> customParameters,
			RestResponseHandler responseHandler){
		try {
			JSONObject callControlRequest=new JSONObject();
			JSONObject json=new JSONObject();
			// Both session ids go in the body, because the URL names only the service and not
			// either call.
			json.put("firstSessionData", call.getFirstCallId());
			json.put("secondSessionData", call.getSecondCallId());
			json.put("sdp", sdp);
			json.put("type", "join");
			if(customParameters!=null){
				JSONArray array = new JSONArray();
				Iterator<String> iterator = customParameters.keySet().iterator();
				while (iterator.hasNext()) {
					JSONObject customParam=new JSONObject();
					String key =(String) iterator.next();
					customParam.put("name", key);
					customParam.put("value",customParameters.get(key));
					array.put(customParam);
				}
				json.put("customParameters",array);
			}
			callControlRequest.put("callControlRequest", json);
			RestPostRequest createRestPostRequest = RestRequestFactory.createRestPostRequest(callControlRequest, url);
			RestManager.getInstance().execute(createRestPostRequest, responseHandler);
		} catch (Exception exception) {
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
		}   
		
	}
	
	/**
	 * This method creates request object for sending accept call request. It uses {@link RestRequestFactory} 
	 * for creating request object.
	 * @param url The {@link String} containing base request url.
	 * @param call The {@link IncomingCall} instance containing details of
	 * call to accept.
	 * @param sdp The {@link String} object containing sdp details.
	 * @param customParameters The {@link Map} containing custom headers.
	 * @param responseHandler The {@link RestResponseHandler} object to be called on success and failure
	 * of this request.
	 */
	protected void sendAcceptCallRequest(
			String url,
			IncomingCall call, 
			String sdp,
			Map<String, String> customParameters,
			RestResponseHandler responseHandler) {
		try {
			JSONObject callControlRequest=new JSONObject();
			JSONObject json=new JSONObject();
			json.put("sdp", sdp);
			json.put("type", "callAnswer");
			if(customParameters!=null){
				JSONArray array = new JSONArray();
				Iterator<String> iterator = customParameters.keySet().iterator();
				while (iterator.hasNext()) {
					JSONObject customParam=new JSONObject();
					String key =(String) iterator.next();
					customParam.put("name", key);
					customParam.put("value",customParameters.get(key));
					array.put(customParam);
				}
				json.put("customParameters",array);
			}
			callControlRequest.put("callControlRequest", json);
			// Answering uses PUT on the incoming call's own session URL, unlike call start, which
			// uses POST.
			RestPutRequest createRestPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, url);
			RestManager.getInstance().execute(createRestPutRequest, responseHandler);
		} catch (Exception exception) {
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
		}
	}
	
	/**
	 * This method creates request object for sending ringing feedback request. It uses {@link RestRequestFactory} 
	 * for creating request object.
	 * @param url The {@link String} containing base request url.
	 * @param responseHandler The {@link RestResponseHandler} object to be called on success and failure
	 * of this request.
	 */
	protected void sendRingingFeedbackRequest(String url,
			RestResponseHandler responseHandler) {
		try {
			JSONObject callControlRequest=new JSONObject();
			JSONObject json=new JSONObject();
			// The ringing body carries only the type, with no sdp or custom parameters.
			json.put("type", "ringing");
			callControlRequest.put("callControlRequest", json);
			RestPutRequest createRestPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, url);
			RestManager.getInstance().execute(createRestPutRequest, responseHandler);
		} catch (Exception exception) {
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
		}
	}
	
	/**
	 * This method creates request object for sending reject call request. It uses {@link RestRequestFactory} 
	 * for creating request object.
	 * @param url The {@link String} containing base request url.
	 * @param call The {@link IncomingCall} instance containing details of
	 * call to reject.
	 * @param responseHandler The {@link RestResponseHandler} object to be called on success and failure
	 * of this request.
	 */
	protected void sendRejectCallRequest(String url, IncomingCall call, RestResponseHandler responseHandler){
		
		try {
			
			JSONObject jsonRequest=new JSONObject();
			
			JSONObject callDispo=new JSONObject();
			
			callDispo.put("action", "reject");
			
			// The call id travels in the body here, because the disposition URL does not contain
			// it.
			callDispo.put("sessionData", call.getCallId());
			
			jsonRequest.put("callDispositionRequest", callDispo);
			
			RestPostRequest createRestPostRequest = RestRequestFactory.createRestPostRequest(jsonRequest, url);
			
			RestManager.getInstance().execute(createRestPostRequest, responseHandler);
			
		} catch (Exception exception) {
			
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
			
		}

	}
	
	/**
	 * This method creates request object for sending end call request. It uses {@link RestRequestFactory} 
	 * for creating request object.
	 * @param url The {@link String} containing base request url.
	 * @param responseHandler The {@link RestResponseHandler} object to be called on success and failure
	 * of this request.
	 */
	protected void sendEndCallRequest(String url,RestResponseHandler responseHandler) {
		try {
			// Ending a call sends no body. Any reason text must already be in the URL's query
			// string.
			RestDeleteRequest createRestDeleteRequest = RestRequestFactory.createRestDeleteRequest(url);
			RestManager.getInstance().execute(createRestDeleteRequest, responseHandler);
		} catch (Exception exception) {
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
		}
	}
	
	/**
	 * Shared by startCallUpdate and respondCallUpdate. requestType is copied unchanged into
	 * "type". The custom parameter handling is the same as for call start.
	 */
	protected void sendCallUpdateRequest(
			String requestType,
			String url,
			String sdp,
			Map<String, String> customParameters,
			RestResponseHandler responseHandler){
		try {
			JSONObject callControlRequest=new JSONObject();
			JSONObject json=new JSONObject();
			json.put("type", requestType);
			json.put("sdp", sdp);
			if(customParameters!=null){
				JSONArray array = new JSONArray();
				Iterator<String> iterator = customParameters.keySet().iterator();
				while (iterator.hasNext()) {
					JSONObject customParam=new JSONObject();
					String key =(String) iterator.next();
					customParam.put("name", key);
					customParam.put("value",customParameters.get(key));
					array.put(customParam);
				}
				json.put("customParameters",array);
			}
			callControlRequest.put("callControlRequest", json);
			RestPutRequest createRestPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, url);
			RestManager.getInstance().execute(createRestPutRequest, responseHandler);
		} catch (Exception exception) {
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
		}
	}  
	
	
	/**
	 * Same body shape as sendCallUpdateRequest but without "sdp". Only the type and any custom
	 * parameters are sent.
	 */
	protected void sendCustomSIPHeadersRequest(
			String requestType,
			String url,
			Map<String, String> customParameters,
			RestResponseHandler responseHandler){
		try {
			JSONObject callControlRequest=new JSONObject();
			JSONObject json=new JSONObject();
			json.put("type", requestType);
			if(customParameters!=null){
				JSONArray array = new JSONArray();
				Iterator<String> iterator = customParameters.keySet().iterator();
				while (iterator.hasNext()) {
					JSONObject customParam=new JSONObject();
					String key =(String) iterator.next();
					customParam.put("name", key);
					customParam.put("value",customParameters.get(key));
					array.put(customParam);
				}
				json.put("customParameters",array);
			}
			callControlRequest.put("callControlRequest", json);
			RestPutRequest createRestPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, url);
			RestManager.getInstance().execute(createRestPutRequest, responseHandler);
		} catch (Exception exception) {
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
		}
	}
	
	protected void sendICECandidateUpdateRequest(String requestType, String url,
			ArrayList<JSONObject> candidates,
			RestResponseHandler responseHandler) {
		try {
			JSONObject callControlRequest=new JSONObject();
			JSONObject json=new JSONObject();
			json.put("type", requestType);
			JSONArray jsonArray = new JSONArray();
			// Candidates are sent in list order. An empty list sends an empty "iceCandidates"
			// array. A null list throws inside the try and is reported through onFail with 4006.
			for (int i = 0; i < candidates.size(); i++) {
				jsonArray.put( candidates.get(i));
			}
			json.put("iceCandidates", jsonArray);
			callControlRequest.put("callControlRequest", json);
			RestPutRequest createRestPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, url);
			RestManager.getInstance().execute(createRestPutRequest, responseHandler);
		} catch (Exception exception) {
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
		}
	}
	/**
	 * This method creates request object for sending reject call update request. It uses {@link RestRequestFactory} 
	 * for creating request object.
	 * @param url The {@link String} containing base request url.
	 * @param sdp The {@link String} object containing sdp details.
	 * @param responseHandler The {@link RestResponseHandler} object to be called on success and failure
	 * of this request.
	 */
	protected void sendRejectCallUpdateRequest(String url,String sdp,RestResponseHandler responseHandler){
		try {
			JSONObject callControlRequest=new JSONObject();
			JSONObject json=new JSONObject();
			// The rejection is sent as a respondCallUpdate with statusCode "491" as a string, not
			// a number.
			json.put("type", "respondCallUpdate");
			json.put("statusCode", "491");
			json.put("sdp", sdp);
			callControlRequest.put("callControlRequest", json);
			// Logs the whole body, including the sdp, at TRACE level before sending.
			LogManager.log(Constants.LogLevel.TRACE, "RejectRequest", callControlRequest.toString());
			RestPutRequest createRestPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, url);
			RestManager.getInstance().execute(createRestPutRequest, responseHandler);
		} catch (Exception exception) {
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
		}
	}
	
	/**
	 * This method creates request object for sending refer request. It uses {@link RestRequestFactory} 
	 * for creating request object.
	 * @param url The {@link String} containing base request url.
	 * @param address The {@link String} which contains address of the participant 
	 to merge the current call with.
	 * @param responseHandler The {@link RestResponseHandler} object to be called on success and failure
	 * of this request.
	 */
	protected void sendReferRequest(String url,String address,RestResponseHandler responseHandler){
		try {
			JSONObject callControlRequest=new JSONObject();
			JSONObject json=new JSONObject();
			json.put("type", "refer");
			// This uses Config.userName, while call start uses
			// Configuration.getInstance().getUsername(). Both get a bare "sip:" prefix with no
			// angle brackets.
			json.put("from", "sip:"+Config.userName);
			json.put("to", "sip:"+address);
			callControlRequest.put("callControlRequest", json);
			RestPutRequest createRestPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, url);
			RestManager.getInstance().execute(createRestPutRequest, responseHandler);
		} catch (Exception exception) {
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
		}
	}
	
	/**
	 * This method creates request object for sending transfer request. It uses {@link RestRequestFactory} 
	 * for creating request object.
	 * @param url The {@link String} containing base request url.
	 * @param address The {@link String} which contains address of the participant 
	 to whom the call has to be transferred.
	 * @param responseHandler The {@link RestResponseHandler} object to be called on success and failure
	 * of this request.
	 */
	protected void sendTransferRequest(String url,String address,RestResponseHandler responseHandler){
		try {
			JSONObject callControlRequest=new JSONObject();
			JSONObject json=new JSONObject();
			json.put("type", "transfer");
			// The address is expected without a scheme. "user@domain" becomes "sip:user@domain",
			// and an address that already starts with "sip:" would become "sip:sip:...".
			json.put("address", "sip:"+address);
			callControlRequest.put("callControlRequest", json);
			RestPutRequest createRestPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, url);
			RestManager.getInstance().execute(createRestPutRequest, responseHandler);
		} catch (Exception exception) {
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
		}
	}
	
	
	/**
	 * This method creates request object for sending consultative transfer request. It uses {@link RestRequestFactory} 
	 * for creating request object.
	 * @param url The {@link String} containing base request url.
	 * @param replacedCall The {@link CallInterface} object which contains details of
	 call to be transferred to new participant.
	 * @param responseHandler The {@link RestResponseHandler} object to be called on success and failure
	 * of this request.
	 */
	protected void sendConsultativeTransferRequest(
			String url,
			CallInterface replacedCall,
			RestResponseHandler responseHandler){
		try {
			JSONObject callControlRequest=new JSONObject();
			JSONObject json=new JSONObject();
			json.put("type", "transfer");
			// The transfer target is the remote party of replacedCall: its caller when it is an
			// IncomingCall, otherwise its callee.
			String address=replacedCall instanceof IncomingCall?replacedCall.getCallerAddress():replacedCall.getCalleeAddress();
			json.put("address", "sip:"+address);
			// The URL names the call being transferred, and "sessionData" names the call it
			// replaces.
			json.put("sessionData", replacedCall.getCallId());
			callControlRequest.put("callControlRequest", json);
			RestPutRequest createRestPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, url);
			RestManager.getInstance().execute(createRestPutRequest, responseHandler);
		} catch (Exception exception) {
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
		}
	}
	
	/**
	 * This method creates request object for sending audit call request. It uses {@link RestRequestFactory} 
	 * for creating request object.
	 * @param url The {@link String} containing base request url.
	 * @param responseHandler The {@link RestResponseHandler} object to be called on success and failure
	 * of this request.
	 */
	protected void sendAuditCallRequest(String url,RestResponseHandler responseHandler){
		try {
			JSONObject callControlRequest=new JSONObject();
			JSONObject json=new JSONObject();
			json.put("type", "audit");
			callControlRequest.put("callControlRequest", json);
			RestPutRequest createRestPutRequest = RestRequestFactory.createRestPutRequest(callControlRequest, url);
			RestManager.getInstance().execute(createRestPutRequest, responseHandler);
		} catch (Exception exception) {
			// This is the only builder that keeps a MobileException's own error code. Any other
			// exception still gets 4006.
			if(exception instanceof MobileException){
				MobileException mobileException=(MobileException) exception;
				responseHandler.onFail(new MobileError(mobileException.getErrorCode(),exception.getMessage()));
			}else{
				responseHandler.onFail(new MobileError(4006,exception.getMessage()));
			}
		}
	}
	
	/**
	 * This method creates request object for sending anonymous call request. It uses {@link RestRequestFactory} 
	 * for creating request object.
	 * @param url          The {@link String} containing base request url.
	 * @param call         The {@link AnonymousCall} instance containing details of
	 *                     call which is to be placed.
	 * @param sdp          The {@link String} object containing sdp details.
	 * @param responseHandler The {@link RestResponseHandler} object to be called on success and failure
	 * of this request.
	 */
	
	protected void sendAnonymCallRequest (String url, AnonymousCall call, String sdp, RestResponseHandler responseHandler) {
	
		// These lines run before the try block, so a failure reading the call's address is thrown
		// to the caller rather than passed to onFail.
		JSONObject message = new JSONObject();
		JSONObject subMessage = new JSONObject();
		
		String anonymFromAddress = "<sip:anonymous@invalid.net>";
		String to = "sip:"+call.getTerminatorAddress(); 
		
		try {
			subMessage.put("type", "callStart");
			// The caller name is placed directly in front of the anonymous URI, with no separator
			// added.
			subMessage.put("from",call.getCallerName()+anonymFromAddress);
			subMessage.put("to", to);
			subMessage.put("sdp", sdp);
			// Only the anonymous request carries the notification channel id, and it is wrapped in
			// "callMeRequest" instead of "callControlRequest".
			subMessage.put("notifyChannelId", Config.notificationChannelID);
			
			message.put("callMeRequest", subMessage);
			
			RestPostRequest createRestPostRequest = RestRequestFactory.createRestPostRequest(message, url);
			RestManager.getInstance().execute(createRestPostRequest, responseHandler);
			
		} catch (Exception exception) {
			responseHandler.onFail(new MobileError(4006,exception.getMessage()));
		}
	}
	
}

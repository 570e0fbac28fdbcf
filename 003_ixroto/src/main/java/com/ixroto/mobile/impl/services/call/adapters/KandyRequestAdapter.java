/*
 * Builds the REST URLs for call signalling and passes each one, with the call's data, to the
 * superclass overload of the same name that takes a URL string. Every URL starts from
 * getBaseRequestUri, which reads the static Config fields again on each call, so a changed server,
 * version or scheme applies to the next request. A resource path follows: calls, calls/call, or
 * calldisposition. Query parameters come next: the token only when it is not sent in a header, the
 * device ids only when non-empty, and session_id on operations that target an existing session.
 * The class holds no state besides constants.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import android.net.Uri;
import android.text.TextUtils;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.services.call.ThreeWayCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the call operations of RequestAdapter by composing URLs; sendAnonymCallRequest has an
 * empty body, so anonymous calls produce no request through this adapter.
 */
public class KandyRequestAdapter extends RequestAdapter {

	/**
	 * Used only for the over-length warning in sendEndCallRequest.
	 */
	private final String TAG = "KandyRequestAdapter";

	/** Ixroto SPiDR REST service base path */
	private static final String KANDY_REST_SERVICE_BASE_PATH = "users/gateway";

	/** Ixroto SPiDR calls request path */
	private static final String KANDY_CALLS_PATH = "calls";

	/** Ixroto SPiDR call request path */
	private static final String KANDY_CALL_PATH = "call";

	/** Ixroto SPiDR call disposition request path */
	private static final String KANDY_CALL_DISPOSITION_PATH = "calldisposition";

	/** Token query key */
	private static final String KANDY_TOKEN_QUERY_KEY = "key";

	/** Session id query key */
	private static final String KANDY_SESSION_ID_QUERY_KEY = "session_id";

	/** Reason Text query key */
	private static final String KANDY_REASON_TEXT_QUERY_KEY = "reasonText";

	/** Device Id query key */
	private static final String KANDY_DEVICE_ID_QUERY_KEY = "device_id";

	/** Device native Id query key */
	private static final String KANDY_DEVICE_NATIVE_ID_QUERY_KEY = "device_native_id";

	/**
	 * Targets the calls collection with no session_id query, unlike the operations on calls/call
	 * further down.
	 */
	@Override
	public void sendOutGoingCallRequest(OutgoingCall outgoingCall,
			String sdp,
			Map<String, String> customParameters,
			RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH);

		// When Config.sendKandyTokenInRestHeader is true, the key parameter is left out of the URL
		// entirely.
		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		// TextUtils.isEmpty is true for both null and "", so either value drops the parameter
		// rather than sending an empty one.
		if (!TextUtils.isEmpty(Config.deviceId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
		}

		if (!TextUtils.isEmpty(Config.deviceNativeId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
		}

		// Hands the finished URL string to the superclass overload, which takes the URL as its
		// first argument.
		sendOutGoingCallRequest(serviceUriBuilder.toString(),
						outgoingCall,
						sdp,
						customParameters,
						restResponseHandler);
	}

	/**
	 * Builds the same URL as sendOutGoingCallRequest: the calls path with no session_id. Only the
	 * superclass overload it calls differs.
	 */
	@Override
	public void sendJoinCallRequest(ThreeWayCall conferenceCall, 
			String sdp, 
			Map<String, String> customParameters,
			RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		if (!TextUtils.isEmpty(Config.deviceId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
		}

		if (!TextUtils.isEmpty(Config.deviceNativeId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
		}

		sendJoinCallRequest(serviceUriBuilder.toString(),
				conferenceCall,
				sdp,
				customParameters,
				restResponseHandler);
	}

	/**
	 * Accepting an incoming call goes to calls/call, identified by session_id.
	 */
	@Override
	public void sendAcceptCallRequest(IncomingCall call, String sdp,
			Map<String, String> customParameters, RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH)
				.appendPath(KANDY_CALL_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		if (!TextUtils.isEmpty(Config.deviceId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
		}

		if (!TextUtils.isEmpty(Config.deviceNativeId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
		}

		// Uri.Builder keeps insertion order, so the query reads key (if present), device_id,
		// device_native_id, then session_id taken from the call id.
		serviceUriBuilder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, call.getCallId());

		sendAcceptCallRequest(serviceUriBuilder.toString(),
				call,
				sdp,
				customParameters,
				restResponseHandler);
	}

	/**
	 * Uses the same URL as sendAcceptCallRequest; only the URL and handler reach the superclass,
	 * with no SDP or call object.
	 */
	@Override
	public void sendRingingFeedbackRequest(IncomingCall call,
			RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH)
				.appendPath(KANDY_CALL_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		if (!TextUtils.isEmpty(Config.deviceId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
		}

		if (!TextUtils.isEmpty(Config.deviceNativeId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
		}

		serviceUriBuilder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, call.getCallId());

		sendRingingFeedbackRequest(serviceUriBuilder.toString(), restResponseHandler);
	}

	/**
	 * Rejection goes to the calldisposition path and adds no session_id; the IncomingCall object
	 * itself is passed on to the superclass.
	 */
	@Override
	public void sendRejectCallRequest(IncomingCall call,
			RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALL_DISPOSITION_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		if (!TextUtils.isEmpty(Config.deviceId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
		}

		if (!TextUtils.isEmpty(Config.deviceNativeId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
		}

		sendRejectCallRequest(serviceUriBuilder.toString(),
				call,
				restResponseHandler);
	}

	/**
	 * Ending a call targets calls/call with the session_id, plus an optional reasonText query.
	 */
	@Override
	public void sendEndCallRequest(Call call,
	                               RestResponseHandler restResponseHandler,
	                               String endCallReason) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH)
				.appendPath(KANDY_CALL_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		if (!TextUtils.isEmpty(Config.deviceId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
		}

		if (!TextUtils.isEmpty(Config.deviceNativeId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
		}

		serviceUriBuilder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, call.getCallId());

		// A null reason adds no reasonText parameter at all.
		if (endCallReason != null)
		{
			serviceUriBuilder.appendQueryParameter(KANDY_REASON_TEXT_QUERY_KEY, endCallReason);
			// The reason is still appended in full; the length check only logs a warning. Example:
			// a 700-character reason is sent whole and one warning is logged.
			if (endCallReason.length() > 600)
			{
				LogManager.log(Constants.LogLevel.WARNING, TAG, "End call reason shouldn't be larger than 600 char. Spidr will ignore more than 600 char.");
			}
		}

		sendEndCallRequest(serviceUriBuilder.toString(),
				restResponseHandler);

	}

	/**
	 * Starting an update passes the operation name "startCallUpdate" and the call's own custom
	 * parameters to the shared sendCallUpdateRequest.
	 */
	@Override
	public void sendStartCallUpdateRequest(Call call, String sdp,
			RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH)
				.appendPath(KANDY_CALL_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		if (!TextUtils.isEmpty(Config.deviceId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
		}

		if (!TextUtils.isEmpty(Config.deviceNativeId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
		}

		serviceUriBuilder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, call.getCallId());

		sendCallUpdateRequest("startCallUpdate",
				serviceUriBuilder.toString(),
				sdp,
				call.getCustomParameters(),
				restResponseHandler);
	}

	/**
	 * This URL gets no device_id or device_native_id, and the session id comes straight from the
	 * callId string rather than from a Call object.
	 */
	@Override
	public void sendCustomSIPHeadersRequest(String callId,
			Map<String, String> customHeaders, RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH)
				.appendPath(KANDY_CALL_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		serviceUriBuilder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, callId);

		// "sendCustomHeaders" is the operation name handed to the superclass along with the header
		// map.
		sendCustomSIPHeadersRequest("sendCustomHeaders",
				serviceUriBuilder.toString(),
				customHeaders,
				restResponseHandler);
	}

	/**
	 * ICE candidates are sent against the session given by callId, under the operation name
	 * "updateIceCandidate".
	 */
	@Override
	public void sendICECandidateUpdateRequest(String callId,
			ArrayList<JSONObject> iceCandidates,
			RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH)
				.appendPath(KANDY_CALL_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		if (!TextUtils.isEmpty(Config.deviceId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
		}

		if (!TextUtils.isEmpty(Config.deviceNativeId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
		}

		serviceUriBuilder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, callId);

		sendICECandidateUpdateRequest("updateIceCandidate",
				serviceUriBuilder.toString(),
				iceCandidates,
				restResponseHandler);
	}

	/**
	 * Builds the same calls/call URL with session_id as the other update methods, but only the URL
	 * and SDP go to the superclass.
	 */
	@Override
	public void sendRejectCallUpdateRequest(Call call, String sdp,
			RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH)
				.appendPath(KANDY_CALL_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		if (!TextUtils.isEmpty(Config.deviceId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
		}

		if (!TextUtils.isEmpty(Config.deviceNativeId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
		}

		serviceUriBuilder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, call.getCallId());

		sendRejectCallUpdateRequest(serviceUriBuilder.toString(),
				sdp,
				restResponseHandler);
	}

	/**
	 * Shares sendCallUpdateRequest with sendStartCallUpdateRequest; the two differ only in the
	 * operation name "respondCallUpdate" versus "startCallUpdate".
	 */
	@Override
	public void sendRespondCallUpdateRequest(Call call, String sdp,
			RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH)
				.appendPath(KANDY_CALL_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		if (!TextUtils.isEmpty(Config.deviceId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
		}

		if (!TextUtils.isEmpty(Config.deviceNativeId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
		}

		serviceUriBuilder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, call.getCallId());

		sendCallUpdateRequest("respondCallUpdate",
				serviceUriBuilder.toString(),
				sdp,
				call.getCustomParameters(),
				restResponseHandler);
	}

	/**
	 * Blind transfer: the URL identifies the current session, and the callee string is passed
	 * separately to the superclass.
	 */
	@Override
	public void sendTransferRequest(Call call, String callee,
			RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH)
				.appendPath(KANDY_CALL_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		if (!TextUtils.isEmpty(Config.deviceId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
		}

		if (!TextUtils.isEmpty(Config.deviceNativeId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
		}

		serviceUriBuilder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, call.getCallId());

		sendTransferRequest(serviceUriBuilder.toString(),
				callee,
				restResponseHandler);
	}

	/**
	 * Like sendCustomSIPHeadersRequest, this adds no device id parameters; the target session goes
	 * to the superclass alongside the URL.
	 */
	@Override
	public void sendConsultativeTransferRequest(Call call,
			CallInterface targetSession, RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH)
				.appendPath(KANDY_CALL_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		serviceUriBuilder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, call.getCallId());

		sendConsultativeTransferRequest(serviceUriBuilder.toString(), targetSession,
				restResponseHandler);
	}

	/**
	 * Audit uses the operation name "callControlRequest" on the calls/call URL for this session.
	 */
	@Override
	public void sendAuditCallRequest(Call call, RestResponseHandler restResponseHandler) {

		Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon()
				.appendPath(KANDY_CALLS_PATH)
				.appendPath(KANDY_CALL_PATH);

		if (!Config.sendKandyTokenInRestHeader) {
			serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
		}

		if (!TextUtils.isEmpty(Config.deviceId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
		}

		if (!TextUtils.isEmpty(Config.deviceNativeId)) {
			serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
		}

		serviceUriBuilder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, call.getCallId());

		sendAuditCallRequest("callControlRequest",
				serviceUriBuilder.toString(),
				restResponseHandler);
	}

	@Override
	public void sendAnonymCallRequest(AnonymousCall anonymCall, String sdp,
			RestResponseHandler restResponseHandler) {
		// Anonymous calls are not sent through the Kandy adapter.
	}

	@Override
	protected String getBaseRequestUrl() {

		return getBaseRequestUri().toString();
	}

	/**
	 * Gets base RESTFull request URI
	 * 
	 * @return The base RESTFull request URI
	 */
	private Uri getBaseRequestUri() {

		// Builds a new Uri on every call, choosing http when Config.requestHttpProtocol is true
		// and https otherwise. kandyVersion goes in through appendPath, so any slash inside it is
		// encoded.
		return new Uri.Builder()
			.scheme(Config.requestHttpProtocol ? "http" : "https")
			.authority(Config.restServerIp)
			.appendPath(Config.kandyVersion)
			.appendEncodedPath(KANDY_REST_SERVICE_BASE_PATH)
			.build();
	}
}

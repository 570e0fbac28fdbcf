/*
 * Builds the REST URL for each call operation and passes it to the inherited RequestAdapter
 * overload that takes a URL string, which sends the request. Every URL starts from
 * getBaseRequestUri, which reads scheme, host and version from the static Config fields on each
 * call. It then adds a "calls/call", "calls" or "calldisposition" path and query parameters in a
 * fixed order: the token when it is not sent in a header, then the optional device identifiers,
 * then the call id as session_id where the operation has one. Because Config is read on every
 * call, a change to it affects the next URL built.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import android.net.Uri;
import android.text.TextUtils;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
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
 * Turns call objects into gateway URLs and leaves the request body, sending and response handling
 * to the inherited overloads, which receive the call, text, headers or handler alongside the URL.
 */
public class KandyRequestAdapter extends RequestAdapter {

    /**
     * Used only as the log tag for the over-length warning in sendEndCallRequest.
     */
    private final String TAG = "KandyRequestAdapter";
    /**
     * Appended with appendEncodedPath in getBaseRequestUri, so the slash stays a path separator
     * instead of being percent-encoded as it would be with appendPath.
     */
    private static final String KANDY_REST_SERVICE_BASE_PATH = "users/gateway";
    private static final String KANDY_CALLS_PATH = "calls";
    private static final String KANDY_CALL_PATH = "call";
    private static final String KANDY_CALL_DISPOSITION_PATH = "calldisposition";
    /**
     * Used only when Config.sendKandyTokenInRestHeader is false; otherwise the token never appears
     * in the URL.
     */
    private static final String KANDY_TOKEN_QUERY_KEY = "key";
    private static final String KANDY_SESSION_ID_QUERY_KEY = "session_id";
    private static final String KANDY_REASON_TEXT_QUERY_KEY = "reasonText";

    /**
     * Device parameters are added only when the matching Config value is non-empty.
     */
    private static final String KANDY_DEVICE_ID_QUERY_KEY = "device_id";
    private static final String KANDY_DEVICE_NATIVE_ID_QUERY_KEY = "device_native_id";

    public KandyRequestAdapter() {
        super();
    }

    @Override
    public void sendOutGoingCallRequest(OutgoingCall newCall, String callText,
                                        Map<String, String> customSipHeaders, RestResponseHandler restResponseHandler) {
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH);

        // Append the Kandy token query param.
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        // TextUtils.isEmpty is true for both null and "", so neither case produces an empty
        // device_id parameter.
        if(!TextUtils.isEmpty(Config.deviceId)){
            builder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if(!TextUtils.isEmpty(Config.deviceNativeId)){
            builder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        // Hands the finished URL string to the inherited overload along with the call, text and
        // custom SIP headers.
        sendOutGoingCallRequest(builder.toString(), newCall, callText, customSipHeaders, restResponseHandler);
    }

    /**
     * Builds the same URL as sendOutGoingCallRequest; only the inherited overload it calls
     * differs, and that overload receives the three-way call.
     */
    @Override
    public void sendJoinCallRequest(ThreeWayCall newCall, String callText,
                                    Map<String, String> customSipHeaders, RestResponseHandler restResponseHandler) {
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH);

        // Append the Kandy token query param.
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        if(!TextUtils.isEmpty(Config.deviceId)){
            builder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if(!TextUtils.isEmpty(Config.deviceNativeId)){
            builder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        sendJoinCallRequest(builder.toString(), newCall, callText, customSipHeaders, restResponseHandler);
    }

    /**
     * Addresses a single existing call: the path becomes calls/call, and the incoming call's id
     * goes in session_id.
     */
    @Override
    public void sendAcceptCallRequest(IncomingCall newCall, String callText,
                                      Map<String, String> customSipHeaders, RestResponseHandler restResponseHandler) {
        // Get the Base request URL.
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH).appendPath(KANDY_CALL_PATH);

        // Append the Kandy token and session ID query params.
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        if(!TextUtils.isEmpty(Config.deviceId)){
            builder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if(!TextUtils.isEmpty(Config.deviceNativeId)){
            builder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        // Added after the token and device parameters, so it is always the last query parameter in
        // the URL.
        builder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, newCall.getCallId());

        sendAcceptCallRequest(builder.toString(), newCall, callText, customSipHeaders, restResponseHandler);
    }

    @Override
    public void sendAnonymCallRequest(AnonymousCall anonymCall, String callText, RestResponseHandler restResponseHandler) {

    }

    /**
     * Same URL as sendAcceptCallRequest, but only the URL and handler are passed on; the call
     * object itself is not forwarded.
     */
    @Override
    public void sendRingingFeedbackRequest(IncomingCall newCall, RestResponseHandler restResponseHandler) {
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH).appendPath(KANDY_CALL_PATH);

        // Append the Kandy token and session ID query params.
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        if(!TextUtils.isEmpty(Config.deviceId)){
            builder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if(!TextUtils.isEmpty(Config.deviceNativeId)){
            builder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        builder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, newCall.getCallId());

        sendRingingFeedbackRequest(builder.toString(), restResponseHandler);
    }

    @Override
    public void sendRejectCallRequest(IncomingCall newCall, RestResponseHandler restResponseHandler) {
        // Unlike the calls/call operations, rejection goes to calldisposition directly under the
        // base path, and no session_id is added here; the call object is passed to the overload
        // instead.
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALL_DISPOSITION_PATH);

        // Append the Kandy token query param.
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        if(!TextUtils.isEmpty(Config.deviceId)){
            builder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if(!TextUtils.isEmpty(Config.deviceNativeId)){
            builder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        sendRejectCallRequest(builder.toString(),newCall, restResponseHandler);
    }

    /**
     * Same calls/call URL with session_id from the finished call, plus an optional reasonText
     * parameter.
     */
    @Override
    public void sendEndCallRequest(Call finishedCall, RestResponseHandler restResponseHandler, String reason) {
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH).appendPath(KANDY_CALL_PATH);

        // Append the Kandy token and session ID query params.
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        if(!TextUtils.isEmpty(Config.deviceId)){
            builder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if(!TextUtils.isEmpty(Config.deviceNativeId)){
            builder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        builder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, finishedCall.getCallId());

        // A null reason adds no parameter, but an empty string is still appended, giving
        // "reasonText=" with no value.
        if(reason != null){

            builder.appendQueryParameter(KANDY_REASON_TEXT_QUERY_KEY, reason);

            // Only logs a warning; the full reason is still sent. Example: a 650-character reason
            // produces one warning and all 650 characters in the query.
            if (reason.length() > 600)
                LogManager.log(Constants.LogLevel.WARNING, TAG,
                        "End call reason shouldn't be larger than 600 char. Spidr will ignore more than 600 char.");

        }

        sendEndCallRequest(builder.toString(), restResponseHandler);
    }

    /**
     * Passes the operation name "startCallUpdate" and the call's custom parameters to the shared
     * inherited sendCallUpdateRequest, which sendRespondCallUpdateRequest also uses with a
     * different name.
     */
    @Override
    public void sendStartCallUpdateRequest(Call currentCall, String callText, RestResponseHandler restResponseHandler) {
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH).appendPath(KANDY_CALL_PATH);
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        if(!TextUtils.isEmpty(Config.deviceId)){
            builder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if(!TextUtils.isEmpty(Config.deviceNativeId)){
            builder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        builder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, currentCall.getCallId());

        // The first argument is the operation name the shared update overload receives to tell a
        // start apart from a response.
        sendCallUpdateRequest("startCallUpdate", builder.toString(), callText, currentCall.getCustomParameters(), restResponseHandler);
    }

    /**
     * Takes a raw call id rather than a Call, and builds its URL without device_id or
     * device_native_id, unlike most other operations.
     */
    @Override
    public void sendCustomSIPHeadersRequest(String callId, Map<String, String> customSipHeaders, RestResponseHandler restResponseHandler) {
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH).appendPath(KANDY_CALL_PATH);
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }
        builder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, callId);
        // "sendCustomHeaders" is the operation name given to the inherited overload along with the
        // header map.
        sendCustomSIPHeadersRequest("sendCustomHeaders", builder.toString(), customSipHeaders, restResponseHandler);
    }

    /**
     * Also takes a raw call id; the candidate list is not put in the URL but passed to the
     * inherited overload with the operation name "updateIceCandidate".
     */
    @Override
    public void sendICECandidateUpdateRequest(String callId, ArrayList<JSONObject> updateCandidatesArray, RestResponseHandler restResponseHandler) {
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH).appendPath(KANDY_CALL_PATH);
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        if(!TextUtils.isEmpty(Config.deviceId)){
            builder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if(!TextUtils.isEmpty(Config.deviceNativeId)){
            builder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        builder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, callId);
        sendICECandidateUpdateRequest("updateIceCandidate", builder.toString(), updateCandidatesArray, restResponseHandler);
    }

    /**
     * Same URL shape as the other update operations, but only the URL and the text reach the
     * overload; the call's custom parameters are not forwarded.
     */
    @Override
    public void sendRejectCallUpdateRequest(Call currentCall, String callText, RestResponseHandler restResponseHandler) {
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH).appendPath(KANDY_CALL_PATH);
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        if(!TextUtils.isEmpty(Config.deviceId)){
            builder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if(!TextUtils.isEmpty(Config.deviceNativeId)){
            builder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        builder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, currentCall.getCallId());

        sendRejectCallUpdateRequest(builder.toString(), callText, restResponseHandler);
    }

    /**
     * Identical URL to sendStartCallUpdateRequest; only the operation name "respondCallUpdate"
     * differs.
     */
    @Override
    public void sendRespondCallUpdateRequest(Call currentCall, String callText, RestResponseHandler restResponseHandler) {
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH).appendPath(KANDY_CALL_PATH);
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        if(!TextUtils.isEmpty(Config.deviceId)){
            builder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if(!TextUtils.isEmpty(Config.deviceNativeId)){
            builder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        builder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, currentCall.getCallId());

        sendCallUpdateRequest("respondCallUpdate", builder.toString(), callText, currentCall.getCustomParameters(), restResponseHandler);
    }

    /**
     * The transfer target "to" is not placed in the URL; it is passed to the overload separately.
     */
    @Override
    public void sendTransferRequest(Call currentCall, String to, RestResponseHandler callback) {
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH).appendPath(KANDY_CALL_PATH);
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        if(!TextUtils.isEmpty(Config.deviceId)){
            builder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if(!TextUtils.isEmpty(Config.deviceNativeId)){
            builder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        builder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, currentCall.getCallId());

        sendTransferRequest(builder.toString(), to, callback);
    }

    /**
     * Like sendCustomSIPHeadersRequest, the URL carries only the token and session_id, with no
     * device parameters; the other call is passed on as an object.
     */
    @Override
    public void sendConsultativeTransferRequest(Call currentCall, CallInterface anotherCall, RestResponseHandler restResponseHandler) {
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH).appendPath(KANDY_CALL_PATH);
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        builder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, currentCall.getCallId());

        sendConsultativeTransferRequest(builder.toString(), anotherCall, restResponseHandler);
    }

    /**
     * Uses the standard calls/call URL with session_id and forwards only the URL and handler.
     */
    @Override
    public void sendAuditCallRequest(Call currentCall, RestResponseHandler restResponseHandler) {
        Uri.Builder builder = getBaseRequestUri().buildUpon().appendPath(KANDY_CALLS_PATH).appendPath(KANDY_CALL_PATH);
        if (!Config.sendKandyTokenInRestHeader) {
            builder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        if(!TextUtils.isEmpty(Config.deviceId)){
            builder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if(!TextUtils.isEmpty(Config.deviceNativeId)){
            builder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        builder.appendQueryParameter(KANDY_SESSION_ID_QUERY_KEY, currentCall.getCallId());

        sendAuditCallRequest(builder.toString(), restResponseHandler);
    }

    /**
     * Gives the base class the same root that every URL in this class starts from, as a string.
     */
    @Override
    protected String getBaseRequestUrl() {
        return getBaseRequestUri().toString();
    }

    private Uri getBaseRequestUri() {
        return new Uri.Builder().scheme(Config.requestHttpProtocol ? "http" : "https")
                .authority(Config.restServerIp).appendPath(Config.kandyVersion)
                .appendEncodedPath(KANDY_REST_SERVICE_BASE_PATH).build();
    }
}

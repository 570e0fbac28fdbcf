/*
 * Builds REST URLs for calls made through the anonymous, token-realm REST path and delegates each
 * to the matching inherited send method of RequestAdapter. Operations that need a registered user
 * (outgoing, join, accept, reject, transfer and consultative transfer) only log an error and send
 * nothing. Most operations that do send append "?tokenrealm=" with Config.tokenRealm to a
 * call-session URL. Ringing feedback and custom headers do not add that parameter. A new call is
 * started with sendAnonymCallRequest, which passes the call's originator and terminator tokens.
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

public class TokenBaseAnonymousCallRequestAdapter extends RequestAdapter{

    private final String TAG = "SPiDRRegularRequestAdapter";

    /**
     * Base url for REST operations.
     */
    private static final String REST_SERVICE_BASE_ANONYMOUS = "/rest/version/1/anonymous/";

    /**
     * Query parameter prefix for the token realm.
     */
    private static final String TOKEN_REALM_REST_SERVICE_BASE = "?tokenrealm=";

    /**
     * Unsupported here: an error is logged and the method returns, so no request is made and
     * restResponseHandler gets no callback from this method.
     */
    public void sendOutGoingCallRequest(OutgoingCall outgoingCall, String sdp, Map<String, String> customHeaders,
                                        RestResponseHandler restResponseHandler) {
        LogManager.log(Constants.LogLevel.ERROR, "sendOutGoingCallRequest", "anonymous call does not supported on Anonymous");
        return;
    }

    public void sendJoinCallRequest(ThreeWayCall threeWayCall, String sdp, Map<String, String> customHeaders,
                                    RestResponseHandler restResponseHandler) {
        LogManager.log(Constants.LogLevel.ERROR, "sendJoinCallRequest", "anonymous call does not supported on Anonymous");
        return;
    }

    public void sendAcceptCallRequest(IncomingCall incomingCall, String sdp, Map<String, String> customHeaders,
                                      RestResponseHandler restResponseHandler) {
        LogManager.log(Constants.LogLevel.ERROR, "sendAcceptCallRequest", "anonymous call does not supported on Anonymous");
        return;
    }

    /**
     * Ringing feedback addresses the session by call id but, unlike the other session URLs in this
     * adapter, carries no tokenrealm parameter.
     */
    public void sendRingingFeedbackRequest(IncomingCall incomingCall, RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + incomingCall.getCallId();
        sendRingingFeedbackRequest(serviceUrl, restResponseHandler);
    }

    /**
     * Rejection is unsupported: it logs and returns without a request and without a handler
     * callback.
     */
    public void sendRejectCallRequest(IncomingCall incomingCall, RestResponseHandler restResponseHandler) {
        LogManager.log(Constants.LogLevel.ERROR, "sendRejectCallRequest", "anonymous call does not supported on Anonymous");
        return;
    }

    public void sendEndCallRequest(Call call, RestResponseHandler restResponseHandler, String endCallReason) {

        // With call id "c1", realm "r" and reason "busy now", the finished URL ends
        // "/callSessions/c1?tokenrealm=r&reasonText=busy+now".
        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + call.getCallId()+TOKEN_REALM_REST_SERVICE_BASE+Config.tokenRealm;

        if (endCallReason != null) {
            // the URL already carries a query string (tokenrealm)
            serviceUrl += "&reasonText=" + URLEncoder.encode(endCallReason);
            // The warning does not trim the reason; the whole encoded text is still sent.
            if (endCallReason.length() > 600) {
                LogManager.log(Constants.LogLevel.WARNING, TAG,
                        "End call reason shouldn't be larger than 600 char. Spidr will ignore more than 600 char.");
            }
        }
        sendEndCallRequest(serviceUrl, restResponseHandler);
    }

    /**
     * Same operation name and custom-parameter handling as the user adapter; only the tokenrealm
     * query on the URL differs.
     */
    public void sendStartCallUpdateRequest(Call call, String offerSdp, RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + call.getCallId()+TOKEN_REALM_REST_SERVICE_BASE+Config.tokenRealm;
        sendCallUpdateRequest("startCallUpdate", serviceUrl, offerSdp, call.getCustomParameters(), restResponseHandler);
    }

    /**
     * The URL carries no tokenrealm parameter, matching ringing feedback rather than the other
     * session operations.
     */
    public void sendCustomSIPHeadersRequest(String callId, Map<String, String> customHeaders,
                                            RestResponseHandler restResponseHandler) {

        String serviceURL = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + callId;
        sendCustomSIPHeadersRequest("sendCustomHeaders", serviceURL, customHeaders, restResponseHandler);
    }

    /**
     * The tokenrealm query goes after the call id, so the inherited overload receives a URL that
     * already has a query string.
     */
    public void sendICECandidateUpdateRequest(String callId, ArrayList<JSONObject> iceJsonObjects,
                                              RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + callId+TOKEN_REALM_REST_SERVICE_BASE+Config.tokenRealm;
        sendICECandidateUpdateRequest("updateIceCandidate", serviceUrl, iceJsonObjects, restResponseHandler);
    }

    /**
     * The answer SDP is passed unchanged to the inherited reject overload along with the
     * realm-qualified session URL.
     */
    public void sendRejectCallUpdateRequest(Call call, String answerSdp, RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + call.getCallId()+TOKEN_REALM_REST_SERVICE_BASE+Config.tokenRealm;
        sendRejectCallUpdateRequest(serviceUrl, answerSdp, restResponseHandler);
    }

    public void sendRespondCallUpdateRequest(Call call, String answerSdp, RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + call.getCallId()+TOKEN_REALM_REST_SERVICE_BASE+Config.tokenRealm;
        sendCallUpdateRequest("respondCallUpdate", serviceUrl, answerSdp, call.getCustomParameters(),
                restResponseHandler);
    }

    /**
     * Blind transfer is unsupported for anonymous calls: it logs an error and sends nothing.
     */
    public void sendTransferRequest(Call call, String callee, RestResponseHandler restResponseHandler) {
        LogManager.log(Constants.LogLevel.ERROR, "sendTransferRequest", "anonymous call does not supported on Anonymous");
        return;
    }

    /**
     * Consultative transfer is likewise unsupported; neither call is contacted and the handler is
     * not invoked.
     */
    public void sendConsultativeTransferRequest(Call call, CallInterface targetCall, RestResponseHandler restResponseHandler) {
        LogManager.log(Constants.LogLevel.ERROR, "sendConsultativeTransferRequest", "anonymous call does not supported on Anonymous");
        return;
    }

    /**
     * Sends the operation name "callMeRequest" where the user adapter sends "callControlRequest",
     * to a session URL with the tokenrealm query.
     */
    public void sendAuditCallRequest(Call call, RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + call.getCallId()+TOKEN_REALM_REST_SERVICE_BASE+Config.tokenRealm;

        sendAuditCallRequest("callMeRequest", serviceUrl, restResponseHandler);
    }

    /**
     * Starting an anonymous call posts to the service URL plus the realm query, with no
     * callSessions segment. The originator token becomes the from value and the terminator token
     * the to value beside the SDP offer.
     */
    public void sendAnonymCallRequest(AnonymousCall call, String offer, RestResponseHandler restResponseHandler) {
        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName()+TOKEN_REALM_REST_SERVICE_BASE+Config.tokenRealm;
        String fromStr = call.getOriginatorToken();
        String toStr = call.getTerminatorToken();
        sendAnonymCallRequest(serviceUrl, fromStr, toStr, offer, restResponseHandler);
    }

    /**
     * Same shape as the user adapter's base URL but under "/rest/version/1/anonymous/", still
     * followed directly by Config.userName and read from Config on every call.
     */
    @Override
    protected String getBaseRequestUrl() {

        return Config.getUrlPrefix() + Config.getBaseUrl() + REST_SERVICE_BASE_ANONYMOUS + Config.userName;
    }
}

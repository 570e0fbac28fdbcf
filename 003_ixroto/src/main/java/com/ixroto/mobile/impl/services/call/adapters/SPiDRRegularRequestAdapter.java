/*
 * Builds REST URLs for call operations made by a registered user and hands each one to the
 * matching inherited send method of RequestAdapter, which performs the request and reports the
 * result to the given RestResponseHandler. Every URL starts from getBaseRequestUrl(), which reads
 * Config each time it is called. Most operations then add the call service type name and
 * "/callSessions/" plus the call id. Outgoing and join requests stop at the service type name, and
 * rejection goes to a separate calldisposition path.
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

/**
 * Accepts all the request calls for Individual Call services.
 *
 */
public class SPiDRRegularRequestAdapter extends RequestAdapter {

    /**
     * Log tag used only for the oversized end-call-reason warning below.
     */
    private final String TAG = "SPiDRRegularRequestAdapter";

    /**
     * Base url for REST operations.
     */
    private static final String REST_SERVICE_BASE = "/rest/version/1/user/";

    /**
     * Base url for REST operations.
     */
    private static final String REST_SERVICE_BASE_ANONYMOUS = "/rest/version/1/anonymous/";

    /**
     * The URL addresses the call service itself with no callSessions segment or call id, because
     * the call is identified by the request body built from SDP and custom headers in the
     * inherited overload.
     */
    public void sendOutGoingCallRequest(OutgoingCall outgoingCall, String sdp, Map<String, String> customHeaders,
            RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName();
        sendOutGoingCallRequest(serviceUrl, outgoingCall, sdp, customHeaders, restResponseHandler);
    }

    /**
     * Uses the same service-level URL as an outgoing call; only the inherited overload and the
     * ThreeWayCall argument differ.
     */
    public void sendJoinCallRequest(ThreeWayCall threeWayCall, String sdp, Map<String, String> customHeaders,
            RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName();
        sendJoinCallRequest(serviceUrl, threeWayCall, sdp, customHeaders, restResponseHandler);
    }

    /**
     * Unlike outgoing and join, accepting addresses an existing session, so the incoming call's id
     * is appended to the URL.
     */
    public void sendAcceptCallRequest(IncomingCall incomingCall, String sdp, Map<String, String> customHeaders,
            RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + incomingCall.getCallId();
        sendAcceptCallRequest(serviceUrl, incomingCall, sdp, customHeaders, restResponseHandler);
    }

    public void sendRingingFeedbackRequest(IncomingCall incomingCall, RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + incomingCall.getCallId();
        sendRingingFeedbackRequest(serviceUrl, restResponseHandler);
    }

    /**
     * Rejection bypasses the call service path entirely: the URL is the user base plus
     * "/calldisposition" with no call id, so the inherited overload must take the call's identity
     * from the IncomingCall passed along.
     */
    public void sendRejectCallRequest(IncomingCall incomingCall, RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + "/calldisposition";
        sendRejectCallRequest(serviceUrl, incomingCall, restResponseHandler);
    }

    public void sendEndCallRequest(Call call, RestResponseHandler restResponseHandler, String endCallReason) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + call.getCallId();

        // A null reason sends the bare session URL. Otherwise the text is form-encoded, so "user
        // hung up" becomes "?reasonText=user+hung+up".
        if (endCallReason != null) {
            serviceUrl += "?reasonText=" + URLEncoder.encode(endCallReason);
            // Only a warning: the full text is still encoded and sent, whatever its length.
            if (endCallReason.length() > 600) {
                LogManager.log(Constants.LogLevel.WARNING, TAG,
                        "End call reason shouldn't be larger than 600 char. Spidr will ignore more than 600 char.");
            }
        }
        sendEndCallRequest(serviceUrl, restResponseHandler);
    }

    /**
     * Start and respond updates share sendCallUpdateRequest and differ only by the operation name
     * and whether the SDP is an offer or an answer; the call's custom parameters travel with both.
     */
    public void sendStartCallUpdateRequest(Call call, String offerSdp, RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + call.getCallId();
        sendCallUpdateRequest("startCallUpdate", serviceUrl, offerSdp, call.getCustomParameters(), restResponseHandler);
    }

    /**
     * Takes a raw call id instead of a Call, so callers can target a session without holding its
     * Call object.
     */
    public void sendCustomSIPHeadersRequest(String callId, Map<String, String> customHeaders,
            RestResponseHandler restResponseHandler) {

        String serviceURL = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + callId;
        sendCustomSIPHeadersRequest("sendCustomHeaders", serviceURL, customHeaders, restResponseHandler);
    }

    /**
     * All ICE candidates in the list go to the session URL in one request, tagged with the
     * operation name "updateIceCandidate".
     */
    public void sendICECandidateUpdateRequest(String callId, ArrayList<JSONObject> iceJsonObjects,
            RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + callId;
        sendICECandidateUpdateRequest("updateIceCandidate", serviceUrl, iceJsonObjects, restResponseHandler);
    }

    public void sendRejectCallUpdateRequest(Call call, String answerSdp, RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + call.getCallId();
        sendRejectCallUpdateRequest(serviceUrl, answerSdp, restResponseHandler);
    }

    public void sendRespondCallUpdateRequest(Call call, String answerSdp, RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + call.getCallId();
        sendCallUpdateRequest("respondCallUpdate", serviceUrl, answerSdp, call.getCustomParameters(),
                restResponseHandler);
    }

    public void sendTransferRequest(Call call, String callee, RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + call.getCallId();
        sendTransferRequest(serviceUrl, callee, restResponseHandler);
    }

    public void sendConsultativeTransferRequest(Call call, CallInterface targetCall,
            RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + call.getCallId();
        sendConsultativeTransferRequest(serviceUrl, targetCall, restResponseHandler);
    }

    /**
     * Audits use the operation name "callControlRequest"; the anonymous adapter sends
     * "callMeRequest" for the same method.
     */
    public void sendAuditCallRequest(Call call, RestResponseHandler restResponseHandler) {

        String serviceUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/"
                + call.getCallId();

        sendAuditCallRequest("callControlRequest", serviceUrl, restResponseHandler);
    }

    public void sendAnonymCallRequest(AnonymousCall anonymousCall, String offer, RestResponseHandler restResponseHandler) {

    }

    /**
     * Gives prefix, base URL, "/rest/version/1/user/" and Config.userName joined with nothing in
     * between. Since Config is read on each call, a changed user name or server affects the next
     * request built.
     */
    @Override
    protected String getBaseRequestUrl() {

        return Config.getUrlPrefix() + Config.getBaseUrl()+REST_SERVICE_BASE + Config.userName;
    }

}

/*
 * Sends the acknowledgement for an incoming call's push as an asynchronous GET to the configured
 * host, carrying the user access token's key parameters, and turns the reply into a
 * ForwardAckListener callback. The anonymous handler's parseResponse reads the call's offer from
 * the result, and its notifyFailure override passes the code and message straight to ackListener
 * instead of the base handler's listener.
 */
package com.ixroto.kandy.modules.push.ack;

import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.services.calls.listeners.ForwardAckListener;
import com.ixroto.kandy.http.HttpRequestExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.services.access.AccessTokens;
import com.ixroto.kandy.services.access.BaseResponseHandler;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONObject;

/**
 * Acknowledges an incoming call's push to the API server, which forwards the call (GET
 * users/calls/forward) and answers with the call's information; the call's offer is its "sdp",
 * as the push would have brought it.
 */
public class PushAckService {

    private static final String TAG = PushAckService.class.getSimpleName();

    private static PushAckService instance = null;

    private PushAckService() {
    }

    public static synchronized PushAckService getInstance() {
        if (instance == null) {
            instance = new PushAckService();
        }
        return instance;
    }

    public void forwardAck(String callId, String sessionId, final ForwardAckListener ackListener) {
        KandyLog.debug(TAG, "forwardAck: callId: " + callId + " sessionId: " + sessionId);
        // Builds on the user token's key parameters; the call id is added only when given, so a
        // null id sends the request without it.
        QueryParams params = AccessTokens.buildKeyParams(AccessTokens.getAccessToken(AccessTokens.TokenType.USER));
        if (callId != null) {
            params.add("call_id", callId);
        }
        HttpRequestExecutor.getAsync(KandySettings.getInstance().getKandyHostURL(), KandyConfig.version + "/users/calls/forward",
                params, null, new BaseResponseHandler() {
                    @Override
                    public void parseResponse(JSONObject result) {
                        // A null result or one with no "sdp" gives a null offer, and success is
                        // then reported as (false, null); for example, a result of {} gives
                        // (false, null).
                        String sdp = result == null ? null : result.optString("sdp", null);
                        ackListener.onRequestSuccess(sdp != null, sdp);
                    }

                    @Override
                    protected void notifyFailure(int responseCode, String message) {
                        ackListener.onRequestFailed(responseCode, message);
                    }
                });
    }
}

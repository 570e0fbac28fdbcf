/*
 * Singleton call service built on CallNotifier. Its network path is requestCallInfo, which sends
 * an asynchronous GET to the call-forward path with the user's access token and an optional
 * call_id. The response comes back through a ResponseHandler wrapping the caller's listener. The
 * in-call queries read device telephony state from TelephonyInfo.
 */
package com.ixroto.kandy.services.impl;

import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.connection.model.ConfigurationManager;
import com.ixroto.kandy.telephony.TelephonyInfo;
import com.ixroto.kandy.http.HttpRequestExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.services.access.AccessTokens;
import com.ixroto.kandy.services.access.ResponseHandler;
import com.ixroto.kandy.services.calls.CallNotifier;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONObject;

public class CallService extends CallNotifier {

    private static final String LOG_TAG = CallService.class.getSimpleName();

    private static CallService instance = null;

    private CallService() {
        KandyLog.debug(LOG_TAG, "initialize " + LOG_TAG);
    }

    /**
     * Creates the single instance lazily; synchronized so concurrent first calls share one object.
     */
    public static synchronized CallService getInstance() {
        if (instance == null)
            instance = new CallService();
        return instance;
    }

    public IKandyOutgoingCall startCall(final KandyRecord callee, final boolean isStartVideo) {
        KandyLog.debug(LOG_TAG, "createVoipCall: callee: " + callee + " isStartVideo: " + isStartVideo);
        throw new UnsupportedOperationException();
    }

    public IKandyOutgoingCall dialNumber(final String callee) {
        KandyLog.debug(LOG_TAG, "createOutCall: callee: " + callee);
        throw new UnsupportedOperationException();
    }

    public void setVideoOrientation(final KandyVideoCallImageOrientation orientation) {
        KandyLog.debug(LOG_TAG, "rotateCameraOrientationToPosition: orientation: " + orientation);
        throw new UnsupportedOperationException();
    }

    /**
     * Get the host URL of this Kandy client
     *
     * @return String, host URL
     */
    public String getHostUrl() {
        return KandySettings.getInstance().getKandyHostURL();
    }

    /**
     * Forward the call with the call_id
     *
     * @param call_id
     *          Call identifier
     */
    public void requestCallInfo(final String call_id, final KandyResponseListener responseListener) {
        KandyLog.debug(LOG_TAG, "forwardACK" + " call_id: " + call_id);
        // A user token is required; when it is missing, the method only logs and returns before
        // any request is made.
        String accessToken = AccessTokens.getAccessToken(AccessTokens.TokenType.USER);
        if (accessToken == null) {
            KandyLog.error(LOG_TAG, "forwardACK:  invalid accessToken");
            return;
        }
        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        // call_id is added only when non-null; otherwise the request carries just the key
        // parameters from buildKeyParams.
        if (call_id != null) {
            params.add("call_id", call_id);
        }
        sendRequest(getHostUrl(), getForwardUrl(), params, null, responseListener);
    }

    /**
     * Send GET request to Kandy server
     *
     * @param url          Kandy server url
     * @param urlSuffix    Suffix of Kandy request url.
     * @param params       url parameters argument.
     * @param data         json body for post request argument.
     * @param eventHandler Class that handles Event report of the request.
     */
    private void sendRequest(String url, String urlSuffix, QueryParams params, JSONObject data,
                             KandyBaseResponseListener eventHandler) {
        // data is passed as the request body argument, and requestCallInfo passes null for it.
        // ResponseHandler adapts the caller's listener to the HTTP callback.
        HttpRequestExecutor.getAsync(
                url, urlSuffix, params, data,
                new ResponseHandler(eventHandler));
    }

    public boolean isMuted() {
        throw new UnsupportedOperationException();
    }

    public String getForwardUrl() {
        // Built on each call from the configured API version, in the same form as the other
        // services' paths.
        return KandyConfig.version + "/users/calls/forward";
    }

    public boolean isVideoActive() {
        return TelephonyInfo.getInstance().isInCall();
    }

    public boolean isInCall() {
        throw new UnsupportedOperationException();
    }

    /**
     * Answers from TelephonyInfo's in-call state for the device.
     */
    public boolean isInGSMCall() {
        return TelephonyInfo.getInstance().isInCall();
    }

    public ConfigurationManager getSpidrService() {
        throw new UnsupportedOperationException();
    }

}

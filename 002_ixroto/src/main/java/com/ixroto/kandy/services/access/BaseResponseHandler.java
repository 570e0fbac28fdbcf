/*
 * Base class for REST response callbacks, with each onResponse overload as an entry point. The
 * overload with a JSON result goes to the abstract parseResponse, and both failure forms end in
 * notifyFailure. notifyFailure logs the code and message and tells the listener when one is set.
 * Subclasses can override it, as PushAckService does, to send failures elsewhere.
 */
package com.ixroto.kandy.services.access;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONObject;

/**
 * Receives the outcome of a REST request from HttpRequestExecutor: the "result" of a successful
 * response goes to parseResponse, a failure goes to the listener with its code.
 */
public abstract class BaseResponseHandler {

    private static final String TAG = BaseResponseHandler.class.getSimpleName();

    /**
     * The listener of the request, told of failures; subclasses tell it of success.
     */
    protected KandyBaseResponseListener listener;

    /**
     * With this constructor the listener stays null, so failures are only logged unless
     * notifyFailure is overridden.
     */
    public BaseResponseHandler() {
    }

    public BaseResponseHandler(KandyBaseResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the "result" of a successful response, which may be null.
     *
     * @param result the result object
     */
    public void onResponse(JSONObject result) {
        parseResponse(result);
    }

    /**
     * Called when the request failed.
     *
     * @param responseCode the HTTP code or the response status
     * @param message      the reason
     */
    public void onResponse(int responseCode, String message) {
        notifyFailure(responseCode, message);
    }

    /**
     * Called when the request failed with a JSON body. The body's "message", when there is one,
     * is the reason.
     *
     * @param responseCode the HTTP code
     * @param reason       the HTTP reason phrase
     * @param json         the response body
     */
    public void onResponse(int responseCode, String reason, JSONObject json) {
        // The json body must not be null, since optString is called on it directly. A body with no
        // "message" falls back to the reason phrase; for example, 404 with {} reports "Not Found".
        notifyFailure(responseCode, json.optString("message", reason));
    }

    /**
     * Handles the "result" of a successful response.
     *
     * @param result the result object, may be null
     */
    public abstract void parseResponse(JSONObject result);

    /**
     * Tells the listener, if there is one, that the request failed.
     */
    protected void notifyFailure(int responseCode, String message) {
        KandyLog.debug(TAG, "notifyFailure: responseCode: " + responseCode + " message: " + message);
        if (listener != null) {
            listener.onRequestFailed(responseCode, message);
        }
    }
}

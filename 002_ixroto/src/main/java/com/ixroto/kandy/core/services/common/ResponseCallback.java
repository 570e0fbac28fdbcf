/*
 * Adapts BaseResponseHandler to success and failure callback names. Each public method only
 * forwards its arguments to the matching inherited method, so all parsing and listener
 * notification stay in the base class.
 */
package com.ixroto.kandy.core.services.common;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.services.access.BaseResponseHandler;

import org.json.JSONObject;

/**
 * 001's name for the handler of a REST answer, which is BaseResponseHandler: the "result" of a
 * success goes to parseResponse, a failure to the listener.
 */
public abstract class ResponseCallback extends BaseResponseHandler {

    /**
     * The listener is handed to the base handler; this class keeps no field of its own.
     */
    public ResponseCallback(KandyBaseResponseListener listener) {
        super(listener);
    }

    public void onSuccess(JSONObject result) {
        onResponse(result);
    }

    public void onFailure(int responseCode, String message) {
        onResponse(responseCode, message);
    }

    /**
     * Lets a subclass report a failure of its own straight through the base handler's
     * notifyFailure, without going through onFailure.
     */
    protected void sendError(int responseCode, String message) {
        notifyFailure(responseCode, message);
    }
}

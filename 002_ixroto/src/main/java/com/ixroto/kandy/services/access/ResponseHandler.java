/*
 * Default concrete handler: parseResponse passes the result to parseJson, which ignores it and
 * calls onRequestSucceded only when the listener is a KandyResponseListener. Other listener types
 * hear nothing on success. writeStream always throws, so only subclasses that override it can take
 * streamed bodies.
 */
package com.ixroto.kandy.services.access;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Handler for a request whose success needs no parsing: a KandyResponseListener is told that the
 * request succeeded. Subclasses parse the result (parseJson) or write a streamed body (writeStream).
 */
public class ResponseHandler extends BaseResponseHandler {

    public ResponseHandler(KandyBaseResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject result) {
        parseJson(result);
    }

    /**
     * Handles the "result" of a successful response.
     *
     * @param responseBody the result object, may be null
     */
    public void parseJson(JSONObject responseBody) {
        // An instanceof test rather than a plain cast, so a null or other listener is skipped
        // instead of failing.
        if (listener instanceof KandyResponseListener) {
            ((KandyResponseListener) listener).onRequestSucceded();
        }
    }

    /**
     * Handles a streamed (media) response body.
     *
     * @param input             the body
     * @param totalDownloadSize its length, negative when unknown
     */
    public void writeStream(InputStream input, long totalDownloadSize) {
        throw new UnsupportedOperationException();
    }
}

/*
 * Parses the answer of the customer token request. The "domain_access_token" value is wrapped in a
 * CustomerTokenResponse and passed to the listener's onTokenReceived. A null answer or a missing
 * token fails with code 501.
 */
package com.ixroto.kandy.internal.services.provisioning.callbacks;

import com.ixroto.kandy.internal.services.provisioning.model.CustomerTokenResponse;
import com.ixroto.kandy.services.access.BaseResponseHandler;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the domain (customer) access token from the response and hands it to the listener.
 */
public class CustomerTokenResponseWrapper extends BaseResponseHandler {

    private static final String TAG = CustomerTokenResponseWrapper.class.getSimpleName();

    /**
     * Only a CustomerTokenListener is accepted, which makes the cast in parseResponse hold.
     */
    public CustomerTokenResponseWrapper(CustomerTokenListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            notifyFailure(501, " empty response");
            return;
        }
        try {
            // getString throws when the key is absent, so the listener's onTokenReceived is never
            // called with a missing token.
            String token = result.getString("domain_access_token");
            ((CustomerTokenListener) listener).onTokenReceived(new CustomerTokenResponse(token));
        } catch (JSONException e) {
            KandyLog.error(TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
            notifyFailure(501, e.getLocalizedMessage());
        }
    }
}

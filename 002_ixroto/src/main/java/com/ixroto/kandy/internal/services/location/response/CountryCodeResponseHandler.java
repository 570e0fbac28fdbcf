/*
 * Parses the server's country-code answer and reports it to a KandyCountryInfoResponseListener.
 * parseResponse reads the two required fields and the optional name. It then hands the listener an
 * anonymous IKandyAreaCode that returns those captured values. A null answer or a missing required
 * field goes to notifyFailure as a JSON parse error instead.
 */
package com.ixroto.kandy.internal.services.location.response;

import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.location.IKandyAreaCode;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.services.access.BaseResponseHandler;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the country of a country-code answer: "country_code", "country_name_short" and
 * "country_name".
 */
public class CountryCodeResponseHandler extends BaseResponseHandler {

    private static final String TAG = CountryCodeResponseHandler.class.getSimpleName();

    /**
     * Only a KandyCountryInfoResponseListener is accepted here, which makes the cast in
     * parseResponse hold.
     */
    public CountryCodeResponseHandler(KandyCountryInfoResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            notifyFailure(KandyErrorCodes.JSON_PARSE_ERROR, "empty country response");
            return;
        }
        try {
            // getString throws when the key is absent, so a missing code or short name ends in the
            // catch below and no area code is reported.
            final String code = result.getString("country_code");
            final String nameShort = result.getString("country_name_short");
            // optString with a null default makes the full name optional, so getCountryName may
            // return null.
            final String name = result.optString("country_name", null);
            ((KandyCountryInfoResponseListener) listener).onRequestSuccess(new IKandyAreaCode() {
                @Override
                public String getCountryCode() {
                    return code;
                }

                @Override
                public String getCountryNameShort() {
                    return nameShort;
                }

                @Override
                public String getCountryName() {
                    return name;
                }

                @Override
                public String toString() {
                    // For code 1, short name XX and name Example this reads IKandyAreaCode [XX +1
                    // Example]; a missing name prints as null.
                    return "IKandyAreaCode [" + nameShort + " +" + code + " " + name + "]";
                }
            });
        } catch (JSONException e) {
            KandyLog.error(TAG, "parseResponse: " + e.getLocalizedMessage(), e);
            notifyFailure(KandyErrorCodes.JSON_PARSE_ERROR, e.getLocalizedMessage());
        }
    }
}

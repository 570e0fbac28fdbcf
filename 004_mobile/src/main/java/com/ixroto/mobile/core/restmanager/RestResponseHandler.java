/*
 * Base for response callbacks: subclasses implement onFinish and onFail, and parseRestResponse
 * decides which of them runs for a RestResponse. The JSON status object is looked up under the
 * responseBodyName given to the constructor, or is rebuilt from a meta and results.error layout by
 * convertKOLToSPiDRResponse when that key is missing. parseException lets callers report a thrown
 * exception through the same onFail path.
 */
package com.ixroto.mobile.core.restmanager;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RestResponseHandler {
    /**
     * Candidate values for the constructor's rspBodyName: the key under which the status object is
     * nested in a response body.
     */
    public static final String callControlResponseBodyName = "callControlResponse";
    public static final String callMeResponseBodyName = "callMeResponse";
    public static final String callDispositionResponseBodyName = "callDispositionResponse";
    public static final String subscriptionResponseBodyName = "subscribeResponse";
    public static final String imResponseBodyName = "imResponse";
    public static final String presenceResponseBodyName = "presenceResponse";
    public static final String presenceWatcherResponseBodyName = "presenceWatcherResponse";
    public static final String addressBookResponseBodyName = "addressBookResponse";
    
    /**
     * Not assigned in this class; it is read only in the error log line for a non-success status
     * code.
     */
    protected String requestBody;
    
    private String responseBodyName;
    private String TAG;
    
    public RestResponseHandler(String rspBodyName, String name) {
        this.responseBodyName = rspBodyName;
        this.TAG = name;
    }
    
    public abstract void onFinish(RestResponse result);
    public abstract void onFail(MobileError error);
    
    /**
     * Wraps any exception as error 4003 carrying its message and routes it to onFail.
     */
    public void parseException(Exception e) {
        MobileError error = new MobileError(4003, "Rest response threw exception : " + e.getMessage());
        onFail(error);
    }
    
    public void parseRestResponse(RestResponse result) {
        try {
            // Watch for security authorization failure and inform user.
            if (result.getResponseCode() == 401 || result.getResponseCode() == 403) {
                MobileError error =
                        new MobileError(4001, "Authentication Error! Code:" + result.getResponseCode() + " Phrase: " + result.getReasonPhrase());
                LogManager.log(LogLevel.ERROR, TAG, error.getErrorMessage());
                
                onFail(error);
                return;
            }
            
            // A null body fails with 4011 before any JSON parsing is tried.
            if (result.getResponseBody() == null) {
                MobileError error = new MobileError(4011, "Response body is null");
                onFail(error);
                return;
            }
            
            JSONObject responseBody = new JSONObject(result.getResponseBody());
            // Without the responseBodyName key the body is read in the other layout; if that lacks
            // meta, results or results.error, the JSONException lands in the 4019 branch.
            JSONObject body = responseBody.has(responseBodyName) ? responseBody.getJSONObject(responseBodyName) : convertKOLToSPiDRResponse(responseBody);
            
            // A missing or JSON-null statusCode stays 0 and counts as success, so a body without
            // the field goes to onFinish.
            int statusCode = 0;
            if (!body.isNull("statusCode")) {
                statusCode = body.getInt("statusCode");
            }
            
            // Codes 0, 1 and 2 pass the whole RestResponse to onFinish; any other value, such as
            // 5, becomes the MobileError code.
            if (statusCode == 0 || statusCode == 1
            	|| statusCode == 2) {
                LogManager.log(LogLevel.INFO, TAG, "Request is successfully sent");
                
                onFinish(result);
            } else {
                LogManager.log(LogLevel.ERROR, TAG, "Request Status Code " + statusCode + " Resp : " + result.getResponseBody() + ", ReqBody:" + requestBody);
                
                // The error text prefers the body's description and falls back to the HTTP reason
                // phrase.
                MobileError error =
                        new MobileError(statusCode,
                                body.has("description") ? body.getString("description") : result.getReasonPhrase());

                if (body.has("retryAfter")) {
                    // retryAfter may be a number or a string; the English-locale parse reads a
                    // leading number, so "1.5" gives 1.5, "1,500" gives 1500 and "3s" gives 3,
                    // while a null value or text with no leading number gives 0.
                    String retryAfterValue = body.isNull("retryAfter") ? null : body.get("retryAfter").toString();
                    NumberFormat format = DecimalFormat.getInstance(Locale.ENGLISH);

                    try {
                        error.retryAfter = (retryAfterValue == null) ? 0 : format.parse(retryAfterValue).doubleValue();
                    } catch (ParseException e) {
                        error.retryAfter = 0;
                        LogManager.log(LogLevel.ERROR, "Session Params", "retry after value of response could not be parsed : " + retryAfterValue);
                    }
                }

                onFail(error);
            }
        } catch (JSONException e) {
            // Malformed JSON, a value of the wrong type or a missing required key all end as 4019
            // carrying the HTTP code and reason phrase.
            MobileError error =
                    new MobileError(4019, "HTTP Error! Code:" + result.getResponseCode() + " Phrase: " + result.getReasonPhrase());

            LogManager.log(LogLevel.ERROR, TAG, error.getErrorMessage());
            onFail(error);
        }
    }
    
    private JSONObject convertKOLToSPiDRResponse(JSONObject kolResponse) throws JSONException {
        JSONObject resp = new JSONObject();
        String description;
        int statusCode;
        
        // Each of these keys is required, since getJSONObject, getInt and getString throw
        // JSONException on a missing or mistyped value; the result holds only statusCode and
        // description, the two fields parseRestResponse reads.
        JSONObject meta = kolResponse.getJSONObject("meta");
        JSONObject results = kolResponse.getJSONObject("results");
        JSONObject error = results.getJSONObject("error");
        statusCode = meta.getInt("status_code");
        description = error.getString("message");
        
        resp.put("statusCode", statusCode);
        resp.put("description", description);
        
        return resp;
    }
}

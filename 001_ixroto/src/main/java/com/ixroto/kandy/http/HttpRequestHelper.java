/*
 * Sends REST requests for the SDK. The request methods named with Async queue a Runnable on a
 * shared executor, and every such Runnable ends in doExecute on a worker thread. doExecute checks
 * the "key" parameter, stamps the query with client time and device id, builds the URL, and passes
 * the full query to buildRequest, which turns credential parameters into KANDY- headers when the
 * settings flag is on. After the blocking network call, the HTTP code and, for JSON replies, the
 * body's "status" field decide between onSuccess and onFailure, and some codes are also reported
 * to the session's notification listener. The credentialKeys array drives both the URL filtering
 * and the header building.
 */
package com.ixroto.kandy.http;

import android.text.TextUtils;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.api.utils.KandyTransferDataCanceledException;
import com.ixroto.kandy.core.KandySession;
import com.ixroto.kandy.core.services.callbacks.FileCallback;
import com.ixroto.kandy.core.services.common.ResponseCallback;
import com.ixroto.kandy.core.services.callbacks.SuccessCallback;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.network.rest.http.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequestHelper {

    /**
     * Names of the query parameters treated as credentials. With headers enabled, doExecute strips
     * them from the URL and buildRequest sends them as headers, so "user_access_token" becomes the
     * header KANDY-USER-ACCESS-TOKEN; editing this array changes both steps together.
     */
    public static String[] credentialKeys = {"key", "api_key", "domain_api_secret", "user_api_key", "user_api_secret", "domain_access_token", "user_access_token"};

    /**
     * Create the http request
     *
     * @param type - http method type
     * @param endPoint - url server
     * @param path - url path
     * @param queryParams - url query
     * @param body - json body
     * @param attachment - file to upload(optional)
     * @param wsCallback- callback
     * @return the request
     */
    private static final HttpRequest buildRequest(HttpMethod type, String endPoint, String path, QueryParams queryParams, JSONObject body,
            File attachment, ResponseCallback wsCallback) {

        // The path argument already carries the encoded query string, because doExecute passes
        // finalUrl here rather than the bare path.
        HttpRequest request = new HttpRequest(endPoint, path);
        request.setMethod(type);

        // Only keys that have a value in queryParams become headers; collectCredentials maps
        // absent keys to null, which the check below skips.
        if (KandySettings.getInstance().isEnableUseCredentialsInHeader()) {

            HashMap<String, String> credentialsMap = collectCredentials(queryParams);
            Iterator<String> mapIterator = credentialsMap.keySet().iterator();

            while(mapIterator.hasNext()) {

                String currentKey = mapIterator.next();
                String currentValue = credentialsMap.get(currentKey);

                if (currentValue != null) {

                    // Upper-cases with Locale.US so the header name does not depend on the device
                    // locale, then swaps underscores for dashes: "domain_api_secret" gives
                    // "KANDY-DOMAIN-API-SECRET".
                    currentKey = "KANDY-" + currentKey.toUpperCase(Locale.US).replaceAll("_", "-");
                    request.addHeader(currentKey, currentValue);
                    KandyLog.d("HttpRequestHelper", "createHeader: The pair is added to header: Key: " + currentKey);
                }
            }
        }

        // A JSON body sets both accept and Content-Type to JSON and is sent in its string form;
        // getAsync, downloadAsync and deleteAsync pass null, so their requests get neither header.
        if (body != null) {

            request.addHeader("accept", "application/json");
            request.addHeader("Content-Type", "application/json");

            request.setBody(body.toString());
        }

        if (attachment != null) {

            // An attachment requires the callback to be a FileCallback, whose part name labels the
            // uploaded file; any other callback type fails this cast before the request is sent.
            FileCallback fileCallback = (FileCallback) wsCallback;
            request.addPart(new FilePart(attachment, fileCallback.getPartName()));
        }

        return request;
    }

    /**
     * Collects the credential values from the query params
     *
     * @param queryParams query params holding the credentials
     * @return map of credential keys to their values
     */
    private static HashMap<String, String> collectCredentials(QueryParams queryParams) {

        // The map always holds every credentialKeys entry, with null for any key that queryParams
        // lacks, so callers must skip nulls; where a name appears twice, only its first pair is
        // read.
        HashMap<String, String> credentialsMap = new HashMap<String, String>();

        for (String key : credentialKeys) {

            credentialsMap.put(key, queryParams.get(key));
        }

        return (credentialsMap);
    }

    private static final void doExecute(HttpMethod type, String endPoint, String path, QueryParams queryParams, JSONObject body,
            File attachment, ResponseCallback wsCallback) {
        // check incoming queryParams
        final boolean validQueryParam = queryParams != null && !TextUtils.isEmpty(queryParams.get("key"));

        // A null set or an empty "key" stops the request before any network work and reports code
        // 10510, if a callback was given.
        if (!validQueryParam) {

            String error = "invalid access token";

            KandyLog.e("HttpRequestHelper", "execute:  error:" + error);

            // callback error
            if (wsCallback != null) {
                wsCallback.onFailure(10510, error);
            }

            return;
        }

        /*
         * Add device id and timestamp to query
         */
        final String deviceId = KandySession.getInstance().getAuthentication().getUserCredentials().getKandyDeviceId();

        // These pairs are appended to the caller's own QueryParams object; because add never
        // replaces, running the same object through here twice leaves two client_timestamp pairs
        // in it.
        queryParams.add("client_timestamp", String.valueOf(System.currentTimeMillis()));

        // device_id is added only when the session's user credentials hold a non-empty device id.
        if (!TextUtils.isEmpty(deviceId)) {
            queryParams.add("device_id", deviceId);
        }

        String finalUrl;
        // When credentials travel in headers, the URL is built from a copy with the credential
        // keys removed, while the untouched queryParams still reach buildRequest to supply the
        // header values.
        if (KandySettings.getInstance().isEnableUseCredentialsInHeader()) {
            QueryParams queryParamsPure = new QueryParams();
            // The copy matters: removing the keys from queryParams itself would leave buildRequest
            // with no credential values to turn into headers.
            queryParamsPure.addAll(queryParams);

            for (String key : credentialKeys) {
                
                // remove drops only the first pair with this name, so exactly one pair per key is
                // removed here.
                if (queryParamsPure.get(key) != null) {
                    queryParamsPure.remove(key);
                }
            }
            // Example: pairs key=K and client_timestamp=T give path + "?client_timestamp=T", and K
            // travels only in the KANDY-KEY header.
            finalUrl = path + "?" + queryParamsPure.encode();
        }
        else {

            // With the header flag off, credentials stay in the URL alongside the timestamp and
            // device id.
            finalUrl = path + "?" + queryParams.encode();
        }

        // check incoming url
        final boolean validUrl = endPoint != null && finalUrl != null;

        // check url
        if (!validUrl) {

            // String concatenation never yields null, so finalUrl is always set and only a null
            // endPoint reaches this branch, which reports 10501.
            String error = "failed to send request cause missing URL";

            KandyLog.e("HttpRequestHelper", "execute:  error:" + error);

            // callback error
            if (wsCallback != null) {
                wsCallback.onFailure(10501, error);
            }

            return;
        }

        /**
         * create java http request
         */
        HttpRequest request = buildRequest(type, endPoint, finalUrl, queryParams, body, attachment, wsCallback);

        // Inside this block the callback is called without a null check, so any request that gets
        // this far needs a non-null callback.
        try {

            // The start time ties the sent and received log lines together and is the base for the
            // elapsed time reported in ms.
            long timeRequest = System.currentTimeMillis();

            // only the credential keys are logged, never their values
            KandyLog.d("HttpRequestHelper", "Request sent: " + timeRequest + " " + type + " " + endPoint + path + " Body: " + body + "\n Headers: " + collectCredentials(queryParams).keySet());
            // Blocks the current thread until the exchange ends; the three failures caught at the
            // end all reach onFailure with code 10501.
            request.execute();

            String timeResponse = (System.currentTimeMillis() - timeRequest) + " ms ";
            // data may be null; the branches below fall back on the reason phrase or an empty
            // string when it is.
            int responseCode = request.getStatusCode();
            String responseReason = request.getReasonPhrase();
            String data = request.getResponseBody();

            KandyLog.d("HttpRequestHelper", "Response received for request: " + timeRequest + " " + type + " " + endPoint + path + " Body: " + body + "\n Headers: " + collectCredentials(queryParams).keySet() + "\nResponse: " + timeResponse + ": Code: " + responseCode + " Reason: " + responseReason + " Body: " + data);
            // fire listener
            if (responseCode == 200) {

                // return a file response
                if (request.isFileResponse()) {

                    // A file response requires a SuccessCallback and hands over the raw bytes with
                    // the response headers, skipping any JSON status check.
                    SuccessCallback fileCallback = (SuccessCallback) wsCallback;
                    byte[] bFiles = request.getData();
                    fileCallback.onSuccess(bFiles, request.getHeaders());

                } // return a json response
                else {

                    // For a JSON reply HTTP 200 is not enough: the body's integer "status" field
                    // decides, and only 0 counts as success.
                    if (data != null) {

                        // status starts at 10501, so a parse failure before the field is read
                        // reports 10501, while a later failure keeps the parsed value: status 0
                        // with a "result" that is not an object fails with code 0.
                        int status = 10501;
                        String result = "";

                        try {
                            JSONObject jsobj;
                            jsobj = new JSONObject(data);

                            status = jsobj.getInt("status");


                            if (status != 0) {

                                String responseJsonString = jsobj.toString();

                                //USER ISNT VALID ANYMORE
                                if (status == 9023) {
                                    // The session's listener must be a
                                    // KandyConnectServiceNotificationListener for this cast; for
                                    // status 9023 it hears onInvalidUser before the callback gets
                                    // onFailure.
                                    KandyConnectServiceNotificationListener listener =
                                            (KandyConnectServiceNotificationListener) KandySession.getInstance().getNotifications().getListener();
                                    listener.onInvalidUser(responseJsonString);
                                }


                                // The failure text is the whole JSON reply, not a single message
                                // field.
                                wsCallback.onFailure(status, responseJsonString);

                            }
                            else {

                                // A success reply without "result" calls onSuccess(null), so
                                // callbacks must accept null.
                                JSONObject resultObject = null;
                                if (jsobj.has("result")) {
                                    resultObject = jsobj.getJSONObject("result");
                                }

                                wsCallback.onSuccess(resultObject);
                            }

                        }
                        catch (JSONException e) {
                            KandyLog.e("HttpRequestHelper", "execute:  " + e.getLocalizedMessage(), e);

                            // result is still empty here, so the text is a space followed by the
                            // exception message.
                            wsCallback.onFailure(status, result + " " + e.getLocalizedMessage());

                            return;
                        }
                    }
                    else {
                        // HTTP 200 with no body counts as a failure and is reported as 10501.
                        wsCallback.onFailure(10501,
                                "empty json on response: " + responseCode + " responseData:" + data);
                    }

                }

            }
            else if (responseCode == 419 || responseCode == 403) {

                // Codes 419 and 403 go to onSessionExpired with the body, or with the reason
                // phrase when there is no body, while the callback gets the HTTP code itself.
                String message = data != null ? data : responseReason;

                // The service responded with invalid access token. So notify
                // the user.
                KandyConnectServiceNotificationListener listener =
                        (KandyConnectServiceNotificationListener) KandySession.getInstance().getNotifications().getListener();
                listener.onSessionExpired(message);

                wsCallback.onFailure(responseCode, responseReason);
            }
            else if (responseCode == 426) {

                // Code 426 goes to onSDKNotSupported with the body, or with an empty string when
                // there is no body.
                String message = data != null ? data : "";

                // The service does not support this SDK version. So notify
                // the user.
                KandyConnectServiceNotificationListener listener =
                        (KandyConnectServiceNotificationListener) KandySession.getInstance().getNotifications().getListener();
                listener.onSDKNotSupported(message);

                wsCallback.onFailure(responseCode, responseReason);
            }
            else if (responseCode == 6410) {

                // The service responded with problem with certificate. So
                // notify the user.
                KandyConnectServiceNotificationListener listener =
                        (KandyConnectServiceNotificationListener) KandySession.getInstance().getNotifications().getListener();
                // Code 6410 is reported through onCertificateError with the reason phrase only.
                listener.onCertificateError(responseReason);

                wsCallback.onFailure(responseCode, responseReason);
            }
            else {

                /**
                 * Check if the data is in json format. cause some response data
                 * might be json some are not, depends on the API
                 */
                if (data != null) {
                    try {
                        // The parsed object is thrown away; parsing only tests whether the body is
                        // JSON, which decides between passing the real HTTP code and replacing it
                        // with 10501.
                        new JSONObject(data);

                        // no exception occurred in json creation
                        wsCallback.onFailure(responseCode, responseReason);
                    }
                    catch (JSONException e) {

                        // A body that is not JSON, such as an HTML error page on a 500, becomes
                        // code 10501 with a message embedding the HTTP code and the raw body.
                        String responseReasonNew = "failed create json from response:" + responseCode + " responseData:" + data;

                        KandyLog.w(
                                "HttpRequestHelper",
                                "execute:  " + e.getLocalizedMessage() + " responseReason:" + responseReasonNew, e);
                        wsCallback.onFailure(10501, responseReasonNew);
                    }
                }
                else {
                    // With no body the HTTP code and reason phrase pass through unchanged.
                    wsCallback.onFailure(responseCode, responseReason);
                }
            }

        }
        catch (IllegalArgumentException e) {
            KandyLog.e("HttpRequestHelper", "execute: IllegalArgumentException: " + e.getLocalizedMessage(), e);

            // callback for failure
            wsCallback.onFailure(10501, "http execution failed " + e.getLocalizedMessage());
        }
        catch (KandyTransferDataCanceledException e) {

            KandyLog.e("HttpRequestHelper", "excecute: KandyTransferDataCanceledException: " + e.getLocalizedMessage(), e);

            // callback for failure
            wsCallback.onFailure(10501, "http execution failed " + e.getLocalizedMessage());
        }
        catch (IOException e) {

            // Unlike the other two handlers, this one passes only the exception message, without
            // the "http execution failed" prefix.
            KandyLog.e("HttpRequestHelper", "excecute: IOException: " + e.getLocalizedMessage(), e);

            // callback for failure
            wsCallback.onFailure(10501, e.getLocalizedMessage());
        }
    }

    /**
     * Method POST
     *
     * @param endPoint
     * @param path
     * @param queryParams
     * @param body
     * @param callback
     */
    public static final void postAsync(final String endPoint, final String path, final QueryParams queryParams, final JSONObject body,
            final ResponseCallback callback) {

        // The callback later runs on a worker thread of the master pool, not on the caller's
        // thread.
        HttpRequestMasterExecutor.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                execute(HttpMethod.POST, endPoint, path, queryParams, body, callback);
            }

        });

    }

    /**
     * Method PATCH
     *
     * @param endPoint
     * @param path
     * @param queryParams
     * @param body
     * @param callback
     */
    public static final void patchAsync(final String endPoint, final String path, final QueryParams queryParams,
            final JSONObject body, final ResponseCallback callback) {

        HttpRequestMasterExecutor.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                execute(HttpMethod.PATCH, endPoint, path, queryParams, body, callback);
            }

        });

    }

    /**
     * Method UPLOAD
     *
     * @param id
     * @param endPoint
     * @param path
     * @param queryParams
     * @param attachment
     * @param callback
     */
    public static final void uploadAsync(UUID id, final String endPoint, final String path, final QueryParams queryParams,
            final File attachment, final ResponseCallback callback) {

        // Submitted under the given UUID so it can be cancelled by id; it calls doExecute directly
        // because execute takes no attachment, and passes a null body so no JSON headers are set.
        HttpRequestMasterExecutor.getInstance().executeWithId(id, new Runnable() {

            @Override
            public void run() {
                doExecute(HttpMethod.POST, endPoint, path, queryParams, null, attachment, callback);
            }

        });

    }

    /**
     * Method GET
     *
     * @param endPoint
     * @param path
     * @param queryParams
     * @param callback
     */
    public static final void getAsync(final String endPoint, final String path, final QueryParams queryParams,
            final ResponseCallback callback) {

        HttpRequestMasterExecutor.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                execute(HttpMethod.GET, endPoint, path, queryParams, null, callback);
            }

        });

    }

    /**
     * Method GET
     *
     * @param id
     * @param endPoint
     * @param path
     * @param queryParams
     * @param callback
     */
    public static final void downloadAsync(UUID id, final String endPoint, final String path, final QueryParams queryParams,
            final ResponseCallback callback) {
        
        KandyLog.d("HttpRequestHelper", "HttpRequestMasterExecutor.getInstance().download(): uuid: " + id);

        // Submitted under an id like uploadAsync; if the server answers with a file, the callback
        // must be a SuccessCallback.
        HttpRequestMasterExecutor.getInstance().executeWithId(id, new Runnable() {

            @Override
            public void run() {
                execute(HttpMethod.GET, endPoint, path, queryParams, null, callback);
            }

        });

    }

    /**
     * Method PUT
     *
     * @param endPoint
     * @param path
     * @param queryParams
     * @param body
     * @param callback
     */
    public static final void putAsync(final String endPoint, final String path, final QueryParams queryParams, final JSONObject body,
            final ResponseCallback callback) {

        HttpRequestMasterExecutor.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                execute(HttpMethod.PUT, endPoint, path, queryParams, body, callback);
            }
        });

    }

    /**
     * Method DELETE
     *
     * @param endPoint
     * @param path
     * @param queryParams
     * @param callback
     */
    public static final void deleteAsync(final String endPoint, final String path, final QueryParams queryParams,
            final ResponseCallback callback) {
        
        HttpRequestMasterExecutor.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                execute(HttpMethod.DELETE, endPoint, path, queryParams, null, callback);
            }

        });

    }

    /**
     *
     * Cancel the request
     * 
     * @param id UUID
     * @param responseCallback
     */
    public static final void cancelRequest(UUID id, KandyResponseCancelListener responseCallback) {

        // uploadAsync and downloadAsync are the only methods in this class that submit work under
        // a UUID.
        HttpRequestMasterExecutor.getInstance().cancelRequest(id, responseCallback);

    }

    /**
     * Shutdown
     */
    public static final void shutDownAsync() {
        
        // Both pools are stopped with shutdownNow and replaced by new instances, so later requests
        // still find a running executor.
        KandyLog.d("HttpRequestHelper", "shutDownAsync: shutDown MasterExecutorService");
        HttpRequestMasterExecutor.shutDown();
        KandyLog.d("HttpRequestHelper", "shutDownAsync: shutDown LowPriorityExecutorService");
        HttpRequestLowPriorityExecutor.shutDown();
    }

    /**
     * Executor
     *
     * @param executorType
     *            Executor type
     * @param type
     * @param endPoint
     * @param path
     * @param queryParams
     * @param body
     * @param callback
     */
    public static final void executeAsync(int executorType, final HttpMethod type, final String endPoint, final String path, final QueryParams queryParams,
            final JSONObject body, final ResponseCallback callback) {

        ExecutorService executor;

        // 1 selects the master executor, 2 the low priority executor
        switch (executorType) {

        case 1:
            executor = HttpRequestMasterExecutor.getInstance().getExecutor();
            break;

        case 2:
            executor = HttpRequestLowPriorityExecutor.getInstance().getExecutor();
            break;

        // Any other value falls back to the master pool, the same as 1.
        default:
            executor = HttpRequestMasterExecutor.getInstance().getExecutor();
            break;
        }

        // Only GET, POST, PUT and DELETE are dispatched; any other method, PATCH included, is
        // logged and dropped without calling the callback.
        switch (type) {

        case GET:
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // Unlike getAsync, this path forwards the body for GET as well, so a non-null
                    // body adds JSON headers to a GET request.
                    execute(HttpMethod.GET, endPoint, path, queryParams, body, callback);
                }

            });
            break;

        case POST:
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    execute(HttpMethod.POST, endPoint, path, queryParams, body, callback);
                }

            });
            break;

        case PUT:
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    execute(HttpMethod.PUT, endPoint, path, queryParams, body, callback);
                }

            });
            break;

        case DELETE:
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    execute(HttpMethod.DELETE, endPoint, path, queryParams, body, callback);
                }

            });
            break;

        default:
            KandyLog.w("HttpRequestHelper", "executeAsync:  UnKnown method type");

            break;
        }

    }

    /**
     * Executes the request on the calling thread
     *
     * @param type
     * @param endPoint
     * @param path
     * @param queryParams
     * @param body
     * @param callback
     */
    public static final void execute(HttpMethod type, String endPoint, String path, QueryParams queryParams, JSONObject body,
            ResponseCallback callback) {
        // Runs synchronously on the caller's thread with no attachment; every queued request
        // except uploadAsync goes through here.
        doExecute(type, endPoint, path, queryParams, body, null, callback);
    }

}

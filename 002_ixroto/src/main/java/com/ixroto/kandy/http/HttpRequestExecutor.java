package com.ixroto.kandy.http;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.utils.KandyTransferDataCanceledException;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.services.access.BaseResponseHandler;
import com.ixroto.kandy.services.access.FileDownloadHandler;
import com.ixroto.kandy.services.access.FileResponseCallback;
import com.ixroto.kandy.services.access.ResponseStatus;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.network.rest.http.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn an HTTP exchange into BaseResponseHandler calls. The *Async methods run
 * on the CancelableExecutor pool. Upload and download are also registered under a UUID so
 * cancelRequest can stop them.
 */
public class HttpRequestExecutor {

    private static final String TAG = HttpRequestExecutor.class.getSimpleName();

    /**
     * Builds the request with specified parameters.
     *
     * @param httpMethod The method to be performed
     * @param baseUrl The base url
     * @param path The url path
     * @param body the request body 
     * @param file the upload or null
     * @param callback the Kandy callback
     */
    private static final UrlHttpRequest buildRequest(HttpMethod httpMethod, String baseUrl, String path, JSONObject body, File file,
                                                     BaseResponseHandler callback) {

        UrlHttpRequest httpRequest = new UrlHttpRequest(baseUrl, path);
        // set the method
        httpRequest.setMethod(httpMethod);

        // JSON headers are added only when there is a body.
        if (body != null) {
            httpRequest.addHeader2("accept", "application/json");
            httpRequest.addHeader2("Content-Type", "application/json");
            httpRequest.setBody(body.toString());
        }
        // The callback must be a FileResponseCallback whenever a file is given. For POST, send()
        // sets this entity first and then replaces it with the body when the body is non-empty.
        if (file != null) {
            httpRequest.setEntity2(new MultipartFileEntity(file, ((FileResponseCallback) callback).getListener()));
        }

        return httpRequest;
    }

    /**
     * Executes the http request with the specified parameters.
     *
     * @param httpMethod the http method of the request
     * @param baseUrl the base url of the http host
     * @param path the path of the url 
     * @param params the url params
     * @param body the entity of the request
     * @param callback the callback to handle the response
     */
    public static final void execute(HttpMethod httpMethod, String baseUrl, String path, QueryParams params,
                                      JSONObject body, BaseResponseHandler callback) {
       performRequest(httpMethod, baseUrl, path, params, body, null, callback, true);
    }

    private static final void performRequest(HttpMethod httpMethod, String baseUrl, String path, QueryParams params,
                                             JSONObject body, File file, BaseResponseHandler callback, boolean trustServerCertificate) {
        // params must be non-null, because encode is called on it unconditionally.
        String query = params.encode();

        // Logged before the query, which carries the credentials, is appended.
        KandyLog.debug(TAG, "execute: method: " + httpMethod + " URL: " + baseUrl + "/" + path + " body: " + body);

        // For example, path "users" with a=1 becomes "users?a=1". The "?" is appended even when
        // the query is empty.
        path += ("?" + query);

        // path cannot be null after the concatenation above, so only a null baseUrl reaches the
        // else branch.
        if (baseUrl!=null && path!=null) {
            UrlHttpRequest httpRequest = buildRequest(httpMethod, baseUrl, path, body, file, callback);

            String responseData = null;
            String reason = null;
            int responseCode = 0;
            try {
                httpRequest.execute();
                responseCode = httpRequest.getResponseCode();
                KandyLog.debug(TAG, "execute:  responseCode: " + responseCode);
                reason = httpRequest.getReasonPhrase2();
                KandyLog.debug(TAG, "execute:  responseReason: " + reason);

                responseData = httpRequest.getResponseBody();
                KandyLog.debug(TAG, "execute:  responseBody: " + responseData);
                // Any HTTP status other than 200 is settled in this block and returns. The status
                // envelope below is parsed only for 200.
                if (responseCode != 200) {
                    String dataToBeSent = responseData != null ? responseData : "";

                    //first check the codes and notify the relevant stuff
                    switch (responseCode) {
                        // 403, 419 and 426 go only to the global notification listener, and the
                        // callback is not invoked for them. That listener must be a
                        // KandyConnectServiceNotificationListener.
                        case 403:
                            ((KandyConnectServiceNotificationListener) KandyManager.getInstance().getProviders().getAccessProvider()).onInvalidUser(dataToBeSent);
                            break;
                        case 419:
                            ((KandyConnectServiceNotificationListener) KandyManager.getInstance().getProviders().getAccessProvider()).onSessionExpired(dataToBeSent);
                            break;
                        case 426:
                            ((KandyConnectServiceNotificationListener) KandyManager.getInstance().getProviders().getAccessProvider()).onSDKNotSupported(dataToBeSent);
                            break;
                        default:
                        	// A JSON error body is passed on with the HTTP code. A body that is
                        	// not JSON is reported as 501 with the raw text.
                        	if(responseData != null) {
                        		try {
	                                JSONObject json = new JSONObject(responseData);
	                                callback.onResponse(responseCode, reason, json);
                                } catch (JSONException e) {
                                    String responseReason="failed create json from response:" + responseCode + " responseData:" + responseData;
                                    KandyLog.warn(TAG, "execute:  " + e.getLocalizedMessage() + " responseReason:" + responseReason, e);
                                    callback.onResponse(501, responseReason);
                                    return;
                                }
	
	                        } else {
	                            // no body: send the given reason
	                            callback.onResponse(responseCode, reason);
	                        }
	                        break;
					
					}
                    return;
                }


                // Only media GET responses are streamed, and then the callback must be a
                // FileDownloadHandler. The stream is handed over unread and is not closed here.
                if (httpRequest.isStreamed()) {
                    ((FileDownloadHandler) callback).writeStream(httpRequest.getResponseStream(), httpRequest.getContentLength());
                    return;
                }

                // Null only when the response had no entity. An empty body arrives as "" and fails
                // JSON parsing below.
                if(responseData == null) {
                	callback.onResponse(501, "empty json on response: " + responseCode + " responseData:" + responseData);
                	return;
                }
                
                // Stays 501 when the body is not JSON or lacks an integer "status". The catch then
                // reports it.
                int status = 501;
                String statusMessage = "";
                try {
                    JSONObject responseJson = new JSONObject(responseData);
                    // Envelope: "status" is required; "message" and "result" are optional. Success
                    // means status equals ResponseStatus.OK, and result may then be null.
                    status = responseJson.getInt("status");
                    if (responseJson.has("message")) {
                        statusMessage = responseJson.getString("message");
                    }
                    boolean isSuccess = (ResponseStatus.OK.getValue()==status);

                    if (isSuccess) {
                        JSONObject result = null;
                        if (responseJson.has("result")) {
                            // A "result" that is not an object throws here. The catch then reports
                            // the already parsed OK status together with the message.
                            result = responseJson.getJSONObject("result");
                        }

                        callback.onResponse(result);
                    } else {
                        callback.onResponse(status, statusMessage );
                    }
                } catch (JSONException e) {
                    KandyLog.error(TAG, "execute:  " + e.getLocalizedMessage(), e);
                    callback.onResponse(status, statusMessage + " " + e.getLocalizedMessage());
                }
            } catch (IllegalArgumentException  e) {
                String errorMessage = "http execution failed " + e.getLocalizedMessage();
                callback.onResponse(501, errorMessage);
                KandyLog.error(TAG, "execute:  " + e.getLocalizedMessage(), e);
            } catch (KandyTransferDataCanceledException e) {
                KandyLog.error(TAG, "excecute:  " + e.getLocalizedMessage(), e);
                e.printStackTrace();
                return;
            } catch (IOException e) {
                KandyLog.error(TAG, "excecute:  " + e.getLocalizedMessage(), e);
                callback.onResponse(1408, e.getLocalizedMessage());
            }
            return;
        } else {
            // Reached only when baseUrl is null.
            String errorMessage = "failed to send request cause missing URL";
            KandyLog.error(TAG, "execute:  error:" + errorMessage);
            callback.onResponse(501, errorMessage);
        }
    }


    /**
     * Executes an HTTP POST request. When the request has been completed, the callback will be called.
     *
     * @param baseUrl The host url.
     * @param path the url path.
     * @param params The request parameters.
     * @param body The body as JSON object.
     * @param callback A response handler to be invoked when the request completes.
     */
    public static final void postAsync(final String baseUrl, final String path, final QueryParams params,
                                       final JSONObject body, final BaseResponseHandler callback) {

        // Not registered with a UUID, so this request cannot be canceled.
        CancelableExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                execute(HttpMethod.POST, baseUrl, path, params, body, callback);
            }
        });
    }

    /**
     * Executes a long operation HTTP POST request. When the request has been completed, the callback will be called.
     *
     * @param uuid id used to cancel the request.
     * @param baseUrl The host url.
     * @param path the url path.
     * @param params The request parameters.
     * @param body The body as JSON object.
     * @param file The file to upload.
     * @param callback A response handler to be invoked when the request completes.
     */
    public static final void uploadAsync(final UUID uuid, final String baseUrl, final String path, final QueryParams params,
                                         final JSONObject body, final File file, final BaseResponseHandler callback) {
        // Registered under uuid so cancelRequest can interrupt the upload while it runs.
        CancelableExecutor.getInstance().cancelableExecute2(uuid, new Runnable() {
            @Override
            public void run() {
                performRequest(HttpMethod.POST, baseUrl, path, params, body, file, callback, true);
            }
        });
    }

    /**
     * Executes an HTTP GET request. When the request has been completed, the callback will be called.
     *
     * @param baseUrl The host url.
     * @param path the url path.
     * @param params The request parameters.
     * @param body The body as JSON object.
     * @param callback A response handler to be invoked when the request completes.
     */
    public static final void getAsync(final String baseUrl, final String path, final QueryParams params, final JSONObject body, final BaseResponseHandler callback) {

        CancelableExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                execute(HttpMethod.GET, baseUrl, path, params, body, callback);
            }
        });
    }

    /**
     * Executes a long operation GET request. When the request has been completed, the callback will be called.
     *
     * @param uuid id used to cancel the request.
     * @param baseUrl The host url.
     * @param path the url path.
     * @param params The request parameters.
     * @param body The body as JSON object.
     * @param callback A response handler to be invoked when the request completes.
     */
    public static final void downloadAsync(final UUID uuid, final String baseUrl, final String path, final QueryParams params,
                                           final JSONObject body, final BaseResponseHandler callback) {
        KandyLog.debug(TAG, "HttpRequestExecutor.getInstance().download(): uuid: " + uuid);
        // Goes through execute, so no file entity is attached. Streaming depends only on the
        // media URL and content type.
        CancelableExecutor.getInstance().cancelableExecute2(uuid, new Runnable() {
            @Override
            public void run() {
                execute(HttpMethod.GET, baseUrl, path, params, body, callback);
            }
        });

    }

    /**
     * Executes an HTTP PUT request. When the request has been completed, the callback will be called.
     *
     * @param baseUrl The host url.
     * @param path the url path.
     * @param params The request parameters.
     * @param body The body as JSON object.
     * @param callback A response handler to be invoked when the request completes.
     */
    public static final void putAsync(final String baseUrl, final String path, final QueryParams params, final JSONObject body, final BaseResponseHandler callback) {

        CancelableExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                execute(HttpMethod.PUT, baseUrl, path, params, body, callback);
            }
        });
    }

    /**
     * Executes an HTTP DELETE request. When the request has been completed, the callback will be called.
     *
     * @param baseUrl The host url.
     * @param path the url path.
     * @param params The request parameters.
     * @param body The body as JSON object.
     * @param callback A response handler to be invoked when the request completes.
     */
    public static final void deleteAsync(final String baseUrl, final String path, final QueryParams params, final JSONObject body, final BaseResponseHandler callback) {

        CancelableExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                execute(HttpMethod.DELETE, baseUrl, path, params, body, callback);
            }
        });
    }

    /**
     * Cancel current not completed http request
     *
     * @param uuid id of the current request
     * @param listener the response callback
     */
    public static final void cancelRequest(UUID uuid, KandyResponseCancelListener listener) {
        // Reports through the listener both when the id is unknown and when the cancel fails.
        CancelableExecutor.getInstance().cancel2(uuid, listener);
    }
}

/*
 * Holds one outgoing instant message and sends it to the server over REST. send passes the work to
 * the IM task dispatcher, posts the JSON from createJSONRequest to the user's instantmessage path,
 * and reads "imResponse" from the reply. A zero status with a message id stores the id and joins
 * the handshake with IM_MessageReceiver through IMService's sent-message table. Every failure path
 * goes through sendFailure, which reports on the callback dispatcher to the listener stored on
 * this message.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPostRequest;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class OutgoingIM extends IMEntity implements OutgoingImInterface {

    private static final String TAG = "OutgoingIM";
    /**
     * Null until the server's reply supplies a message id, which IMService's table then uses as
     * the key.
     */
    private String id;
    private final String imCreationError = "Outgoing IM creation error";
    private final String imResponseError = "Invalid response for outgoing IM";
    private IMServiceThreadDispatcher threadDispatcher;

    public OutgoingIM(String toAddress, String message) {
        super();
        this.setToAddress(toAddress);
        this.setMessage(message);
        this.threadDispatcher = IMServiceThreadDispatcher.getInstance();
    }

    /**
     * Builds a reply: the incoming message's recipient becomes this message's sender, and its
     * sender becomes the recipient.
     */
    public OutgoingIM(IncomingIM incomingIM, String message) {
        super();
        this.setFromAddress(incomingIM.getToAddress());
        this.setToAddress(incomingIM.getFromAddress());
        this.setCharSet(incomingIM.getCharSet());
        this.setMessage(message);
        this.setClientType(incomingIM.getClientType());
        this.setImApplicationListener(incomingIM.getImApplicationListener());
        this.threadDispatcher = IMServiceThreadDispatcher.getInstance();
    }

    @Override
    public void send() {

        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                // With user name bob, for example, the path ends in
                // /rest/version/1/user/bob/instantmessage/.
                String serviceUrl = Config.getUrlPrefix() + Config.getBaseUrl()
                        + "/rest/version/1/user/" + Config.userName + "/instantmessage/";

                // The body is built on the worker thread when the task runs, so it includes field
                // changes made before then.
                RestPostRequest postRequest = new RestPostRequest(createJSONRequest(), serviceUrl);

                RestResponseHandler handler = new RestResponseHandler("imResponse",
                        "IMSendResponseHandler") {
                    @Override
                    public void onFinish(RestResponse response) {
                        JSONObject imResponse = null;
                        try {
                            JSONObject json = new JSONObject(response.getResponseBody());
                            imResponse = json.getJSONObject("imResponse");
                            // getString throws JSONException when messageId is missing, so that
                            // case ends in the 4010 branch below rather than at the null test.
                            String tempID = imResponse.getString("messageId");
                            if (imResponse.getInt("statusCode") == 0 && tempID != null) {
                                setId(tempID);
                                // If the response notification came first, the receiver has
                                // already stored this id, so its placeholder is dropped and
                                // success is reported here.
                                if (IMService.getInstance().isIMinSentMessageList(tempID)) {
                                    IMService.getInstance().removeMessageFromList(tempID);
                                    LogManager.log(Constants.LogLevel.INFO, TAG,
                                            "send(IMApplicationListener listener) :: Message was sent");
                                    threadDispatcher.dispatchCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            getImApplicationListener().sendSucceeded(OutgoingIM.this);
                                        }
                                    });
                                } else {
                                    // The send result arrived first, so the message stores itself;
                                    // the later response notification then finds it, reports
                                    // success and removes it.
                                    IMService.getInstance().addIMtoList(OutgoingIM.this);
                                }

                            } else {
                                LogManager
                                        .log(Constants.LogLevel.ERROR, TAG,
                                                "send(IMApplicationListener listener) :: Message failed to send");
                                // A non-zero statusCode reports error 4007 with the response-error
                                // text, and nothing is stored in the table.
                                sendFailure(new MobileError(
                                        4007,
                                        imResponseError));
                            }
                        } catch (JSONException e) {
                            LogManager
                                    .log(Constants.LogLevel.ERROR, TAG,
                                            "send(IMApplicationListener listener) :: Message failed to send with exception ");
                            sendFailure(new MobileError(4010,
                                    "Response cannot be parsed."));

                        }
                    }

                    @Override
                    public void onFail(MobileError error) {
                        // Failures from the REST layer are passed to the listener unchanged.
                        sendFailure(error);
                    }
                };
                try {
                    getRestManager().execute(postRequest, handler);
                } catch (Exception e) {
                    // Anything thrown while starting the request is reported as 4004, carrying the
                    // exception's message.
                    sendFailure(new MobileError(4004, e
                            .getMessage()));
                    LogManager.log(Constants.LogLevel.ERROR, TAG,
                            "Internal Server Error : " + e.getLocalizedMessage());
                }

            }
        });

    }

    /**
     * Produces {"imRequest":{"toUrl":…,"type":…,"message":…,"charset":…}} from the current fields.
     * On JSONException it reports 4007 through sendFailure and still returns the outer object,
     * which then has no "imRequest" entry.
     */
    public JSONObject createJSONRequest() {
        JSONObject IMRequest = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            // Runs before any field is written, so an override that throws leaves the whole body
            // empty.
            dummyExceptionTester();
            request.put("toUrl", this.getToAddress());
            request.put("type", this.getClientType());
            request.put("message", this.getMessage());
            request.put("charset", this.getCharSet());
            IMRequest.put("imRequest", request);
        } catch (JSONException e) {
            sendFailure(new MobileError(4007, imCreationError));
            LogManager.log(Constants.LogLevel.ERROR, TAG, "JsonException");
        }
        return IMRequest;

    }

    /**
     * @return id
     */
    @Override
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RestManager getRestManager() {
        return RestManager.getInstance();
    }

    public void dummyExceptionTester() throws JSONException {
        // Does nothing; declared to throw JSONException so overrides can trigger the error path.
    }

    /**
     * Can be called from the worker task, the REST handler or createJSONRequest; in every case the
     * listener is invoked through the dispatcher's callback path.
     */
    public void sendFailure(final MobileError error) {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                getImApplicationListener().sendFailure(OutgoingIM.this, error);
            }
        });
    }
}

/*
 * Sends an instant message by posting a JSON imRequest to the server's /instantmessage/ endpoint
 * on the IM service's task thread, then turns the reply into listener callbacks. A message is
 * built either from a target address and text, or as a reply to an incoming message. The inner
 * ServiceRestResponseHandler checks the HTTP code and the imResponse body. Outcomes reach the
 * IMEntity's listener through the dispatcher's callback side. A message id from the server links
 * the message to IMService's sent-message list.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OutgoingIM extends IMEntity implements OutgoingImInterface {

    private static final String TAG="OutgoingIM";

    private final String imCreationError = "Outgoing IM creation error";
    private final String imResponseError = "Invalid response for outgoing IM";

    /**
     * Assigned from the server's messageId only when the message is first added to IMService's
     * list.
     */
    private String id = null;
    private IMServiceThreadDispatcher threadDispatcher;
    /**
     * Only the target and the text are set here; the from address, charset, client type and
     * listener stay as IMEntity leaves them.
     */
    public OutgoingIM(String address, String message) {
        setToAddress(address) ;
        setMessage(message);
        threadDispatcher = IMServiceThreadDispatcher.getInstance();
    }

    /**
     * A reply swaps the incoming message's addresses, so it goes back to the original sender from
     * the address that received it. It also reuses the incoming message's charset, client type and
     * listener.
     */
    public OutgoingIM(IncomingIM incomingIM, String message) {
        setFromAddress(incomingIM.getToAddress());
        setToAddress(incomingIM.getFromAddress());
        setCharSet(incomingIM.getCharSet());
        setMessage(message);
        setClientType(incomingIM.getClientType());
        setImApplicationListener(incomingIM.getImApplicationListener());
        threadDispatcher = IMServiceThreadDispatcher.getInstance();
    }

    @Override
    public void send(){

        // The request is built and executed on the dispatcher's task side, so send returns at once
        // and every result arrives later through callbacks.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                RestPostRequest restRequest = new RestPostRequest(createJSONRequest(), "/instantmessage/");
                ServiceRestResponseHandler serviceRestResponseListener = new ServiceRestResponseHandler(OutgoingIM.this);
                try {
                    // The request goes through getRestManager rather than the singleton directly,
                    // so a subclass that overrides it controls which manager runs the request.
                    getRestManager().execute(restRequest, serviceRestResponseListener);
                } catch (Exception e){
                    // A synchronous throw from execute is reported as error code 4 with the
                    // exception's message.
                    sendFailure(new MobileError(4, e.getMessage()));
                    LogManager.log(Constants.LogLevel.ERROR, TAG,
                            "Internal Server Error : " + e.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * As a non-static inner class, it reaches the outer OutgoingIM's dispatcher, listener and
     * sendFailure, as well as the im it is given.
     */
    public class ServiceRestResponseHandler implements RestResponseHandler {
        private OutgoingIM im;

        public ServiceRestResponseHandler(OutgoingIM currentIM) {
            this.im = currentIM;
        }

        @Override
        public void onFinish(RestResponse response) {
            int httpCode = response.getResponseCode();

            // Any HTTP code other than 200 fails with that code as the error code and the reason
            // phrase as the text; for example, 500 gives MobileError(500, reason).
            if (httpCode != 200) {
                LogManager.log(Constants.LogLevel.ERROR, TAG,
                        "send(IMApplicationListener listener) :: Message failed to send");
                sendFailure(new MobileError(httpCode, response.getReasonPhrase()));
            } else {
                JSONObject jsonData = null;
                try {
                    jsonData = new JSONObject(response.getResponseBody()).getJSONObject("imResponse");
                    String id = jsonData.getString("messageId");

                    // A statusCode of 0 together with a message id counts as accepted; any other
                    // status goes to the else branch with error code 7.
                    if (jsonData.getInt("statusCode") == 0 && id != null) {
                        // If IMService already holds this id, the success callback fires now.
                        // Otherwise the id is stored on the message and the message is added to
                        // IMService's list, with no callback at this point.
                        if(IMService.getInstance().isIMinSentMessageList(id)) {
                            LogManager.log(Constants.LogLevel.INFO, TAG,
                                    "send(IMApplicationListener listener) :: Message was sent");

                            threadDispatcher.dispatchCallback(new Runnable() {
                                @Override
                                public void run() {
                                    getImApplicationListener().sendSucceeded(im);
                                }
                            });

                        }
                        else {
                            im.setId(id);
                            IMService.getInstance().addIMtoList(im);
                        }
                    } else {
                        LogManager.log(Constants.LogLevel.ERROR, TAG,
                                "send(IMApplicationListener listener) :: Message failed to send");
                        sendFailure(new MobileError(7, imResponseError));
                    }
                } catch (JSONException e) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG,
                            "send(IMApplicationListener listener) :: Message failed to send with exception ");
                    sendFailure(new MobileError(10, "Response cannot be parsed."));
                }
            }
        }

        @Override
        public void onException(Exception exception) {
            // A MobileException keeps its own error details; any other exception becomes code 7
            // with its localized message.
            if(exception instanceof MobileException) {
                sendFailure(new MobileError((MobileException)exception));
            } else {
                sendFailure(new MobileError(7, exception.getLocalizedMessage()));
            }
        }
    }

    /**
     * Builds {"imRequest": {"toUrl", "type", "message", "charset"}} from the IMEntity fields. A
     * JSONException is reported through sendFailure rather than thrown.
     */
    public JSONObject createJSONRequest() {
        JSONObject json = new JSONObject();
        JSONObject imRequestWrapper = new JSONObject();
        try {
            dummyExceptionTester();
            imRequestWrapper.put("toUrl", getToAddress());
            imRequestWrapper.put("type", getClientType());
            imRequestWrapper.put("message", getMessage());
            imRequestWrapper.put("charset", getCharSet());
            json.put("imRequest", imRequestWrapper);
        } catch (JSONException e) {
            sendFailure(new MobileError(7, imCreationError));
            LogManager.log(Constants.LogLevel.ERROR, TAG,
                    "JsonException");
        }
        return json;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RestManager getRestManager() {
        return RestManager.getInstance();
    }

    public void dummyExceptionTester() throws JSONException {}


    /**
     * Both send and the response handler report failures here. The listener call is queued on the
     * callback dispatcher rather than run inline.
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

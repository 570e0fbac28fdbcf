/*
 * Places an outgoing WebRTC call in two stages: the WebRTC layer builds a local offer, then its
 * SDP is posted to the server's /callControl endpoint. The constructor puts the call in INITIAL
 * state, and establishCall, queued on the task dispatcher, only proceeds from INITIAL.
 * sendCallRequestToServer moves the call to DIALING before posting. Every failure path goes
 * through establishCallFailed, which disposes the call before notifying the listener. On success
 * the server's session data becomes the call id and the listener is notified through the callback
 * dispatcher.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OutgoingCall extends Call implements OutgoingCallInterface {

    private static final String TAG = "OutgoingCall";
    /**
     * Addresses are stored without a scheme; createEstablishCallRequestJSONBody adds the sip:
     * prefix when it builds the request.
     */
    protected String originatorAddress;
    protected String terminatorAddress;

    protected OutgoingCall(String originatorAddress, String terminatorAddress,CallApplicationListener listener) {
        this.originatorAddress = originatorAddress;
        this.terminatorAddress = terminatorAddress;
        this.callApplicationInterface = listener;
        // The WebRTC call object is created up front so that createOutgoingCall can later
        // initialize it with the local and remote video views.
        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall();
        setCallState(CallStates.INITIAL);
    }

    @Override
    public void establishCall(final boolean video) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Only a fresh call may be established. A repeat attempt takes the else branch,
                // and because establishCallFailed disposes, that attempt ends this call too rather
                // than only rejecting the request.
                if(getCallState() == CallStates.INITIAL) {
                    createOutgoingCall(video);
                } else {
                    MobileError error = new MobileError(5, "establish call is not allowed when the current call state is " + getCallState());
                    establishCallFailed(error);
                }
            }
        });
    }

    protected void createOutgoingCall(boolean video){
        // The speaker follows the media type: on for video calls, off for audio-only calls.
        setSpeakerEnabled(video);

        // initialize must run before createOutgoingOffer, because the offer is generated from the
        // call set up here with the video views.
        webRTCCall.initialize(video, localVideoView, remoteVideoView);

        webRTCCall.createOutgoingOffer(true, video, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String localSdp) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "webrtc call created successfully.");
                // Only a successful offer reaches the server; after a failed offer the call is
                // disposed without ever leaving INITIAL.
                sendCallRequestToServer(localSdp);
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "initialization webRTC call failed. Error : "+error.getErrorMessage());
                establishCallFailed(error);
            }
        });
    }

    @Override
    public void sendCallRequestToServer(final String localSDP){
        // DIALING is set before the request body is even built, so every failure below, including
        // a JSON error, disposes a call that is already in DIALING.
        setCallState(CallStates.DIALING);

        try {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "SDP will be sent for Call Start:\n" + localSDP);

            RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(createEstablishCallRequestJSONBody(localSDP), "/callControl");

            RestManager.getInstance().execute(restRequest, new RestResponseHandler() {
                @Override
                public void onFinish(RestResponse restResponse) {

                    // A null, empty or whitespace-only body is treated as failure before any
                    // parsing; for example a body of "  " trims to length 0.
                    if(restResponse.getResponseBody()==null|| restResponse.getResponseBody().trim().length()<=0){
                        establishCallFailed(new MobileError(4, "establish call failed because of null rest response body"));
                        return;
                    }

                    CallControlWrapper calllControlWrapper = JsonParser.getFromJSON(restResponse.getResponseBody(), CallControlWrapper.class);
                    int statusCode = calllControlWrapper.getCallControlResponse().getStatusCode();

                    LogManager.log(Constants.LogLevel.TRACE, TAG, "Originator Status Code is "+statusCode);
                    try {
                        // The HTTP response code and the body's status code are checked together.
                        // A MobileException thrown here skips setting the call id and the success
                        // callback and goes to the catch below.
                        callControlErrorCheck(restResponse.getResponseCode(), statusCode);


                        LogManager.log(Constants.LogLevel.TRACE, TAG, "setting call id :"+(calllControlWrapper.getCallControlResponse().getSessionData()));
                        // The server's session data becomes the call id used from here on.
                        setCallId(calllControlWrapper.getCallControlResponse().getSessionData());

                        LogManager.log(Constants.LogLevel.TRACE, TAG, "establishCall request sent successfully. response : "+restResponse);

                        establishCallSucceeded();
                    } catch (MobileException e) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "establishCall request failed. Call will be disposed. Exception description : "+e.getMessage());
                        establishCallFailed(new MobileError(e));
                    }
                }

                @Override
                public void onException(Exception exception) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "establishCall request failed. Call will be disposed. Exception description : "+exception.getMessage());
                    // Transport-level exceptions from the REST layer arrive here instead of
                    // onFinish and are reported with error code 12.
                    establishCallFailed(new MobileError(12, "establishCall request failed. "+exception.getMessage()));
                }
            });

        } catch (JSONException e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "establishCall request failed. Call will be disposed. Exception description : "+e.getMessage());
            establishCallFailed(new MobileError(7, e.getMessage()));
        } catch (Exception e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "establishCall request failed. Call will be disposed. Exception description : "+e.getMessage());
            establishCallFailed(new MobileError(7, e.getMessage()));
        }
    }

    private void establishCallFailed(final MobileError error){
        // dispose runs on the current thread before the callback is queued. By the time the
        // listener's establishCallFailed is delivered, the call is already disposed.
        dispose();
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.establishCallFailed(OutgoingCall.this, error);
            }
        });
    }

    private void establishCallSucceeded(){
        // Posted through the callback dispatcher, so the listener is notified on that dispatcher's
        // thread rather than on the thread that handled the response.
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.establishCallSucceeded(OutgoingCall.this);
            }
        });
    }


    private JSONObject createEstablishCallRequestJSONBody(String sdp) throws JSONException {
        JSONObject establishCallRequest = new JSONObject();
        JSONObject subElement = new JSONObject();

        // Example: a terminatorAddress of "user1@host" gives a to value of "sip:user1@host".
        String toUrl = new StringBuilder().append("sip:").append(this.terminatorAddress).toString();
        String toUrlVc = new StringBuilder().append("sip:").append(this.originatorAddress).toString();

        // Whenever an originator address was given, the from value uses Config.userName instead,
        // so a non-null originatorAddress is never itself sent.
        if(this.originatorAddress!=null) {
            toUrlVc = new StringBuilder().append("sip:").append(Config.userName).toString();
        }

        subElement.put("type", "callStart");
        subElement.put("from", toUrlVc);
        subElement.put("to", toUrl);
        subElement.put("sdp", sdp);

        // The finished body is {"callControlRequest": {"type": "callStart", "from": ..., "to":
        // ..., "sdp": ...}}.
        establishCallRequest.put("callControlRequest", subElement);

        return establishCallRequest;
    }
}

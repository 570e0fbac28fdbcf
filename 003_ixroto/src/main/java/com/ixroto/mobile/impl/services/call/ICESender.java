package com.ixroto.mobile.impl.services.call;

import android.os.Handler;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.NotificationEngine;
import com.ixroto.mobile.TopicMapper;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Helpers;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for sending ICECandidate REST requests to server.
 */
class ICESender {
    private static final String TAG = "ICESender";

    private String callId;
    /**
     * The stack pops the newest entry first. Pushes a, b, c are sent as [c, b, a].
     */
    private Stack<JSONObject> iceCandidatesStack = new Stack<JSONObject>();
    /**
     * The no-argument Handler binds to the constructing thread's Looper, and the send runs on that
     * thread. Constructing on a thread without a Looper throws.
     */
    private Handler sendICECandidateHandler = new Handler();
    private Runnable sendICECandidateRunnable = new Runnable() {
        @Override
        public void run() {

            // With a null callId nothing is sent and the candidates stay stacked until a later
            // trigger finds an id set by setCallId.
            if (callId != null) {
                sendRestToServer();
            }
        }
    };
    private ICESender.ICESenderMessageReceiver iceSenderMessageReceiver;


    /**
     * Constructor for ICESender class.
     * @param callId is the unique identifier for this call.
     */
    protected ICESender(String callId) {
        this.callId = callId;
        subscribeReceivers();
    }

    /**
     * Add an ICECandidate to be sent to server. This is appended to the existing stack of ICECandidates
     * @param iceCandidate is the new candidate to be added
     */
    protected void addICECandidate(JSONObject iceCandidate) {
        iceCandidatesStack.push(iceCandidate);
        sendICECandidatesWithDelay();
    }

    /**
     * Send the ICECandidate with a delay. This is an asynchronous method.
     * The resource For Update ICE Candidate is sent only 100ms after it is called.
     */
    protected void sendICECandidatesWithDelay() {
        // Dropping the pending run first debounces the sends. Candidates arriving within 100 ms of
        // each other go in one request, timed from the last addition.
        sendICECandidateHandler.removeCallbacks(sendICECandidateRunnable);
        sendICECandidateHandler.postDelayed(sendICECandidateRunnable, 100);
    }

    /**
     * Send the stack of ICECandidates with a delay to the SPiDR server with the
     * Update ICE Candidate REST API.
     * This method is called with a delay by sendICECandidatesWithDelay()
     */
    private void sendRestToServer() {
        final ArrayList<JSONObject> iceCandidates = new ArrayList<JSONObject>();
        // The whole stack is drained before the request, so anything added while it is in flight
        // goes in the next batch.
        while (!iceCandidatesStack.empty()) {
            iceCandidates.add(iceCandidatesStack.pop());
        }

        if (!iceCandidates.isEmpty()) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Sending update ice candidate request to server");

            // Anonymous logins expect a different response type name from the server.
            String callType =  (Config.loginType == Constants.LoginType.REGULAR_ANONYMOUS || Config.loginType == Constants.LoginType.TOKEN_BASED_ANONYMOUS) ? "callMeResponse" : "callControlResponse";
            RestResponseHandler restCallback = new RestResponseHandler(callType, "UpdateIceCandidateResponse") {
                @Override
                public void onFinish(RestResponse response) {
                    LogManager.log(Constants.LogLevel.INFO, TAG, "Ice candidates sent succesfully to server. Candidates:" + iceCandidates);
                }

                @Override
                public void onFail(MobileError error) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Could not send ICE Candidates successfully - Error desc"
                            + error.getErrorMessage() + ", Code:" + error.getErrorCode());
                    try {
                        NotificationEngine.getInstance().publishMessage(TopicMapper.getInstance().
                                        getTopicNameForEventType("internalError"),
                                new NotificationData(Helpers.createInternalErrorJson("ICECandidateUpdateRequest", error)));
                    } catch (JSONException e) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "JSON creation failed for Internal Error, reason" + e.getLocalizedMessage());
                    }
                    // The failed batch is pushed back, but no resend is scheduled here. It goes
                    // out on the next addICECandidate or internet connection event. Pushing in
                    // list order flips it, so [c, b, a] is popped next as [a, b, c].
                    for (JSONObject iceCandidate : iceCandidates) {
                        iceCandidatesStack.push(iceCandidate);
                    }
                }
            };
            RequestAdapterFactory.createRequestAdapter().sendICECandidateUpdateRequest(callId, iceCandidates, restCallback);
        }
    }

    /**
     * Set the callId (callId) for which the ICECandidates should be sent
     * @param callId is the unique identifier for the call.
     */
    protected void setCallId(String callId) {
        this.callId = callId;
    }

    private class ICESenderMessageReceiver extends MessageReceiver {

        public ICESenderMessageReceiver(String topicName) {
            super(topicName);
        }

        @Override
        public void handleNotification(NotificationData message) {
            String eventType = message.getDataString("eventType");
            LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Event Type is " + eventType);
            // Only this event on the "registration" topic re-triggers sending of whatever is still
            // stacked.
            if ("internetConnectionEvent".equals(eventType)) {
                sendICECandidatesWithDelay();
            }
        }
    }

    private void subscribeReceivers() {
        // The guard keeps repeated calls from subscribing a second receiver.
        if (iceSenderMessageReceiver == null) {
            iceSenderMessageReceiver = new ICESenderMessageReceiver("registration");
            iceSenderMessageReceiver.subscribe();
        }
    }

    private void unsubscribeReceivers() {
        if (iceSenderMessageReceiver != null) {
            iceSenderMessageReceiver.unsubscribe();
        }
        iceSenderMessageReceiver = null;
    }

    /**
     * Called to remove all receivers
     */
    protected void dispose() {
        // Only the receiver is dropped here. A send already posted to the handler still runs.
        unsubscribeReceivers();
    }
}

/*
 * Batches outgoing ICE candidates for one call and sends them to the server as a single update
 * request. queueCandidate pushes onto pendingCandidates and restarts a 100 ms delayed task, so
 * candidates that arrive close together go out together. The task drains the stack only while
 * callId is set. A subscription to the registration notification channel re-runs the same task
 * when an internet connection event arrives, and stopReceiving ends that subscription.
 */
package com.ixroto.mobile.impl.services.call;

import android.os.Handler;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONObject;

final class IceCandidateSender {


    private RegistrationEventReceiver registrationReceiver;

    /**
     * Filled by queueCandidate and emptied only by sendCandidatesTask; because it is a stack,
     * candidates are popped into the request in reverse order of arrival.
     */
    Stack<JSONObject> pendingCandidates = new Stack<JSONObject>();

    private String callId;

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this sender and runs the flush task there.
     */
    private Handler handler = new Handler();

    // sends all queued candidates in one update request
    private Runnable sendCandidatesTask = new Runnable() {

        @Override
        public void run() {
            // With no call id the stack is left untouched, so the candidates wait for a later
            // flush after setCallId.
            if (callId == null) {
                return;
            }
            final ArrayList<JSONObject> candidates = new ArrayList<JSONObject>();
            while (!pendingCandidates.empty()) {
                JSONObject candidate = pendingCandidates.pop();
                candidates.add(candidate);
            }
            if (!candidates.isEmpty()) {
                LogManager.log(Constants.LogLevel.INFO, "ICESender", "Sending update ice candidate request to server");
                // Anonymous logins expect the update response under callMeResponse, all other
                // login types under callControlResponse.
                String responseId = Config.loginType == Constants.LoginType.ANONYMOUS ? "callMeResponse"
                        : "callControlResponse";
                IceCandidateUpdateHandler requestHandler = new IceCandidateUpdateHandler(IceCandidateSender.this,
                        responseId, "UpdateIceCandidateResponse", candidates);
                RequestAdapterFactory.createRequestAdapter().sendICECandidateUpdateRequest(callId, candidates,
                        requestHandler);
            }
        }
    };

    protected IceCandidateSender(String callId) {
        this.callId = callId;
        if (registrationReceiver == null) {
            registrationReceiver = new RegistrationEventReceiver("registration");
            registrationReceiver.subscribe();
        }
    }

    protected final void queueCandidate(JSONObject candidate) {
        pendingCandidates.push(candidate);
        scheduleFlush();
    }

    protected final void scheduleFlush() {
        // Removing the pending post first makes this a debounce: three candidates queued 40 ms
        // apart give one request about 100 ms after the last one.
        handler.removeCallbacks(sendCandidatesTask);
        handler.postDelayed(sendCandidatesTask,
                100);
    }

    protected final void setCallId(String callId) {
        this.callId = callId;
    }
    
    protected final void stopReceiving(){
    	 if (registrationReceiver != null) {
             registrationReceiver.unsubscribe();
         }
    	 registrationReceiver = null;
    }

    private final class RegistrationEventReceiver extends MessageReceiver {

        public RegistrationEventReceiver(String notificationManagerChannelName) {
            super(notificationManagerChannelName);
        }

        @Override
        public void handleNotification(NotificationData notificationData) {
            String eventType = notificationData.getDataString("eventType");
            LogManager.log(Constants.LogLevel.INFO, "ICESender", "Notification Event Type is " + eventType);
            if ("internetConnectionEvent".equals(eventType)) {
                scheduleFlush();
            }
        }

    }
}

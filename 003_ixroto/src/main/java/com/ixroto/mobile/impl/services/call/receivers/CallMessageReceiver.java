/*
 * Turns call-related push notifications into actions on calls held by the call service.
 * handleNotification gets a service from createCallService, stops if no application listener is
 * set, then branches on the notification's "eventType". Most branches find an existing Call by its
 * session data id and then queue an operation on that call's executor, change its state, or finish
 * the executor's pending operation with an answer or an error. A new incoming call is registered
 * with the service before the listener hears of it on the dispatcher. Network and websocket events
 * reach every active call, while registration results go to the first active call.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.IncomingCallNotification;
import com.ixroto.mobile.impl.services.call.models.CallCancelNotification;
import com.ixroto.mobile.impl.services.call.models.CallEndNotification;
import com.ixroto.mobile.impl.services.call.models.CallRingNotification;
import com.ixroto.mobile.impl.services.call.models.CallSessionNotification;
import com.ixroto.mobile.impl.services.call.models.CallUpdateNotification;
import com.ixroto.mobile.impl.services.call.operations.AnswerOperation;
import com.ixroto.mobile.impl.services.call.operations.CallAcceptOperationBase;
import com.ixroto.mobile.impl.services.call.operations.EndCallOperation;
import com.ixroto.mobile.impl.services.call.operations.ExecutorStates;
import com.ixroto.mobile.impl.services.call.operations.ICallPreAcceptOperation;
import com.ixroto.mobile.impl.services.call.operations.IPChangeOperation;
import com.ixroto.mobile.impl.services.call.operations.RemoteOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.SessionProgressOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartRemoteOfferOperation;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Each notification is handled in full by handleNotification; only the listener's incomingCall
 * callback is handed to the thread dispatcher, and all other work is queued on per-call executors
 * or applied directly.
 */
public class CallMessageReceiver extends MessageReceiver{

    private static final String TAG = "CallMessageReceiver";

    /**
     * Taken from the dispatcher singleton when the receiver is built; only the "call" branch uses
     * it.
     */
    private CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();

    /**
     * Listens on a single topic through the parent receiver.
     */
    public CallMessageReceiver(String topicName) {
        super(topicName);
    }

    /**
     * Listens on several topics at once; CallMessageReceiverFactory builds receivers this way,
     * wrapping a single topic in a one-element list.
     */
    public CallMessageReceiver(ArrayList<String> topics) {
        super(topics);
    }

    @Override
    public void handleNotification(NotificationData data) {
        // A service is fetched for every notification through the overridable createCallService,
        // so a subclass decides which service handles the events.
        CallServiceBase service = createCallService();
        final CallApplicationListener callApplicationListener = service.getCallApplicationInterface();
        // Without a listener nothing is processed, including registration, unregister and network
        // events, not just calls.
        if (callApplicationListener == null) {
            LogManager.log(LogLevel.ERROR, TAG, "CallService Listener was not set correctly!!");
            return;
        }
        // Each comparison below puts the constant first, so a missing eventType (null) matches no
        // branch and reaches the unknown-event log instead of throwing.
        String eventType = data.getDataString("eventType");
        LogManager.log(LogLevel.INFO, TAG, "Call Notification Event Type is " + eventType);
        if ("call".equals(eventType)) {
            IncomingCallNotification incomingCallNot = new IncomingCallNotification(data);
            String sessionData = incomingCallNot.getSessionParams().getSessionData();
            // Duplicate delivery guard: if a call with the same session data id is already
            // registered, the notification is dropped, so the listener gets incomingCall once per
            // id.
            if (service.getCall(sessionData) != null) {
                LogManager.log(LogLevel.INFO, TAG, "Ignored iterated incoming call notification with callId : " + sessionData);
                return;
            }
            String remoteSDPStr = incomingCallNot.getSessionParams().getSdp();
            LogManager.log(LogLevel.TRACE, TAG, "Incoming call caller name is " + incomingCallNot.getCallNotificationParams().getCallerName());
            LogManager.log(LogLevel.TRACE, TAG, "Incoming call caller address is " + incomingCallNot.getCallNotificationParams().getCallerDisplayNumber());
            LogManager.log(LogLevel.TRACE, TAG, "Incoming call callee address is " + incomingCallNot.getCallNotificationParams().getCalleeDisplayNumber());
            LogManager.log(LogLevel.TRACE, TAG, "Incoming Call remote sdp is " + remoteSDPStr);
            final IncomingCall incomingCall = new IncomingCall(callApplicationListener,incomingCallNot);
            // Rejection is allowed only when the disposition actions list contains "reject"; any
            // other list, including an empty one, leaves canBeReject false.
            incomingCall.canBeReject = incomingCallNot.getCallDispositionParams().getActions().contains("reject");
            // The call is added before dispatching, so later notifications for the same id
            // (cancel, end, ICE candidates) can find it even if the listener callback has not run
            // yet.
            service.addCall(incomingCall);
            threadDispatcher.dispatchNotification(new Runnable() {
                @Override
                public void run() {
                    callApplicationListener.incomingCall(incomingCall);
                    // The state moves to RINGING only if it is still INITIAL after the listener
                    // returns; a state the listener set during the callback is kept.
                    if(incomingCall.getCallState().getType()==CallState.Type.INITIAL){
                        incomingCall.setCallState(CallState.Type.RINGING);
                    }
                }
            });
            // With trickle ICE, a pre-accept operation holding the remote SDP is queued right
            // away, independent of when the dispatched listener callback runs.
            if(Config.iceOption == ICEOptions.ICE_TRICKLE){
                CallAcceptOperationBase iCallPreAcceptOperation = new ICallPreAcceptOperation(incomingCall, remoteSDPStr);
                incomingCall.getOperationExecutor().addOperationToQueue(iCallPreAcceptOperation);
            }
        } else if ("respondCallUpdate".equals(eventType)) {
            CallUpdateNotification callUpdateNotification = new CallUpdateNotification(data);
            String remoteSDPStr = callUpdateNotification.getSessionParams().getSdp();
            String sessionData = callUpdateNotification.getSessionParams().getSessionData();
            LogManager.log(LogLevel.TRACE, TAG, "Respond call update remote sdp is " + remoteSDPStr);
            Call call = service.getCall(sessionData);
            if (call != null){
                // Caller and callee addresses are read from the raw data's callNotificationParams
                // sub-object, not from the parsed notification, and overwrite the addresses stored
                // on the call.
                String callerAddress = data.getSubDataString("callNotificationParams", "callerDisplayNumber");
                String calleeAddress = data.getSubDataString("callNotificationParams", "calleeDisplayNumber");
                LogManager.log(LogLevel.TRACE, TAG, eventType + " , RespondCalUpdate caller address is: " + callerAddress
                );
                LogManager.log(LogLevel.TRACE, TAG, eventType + " , Incoming call callee address is: " + calleeAddress);
                call.setCallerAddress(callerAddress);
                call.setCalleeAddress(calleeAddress);

                // The executor state decides what this response means: outside
                // WAITING_RESPOND_CALL_UPDATE and SENDING_REST it is taken as the remote answer,
                // the arrival time is recorded under callMetric and an AnswerOperation is queued;
                // in those two states it completes the operation already in flight.
                ExecutorStates executerState = call.getOperationExecutor().getExecuterState();
                if (!(ExecutorStates.WAITING_RESPOND_CALL_UPDATE.equals(executerState))
                        && ! (ExecutorStates.SENDING_REST.equals(executerState)))  {
                    call.additionalInfo("callMetric", "callAnswerReceived", System.currentTimeMillis());

                    AnswerOperation answerOperation = new AnswerOperation(call, remoteSDPStr);
                    call.getOperationExecutor().addOperationToQueue(answerOperation);
                }else{
                    // Only "200" and "0" count as success. Any other code must be numeric, since
                    // Integer.parseInt turns it into the MobileError code along with the reason
                    // text and retryAfter; for example "486" finishes the pending operation with
                    // error 486.
                    if (! (callUpdateNotification.getSessionParams().getStatusCode().equals("200"))
                            && !(callUpdateNotification.getSessionParams().getStatusCode().equals("0"))) {
                        MobileError err = new MobileError(
                                Integer.parseInt(callUpdateNotification.getSessionParams().getStatusCode()),
                                callUpdateNotification.getSessionParams().getReasonText());
                        err.retryAfter = callUpdateNotification.getSessionParams().getRetryAfter();
                        call.getOperationExecutor().finishOperationWithError(err);
                    }else{
                        // On success the remote SDP is handed to the executor for the operation
                        // that is waiting on it.
                        call.getOperationExecutor().setRemoteAnswer(remoteSDPStr);
                    }
                }
            }else{
                LogManager.log(LogLevel.WARNING, TAG, "Call is not found for respond call update ID " + sessionData);
            }
        } else if ("startCallUpdate".equals(eventType)) {
            CallUpdateNotification callUpdateNotification = new CallUpdateNotification(data);
            String remoteSDPStr = callUpdateNotification.getSessionParams().getSdp();
            String sessionData = callUpdateNotification.getSessionParams().getSessionData();
            LogManager.log(LogLevel.TRACE, TAG, "Start call update remote sdp is " + remoteSDPStr);
            Call call = service.getCall(sessionData);

            if (call != null){
                // A null or empty SDP queues SlowStartRemoteOfferOperation, which gets only the
                // call; otherwise RemoteOfferOperation gets the SDP and the notification's event
                // id.
                if (remoteSDPStr == null || remoteSDPStr.length() == 0) {
                    //slow start case
                    SlowStartRemoteOfferOperation remoteOfferOperation = new SlowStartRemoteOfferOperation(call);
                    call.getOperationExecutor().addOperationToQueue(remoteOfferOperation);

                } else {
                    RemoteOfferOperation remoteOfferOperation = new RemoteOfferOperation(call, remoteSDPStr, callUpdateNotification.getEventId());
                    call.getOperationExecutor().addOperationToQueue(remoteOfferOperation);
                }
            }else{
                LogManager.log(LogLevel.WARNING, TAG, "Call is not found for start call update ID " + sessionData);
            }
        } else if ("callCancel".equals(eventType)) {
            CallCancelNotification callCancelNotification = new CallCancelNotification(data);
            String sessionData = callCancelNotification.getSessionParams().getSessionData();
            Call call = service.getCall(sessionData);

            // Cancel acts only on a call still RINGING, so a cancel for a call that was answered
            // or already ended is ignored. The call is disposed directly rather than through its
            // executor queue.
            if (call != null && call.getCallState().getType() == CallState.Type.RINGING) {
                CallState endCallState = new CallState(CallState.Type.ENDED,
                        "Responded from another device", 9904);
                call.dispose(endCallState);
            }
        } else if ("callEnd".equals(eventType)) {
            CallEndNotification callEndNotification = new CallEndNotification(data);
            String sessionData = callEndNotification.getSessionParams().getSessionData();
            // Fallbacks used when the notification carries an empty reason or status code: an
            // empty status keeps 9900, while "487" becomes 487.
            String reason = "Reason not provided";
            int statusCode = 9900;
            
            Call call = service.getCall(sessionData);
            if (call != null) {
                if (!callEndNotification.getSessionParams().getReasonText().equals(""))
                    reason = callEndNotification.getSessionParams().getReasonText();
                if (!callEndNotification.getSessionParams().getStatusCode().equals(""))
                    statusCode = Integer.parseInt(callEndNotification.getSessionParams().getStatusCode());

                CallState state = new CallState(CallState.Type.ENDED, reason, statusCode);
                // Ending goes through the executor queue, so it runs after operations already
                // queued for this call.
                EndCallOperation endCallOperation = new EndCallOperation(call, state, false);
                call.getOperationExecutor().addOperationToQueue(endCallOperation);
            } else {
                LogManager.log(LogLevel.TRACE, TAG, "There is no call associated with this call Id. " +
                        "Call will added to black list, callId: " + sessionData);
                // A callEnd for an unknown id is not dropped: the id goes onto the blacklist of
                // the CallService singleton, which is reached directly rather than through the
                // service obtained at the top of this method.
                CallService.getInstance().addBlacklist(sessionData);
            }
        } else if ("ringing".equals(eventType)) {
            CallRingNotification callRingNotification = new CallRingNotification(data);
            String sessionData = callRingNotification.getSessionParams().getSessionData();

            Call call = service.getCall(sessionData);
            // Ringing is applied only from DIALING or SESSION_PROGRESS, so a ringing event that
            // arrives late cannot move an answered or ended call back to RINGING. The timestamp
            // key "calRinging" is used as spelled.
            if (call != null && (call.getCallState().getType() == CallState.Type.DIALING
                                    || call.getCallState().getType() == CallState.Type.SESSION_PROGRESS)){
                call.additionalInfo("callMetric", "calRinging", System.currentTimeMillis());
                call.setCallState(CallState.Type.RINGING);
            }
        } else if ("sessionComplete".equals(eventType)) {
            CallSessionNotification sessionCompleteNotification = new CallSessionNotification(data);
            String sessionData = sessionCompleteNotification.getSessionParams().getSessionData();

            Call call = service.getCall(sessionData);
            if (call != null) {

                // The pending operation is finished first, with null passed as the error, and only
                // then is the end of the call queued with status 9905.
                call.getOperationExecutor().finishOperationWithError(null);

                CallState state = new CallState(CallState.Type.ENDED, "Session completed", 9905);
                EndCallOperation endCallOperation = new EndCallOperation(call, state, false);
                call.getOperationExecutor().addOperationToQueue(endCallOperation);
            }
        } else if ("sessionFail".equals(eventType)) {
            CallSessionNotification sessionFailNotification = new CallSessionNotification(data);
            String sessionData = sessionFailNotification.getSessionParams().getSessionData();

            Call call = service.getCall(sessionData);
            // A failure for a call already ENDED is ignored; otherwise the pending operation fails
            // with error 4015 and an end with status 9901 is queued behind it.
            if (call != null && call.getCallState().getType()!=CallState.Type.ENDED) {

                MobileError error =
                        new MobileError(4015, "Session failed");
                call.getOperationExecutor().finishOperationWithError(error);

                CallState state = new CallState(CallState.Type.ENDED, "Transfer Session failed", 9901);
                EndCallOperation endCallOperation = new EndCallOperation(call, state, false);
                call.getOperationExecutor().addOperationToQueue(endCallOperation);
            }
        } else if ("sessionProgress".equals(eventType)) {
            CallSessionNotification sessionProgressNotification = new CallSessionNotification(data);
            String sessionData = sessionProgressNotification.getSessionParams().getSessionData();
            String reason = "Reason not provided";
            int statusCode = 9900;

            Call call = service.getCall(sessionData);
            if (call != null && call.getCallState().getType()!=CallState.Type.ENDED) {
                // Same fallbacks as callEnd (reason text and 9900). The resulting SESSION_PROGRESS
                // state becomes the success state of the operation that receives the
                // notification's SDP.
                if (!sessionProgressNotification.getSessionParams().getReasonText().equals(""))
                    reason = sessionProgressNotification.getSessionParams().getReasonText();
                if (!sessionProgressNotification.getSessionParams().getStatusCode().equals(""))
                    statusCode = Integer.parseInt(sessionProgressNotification.getSessionParams().getStatusCode());

                CallState state = new CallState(CallState.Type.SESSION_PROGRESS, reason, statusCode);

                SessionProgressOperation sessionProgressOperation = new SessionProgressOperation(call,sessionProgressNotification.getSessionParams().getSdp());
                sessionProgressOperation.setSuccessState(state);

                call.getOperationExecutor().addOperationToQueue(sessionProgressOperation);

            }
        } else if ("registerFailure".equals(eventType)) {
            // The cast requires the first active call to be an AnonymousCall; the same lookup
            // serves both registerFailure and registerSuccess.
            AnonymousCall tempCall = getActiveAnonymousCall(service);
            tempCall.registrationFailed();
        } else if("registerSuccess".equals(eventType)){
            AnonymousCall tempCall = getActiveAnonymousCall(service);
            tempCall.registrationSucceeded();
        } else if ("unregisterFailure".equals(eventType)) {
            LogManager.log(LogLevel.ERROR, TAG, "Unregister Failed");
            // Unregister results are passed to the service itself rather than to any call.
            service.unregisterFailed();
        } else if ("activeNetworkChanged".equals(eventType)) {

            IPChangeOperation ipChangeOperation;
            // Each active call gets its own IPChangeOperation on its own executor; with no active
            // calls nothing is queued.
            Iterator<Call> iterator = service.getActiveCalls().listIterator();
            while (iterator.hasNext()){
                Call call = iterator.next();
                ipChangeOperation = new IPChangeOperation(call);
                call.getOperationExecutor().addOperationToQueue(ipChangeOperation);
            }

        } else if ("webSocketEventConnected".equals(eventType)) {
            Iterator<Call> iterator = service.getActiveCalls().listIterator();
            while (iterator.hasNext()){
                Call call = iterator.next();
                // After a websocket reconnect ICE is restarted on each active call directly, not
                // through the executor queue as the network-change branch does.
                call.restartICE();

            }

        } else if ("unregisterSuccess".equals(eventType)) {
            LogManager.log(LogLevel.INFO, TAG, "Unregister Succeeded");
            service.unregisterSucceeded();
        } else if ("IceCandidate".equals(eventType)) {
            LogManager.log(LogLevel.INFO, TAG, "ICE Candidate received");
            CallUpdateNotification callUpdateNotification = new CallUpdateNotification(data);
            String sessionData = callUpdateNotification.getSessionParams().getSessionData();
            // Candidates arrive as a list of key/value maps and are passed to the call unchanged;
            // an unknown id is only logged.
            ArrayList<HashMap<String,Object>> iceCandidates = callUpdateNotification.getSessionParams().getIceCandidates();
            Call call = service.getCall(sessionData);
            if (call != null){
                call.addIceCandidate(iceCandidates);
            }else{
                LogManager.log(LogLevel.WARNING, TAG, "Call is not found for ice candidate update ID " + sessionData);
            }
        } else {
            // Missing or unrecognized event types end here and are only logged.
            LogManager.log(LogLevel.ERROR, TAG, "Unknown event type!!");
        }
    }

    /**
     * Method to get CallServiceBase from the CallServiceProvider
     *
     * @return {@link CallServiceBase}
     */
    protected CallServiceBase createCallService() {
        // Overridable, so a subclass can return a different service for handleNotification to use.
        return CallServiceProvider.createCallService();
    }

    /**
     * Returns the first entry of the service's active call list cast to AnonymousCall; the
     * registration branches depend on that entry being an AnonymousCall.
     */
    protected AnonymousCall getActiveAnonymousCall(CallServiceBase callService) {
        return (AnonymousCall) callService.getActiveCalls().firstObject();
    }
}

/*
 * Routes call-service notifications by their eventType to handlers or to inline logic. Each
 * notification first needs the service's call application listener. It is then dropped if its
 * eventId is among the last 10 recorded, and otherwise recorded before dispatch. Call-specific
 * events find the Call whose id matches the session params' sessionData. The end-type events queue
 * an EndCallOperation on that call's executor instead of ending the call directly. Network events
 * fan out over all active calls. createCallService and getActiveAnonymousCall are protected hooks
 * that subclasses can override.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.handler.IncomingCallHandler;
import com.ixroto.mobile.impl.services.call.handler.RespondCallUpdateHandler;
import com.ixroto.mobile.impl.services.call.handler.SessionProgressHandler;
import com.ixroto.mobile.impl.services.call.handler.StartCallUpdateHandler;
import com.ixroto.mobile.impl.services.call.models.CallCancelNotification;
import com.ixroto.mobile.impl.services.call.models.CallEndNotification;
import com.ixroto.mobile.impl.services.call.models.CallRingNotification;
import com.ixroto.mobile.impl.services.call.models.CallSessionNotification;
import com.ixroto.mobile.impl.services.call.models.CallUpdateNotification;
import com.ixroto.mobile.impl.services.call.operations.EndCallOperation;
import com.ixroto.mobile.impl.services.call.operations.IPChangeOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * CallMessageReceiver
 * This class is the device receiver for the call service
 * It receives simple messages from the device receiver list and deals with them separately
 * 
 */
public class CallMessageReceiver extends MessageReceiver {
    
    private static final String TAG = "CallMessageReceiver";
    /**
     * Newest id first, trimmed to at most 10 entries; the list has no synchronization, so it
     * relies on notifications being handled one at a time.
     */
    private List<String> processedNotifications; // The last 10 processed notifications for duplication handling
    private CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();
    
    public CallMessageReceiver(String topicName) {
        super(topicName);
        processedNotifications = new ArrayList<String>();
    }
    
    public CallMessageReceiver(ArrayList<String> topics) {
        super(topics);
        processedNotifications = new ArrayList<String>();
    }
    
    /**
     * Duplication handling
     */
    private boolean isDuplicateNotification(NotificationData data) {
        // A notification without an eventId is never treated as a duplicate, so such events are
        // always handled.
        return data.getDataString("eventId") != null && processedNotifications.contains(data.getDataString("eventId"));
    }
    
    /**
     * Memorize and managing the last 10 processed notifications
     */
    private void addProcessedNotification(NotificationData data) {
        // Ids are inserted at index 0 and index 10 is removed once size exceeds 10. Example: after
        // ten ids, an eleventh makes size 11 and the oldest, now at index 10, is dropped.
        if(data.getDataString("eventId") != null) {
            processedNotifications.add(0, data.getDataString("eventId"));
            if(processedNotifications.size() > 10)
                processedNotifications.remove(10);
        }
    }

    /**
     * This function receives the notification object and transfers it to the correct handler
     */
    @Override
    public void handleNotification(final NotificationData data) { 
        // The service is obtained again for every notification, so overriding createCallService
        // changes which service each event is routed to.
        final CallServiceBase service = createCallService();
        final CallApplicationListener callApplicationListener = service.getCallApplicationInterface();
        
        //Check if the Call Service Application listener is defined
        if(callApplicationListener == null) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "CallService Listener was not set correctly!!");
            // Returning here happens before the event is recorded, so a redelivery of the same
            // eventId after the listener is set will still be processed.
            return;
        }
        
        //Check if the notification was processed before
        if(isDuplicateNotification(data)) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "This notification is processed before, ignoring. eventID : " + data.getDataString("eventId"));
            return;
        }
        
        //Handle the notification and remember it to not handle it twice
        addProcessedNotification(data);
        
        //Get object from data without extensions
        final String eventType = data.getDataString("eventType");
        LogManager.log(Constants.LogLevel.INFO, TAG, "Call Notification Event Type is " + eventType);
        
        //Drill down the event type to call the right handler
        if("call".equals(eventType)) {
            // Incoming calls are the only branch that gets the listener and thread dispatcher; the
            // other handlers receive just the data and service.
            IncomingCallHandler.handleNotification(data, service, callApplicationListener, threadDispatcher);
        } else if("respondCallUpdate".equals(eventType)) { 
            RespondCallUpdateHandler.handleNotification(data, service);
        } else if("startCallUpdate".equals(eventType)) { 
            StartCallUpdateHandler.handleNotification(data, service);
        } else if("callCancel".equals(eventType)){
            CallCancelNotification callCancelNotification = new CallCancelNotification(data);
            String callId = callCancelNotification.getSessionParams().getSessionData();

            Call call = service.getCall(callId); 
            // A cancel only ends a call that is still RINGING; calls already answered or ended are
            // left alone. The state uses code 9904.
            if (call != null && call.getCallState().getType() == CallState.Type.RINGING) {
                CallState endCallState = new CallState(CallState.Type.ENDED, "Responded from another device", 9904);
                call.dispose(endCallState);
            }
        } else if ("callEnd".equals(eventType)) {
        	CallEndNotification callEndNotification = new CallEndNotification(data);
        	
        	String sessionData = callEndNotification.getSessionParams().getSessionData();
        	// These defaults apply only when the call is found and the session params give "" for
        	// the matching field.
        	String reason = "Reason not provided";
        	int statusCode = 9900;
        	
        	Call call = service.getCall(sessionData);
    		if (call != null) {
    			if(!callEndNotification.getSessionParams().getReasonText().equals(""))
    				reason = callEndNotification.getSessionParams().getReasonText();
    			// When the payload has no statusCode key, SessionParams reports "0", so the state
    			// gets 0 rather than 9900. A non-numeric string makes Integer.parseInt throw
    			// NumberFormatException here.
    			if(!callEndNotification.getSessionParams().getStatusCode().equals(""))
    				statusCode = Integer.parseInt(callEndNotification.getSessionParams().getStatusCode());
    			CallState state = new CallState(CallState.Type.ENDED, reason, statusCode);
    			// Built with the three-argument constructor, so no reason is sent. The request
    			// itself only goes out if the state code is 9901.
    			EndCallOperation endCallOperation = new EndCallOperation(call, state, false);
    			call.getOperationExecutor().addOperationToQueue(endCallOperation);
    		} else {
    			LogManager.log(Constants.LogLevel.TRACE, TAG, "There is no call associated with this call Id. Call will added to black list, callId: " + sessionData);
    			// The unmatched id is added to the blacklist through the CallService singleton,
    			// not through the service returned by createCallService.
    			CallService.getInstance().addBlacklist(sessionData);
    		}
        } else if ("ringing".equals(eventType)) {
            CallRingNotification callRingNotification = new CallRingNotification(data);
            String callId = callRingNotification.getSessionParams().getSessionData();
            Call call = service.getCall(callId);
            // Ringing is accepted only from DIALING or SESSION_PROGRESS. The metric timestamp is
            // recorded before the state change.
            if (call != null && (call.getCallState().getType() == CallState.Type.DIALING || call.getCallState().getType() == CallState.Type.SESSION_PROGRESS)) {
                call.additionalInfo("callMetric", "calRinging", System.currentTimeMillis());
                call.setCallState(CallState.Type.RINGING);
            }
        } else if ("sessionComplete".equals(eventType)){
            CallSessionNotification sessionCompleteNotification = new CallSessionNotification(data);
            String sessionData = sessionCompleteNotification.getSessionParams().getSessionData();
            Call call = service.getCall(sessionData);
            if (call != null) {
                // The executor's current operation is closed with no error before the end
                // operation is queued with code 9905.
                call.getOperationExecutor().finishOperationWithError(null);
                
                CallState state = new CallState(CallState.Type.ENDED, "Session completed", 9905);
                EndCallOperation endCallOperation = new EndCallOperation(call, state, false);
                call.getOperationExecutor().addOperationToQueue(endCallOperation);
            } 
        } else if("sessionFail".equals(eventType)){
            
            CallSessionNotification sessionFailNotification = new CallSessionNotification(data);
            String sessionData = sessionFailNotification.getSessionParams().getSessionData();
            Call call = service.getCall(sessionData);
            // Calls already ENDED are skipped. Otherwise the running operation fails with error
            // 4015, and the end state uses code 9901, which makes EndCallOperation send the end
            // request when the call has an id.
            if(call != null && call.getCallState().getType() != CallState.Type.ENDED) {
                MobileError error = new MobileError(4015, "Session failed");
                call.getOperationExecutor().finishOperationWithError(error);
                
                CallState state = new CallState(CallState.Type.ENDED, "Transfer Session failed", 9901);
                EndCallOperation endCallOperation = new EndCallOperation(call, state, false);
                call.getOperationExecutor().addOperationToQueue(endCallOperation);
            }
        } else if ("sessionProgress".equals(eventType)){
            SessionProgressHandler.handleNotification(data, service);
        } else if("registerFailure".equals(eventType)) {
            // The first active call is cast to AnonymousCall, so a non-anonymous first call throws
            // ClassCastException here.
            AnonymousCall tempCall = getActiveAnonymousCall(service); 
            tempCall.registrationFailed();
        } else if("registerSuccess".equals(eventType)) {
            AnonymousCall tempCall = getActiveAnonymousCall(service); 
            tempCall.registrationSucceeded();
        } else if ("unregisterFailure".equals(eventType)){
        	LogManager.log(Constants.LogLevel.ERROR, TAG, "Unregister Failed");
        	service.unregisterFailed();
        } else if("activeNetworkChanged".equals(eventType)) {
            // Each active call gets its own IPChangeOperation, queued on that call's executor
            // rather than run directly.
            Iterator li = service.getActiveCalls().listIterator();
            while (li.hasNext()) {
                final Call call = (Call) li.next();
                IPChangeOperation ipChangeOperation = new IPChangeOperation(call);
                call.getOperationExecutor().addOperationToQueue(ipChangeOperation);
            }
        } else if("webSocketEventConnected".equals(eventType)) {
            Iterator li = service.getActiveCalls().listIterator();
            while (li.hasNext()) {
                final Call call = (Call) li.next();
                // Unlike the network-change branch, ICE is restarted directly on each active call
                // without going through the operation queue.
                call.restartICE();
            }
        } else if ("unregisterSuccess".equals(eventType)){
        	LogManager.log(Constants.LogLevel.INFO, TAG, "Unregister Succeeded");
            service.unregisterSucceeded();
        } else if("IceCandidate".equals(eventType)) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "ICE Candidate received");
			CallUpdateNotification callUpdateNotification = new CallUpdateNotification(data);
			String sessionData = callUpdateNotification.getSessionParams().getSessionData();			
            // This is null when the notification has no iceCandidates key and is passed to the
            // call unchanged.
            ArrayList<HashMap<String, Object>> iceCandidates = callUpdateNotification.getSessionParams().getIceCandidates();
			Call call = service.getCall(sessionData);
			
			if (call != null) {
                call.addIceCandidate(iceCandidates);                
            } else {
                LogManager.log(Constants.LogLevel.WARNING, TAG, "Call is not found for ice candidate update ID " + sessionData);
            }
        }else {
            // Unknown event types have already been recorded as processed, so a repeat with the
            // same eventId is dropped as a duplicate.
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Unknown event type!!");
        }
    }
    
    protected CallServiceBase createCallService() {
        return CallServiceProvider.createCallService();
    }

    protected AnonymousCall getActiveAnonymousCall(CallServiceBase callService) {
        // Relies on the first active call being the anonymous one that the register events refer
        // to.
        return (AnonymousCall) callService.getActiveCalls().firstObject();
    }

 }

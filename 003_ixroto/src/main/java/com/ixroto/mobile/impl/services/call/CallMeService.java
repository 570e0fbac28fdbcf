/*
 * Creates anonymous outgoing calls and manages the registration that carries them, as a single
 * lazily created service. Each createOutgoingCall variant checks its arguments and writes the
 * global Config login settings. It then builds an AnonymousCall on the dispatcher's task thread,
 * stores it through addCall and in activeCall, and posts callCreated back to the caller's Looper.
 * Registration and unregistration are published as JSON notification messages through
 * NotificationEngine. The listener from createCallListener relays call events to the application
 * listener and starts unregistration when a call ends or fails to end. The unregister results are
 * then reported against activeCall.
 */
package com.ixroto.mobile.impl.services.call;

import android.content.Context;
import android.os.Looper;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.NotificationEngine;
import com.ixroto.mobile.TopicMapper;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is core class for making AnonymousOutgoing Call
 */
public class CallMeService extends CallServiceBase {

    /** CallMeService instance */
    private static CallMeService instance;

    /**
     * Constant string for this class name
     */
    private static final String TAG = "CallMeService";

    /**
     * variable for holding active call session
     */
    private AnonymousCall activeCall;

    /**
     * variable for holding call listener interface
     */
    private CallApplicationListener callListener;

    /** indicating that the we are started anonymous call and we are waiting Notification service to start */
    private boolean awaitingNotificationService = false;

    /**
     * constructor
     */
    private CallMeService(){

    }

    /**
     * used to get the CallMe Service instance
     *
     * @return instance of CallMe Service
     */
    public static CallMeService getInstance() {
        // The first call builds the service, which also runs the base constructor that subscribes
        // the message receivers. Later calls return that same object until reset or setInstance
        // replaces it.
        if (instance == null) {
            instance = new CallMeService();
            LogManager.log(Constants.LogLevel.INFO, TAG, "Call Service initialized");
        }
        return instance;
    }

    /**
     * Replaces the shared instance with the given one; passing null has the same effect as reset.
     */
    public static void setInstance(CallMeService instance) {
            CallMeService.instance = instance;
    }

    /**
     * used to reset the CallMe service instance
     */
    public static void reset(){
        // Drops the shared instance so the next getInstance builds a fresh service, with a new
        // active call list and new receiver subscriptions.
        instance = null;
    }

    /**
     * get the active call
     *
     * @return AnonymousCall session
     */
    protected AnonymousCall getActiveCall() {
        // Holds the last call made by either createOutgoingCall variant, or null before any call.
        // Nothing in this class clears it, so after a call ends it still names that call.
        LogManager.log(Constants.LogLevel.INFO, TAG, "Active Call returned for anonymous Call");
        return activeCall;
    }

    /**
     * Sends the registration message at once, without waiting for the notification service bind
     * event.
     */
    protected void startRegistrationProcess() {
        sendRegistrationBroadcast();
    }

    @Override
    public void notificationAndroidServiceBinded() {
        // Acts only while a registration is pending. Clearing the flag before sending means a
        // repeated bind event does not publish a second registration.
        if (awaitingNotificationService) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "NotificationServiceBinder is started..");
            awaitingNotificationService = false;
            sendRegistrationBroadcast();
        }
    }

    /**
     * On the task thread, publishes {"notificationMessage":{"eventType":"registerAnonym"}} on the
     * topic that TopicMapper assigns to "registerAnonym". A JSONException is only printed, so the
     * caller gets no failure report.
     */
    protected void sendRegistrationBroadcast() {

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonMessage = new JSONObject();
                JSONObject jsonEvent = new JSONObject();
                try {
                    String type = "registerAnonym";
                    jsonEvent.put("eventType", type);
                    jsonMessage.put("notificationMessage", jsonEvent);

                    NotificationEngine.getInstance().publishMessage(
                            TopicMapper.getInstance().getTopicNameForEventType(type),
                            new NotificationData(jsonMessage));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void createOutgoingCall(String terminatorAddress , CallApplicationListener callApplication , OutgoingCallCreateInterface callInterface) {
        createOutgoingCall(terminatorAddress, "anonymous@invalid.net" /*call from unknow address..*/, terminatorAddress, callApplication, callInterface);
    }

    /**
     * create an outgoing anonymous call
     *
     * @param callerName account of the calling party
     * @param originator originator address
     * @param terminatorAddress the terminator address
     * @param callApplication callback interface for receiving call status
     * @param callInterface handler for receiving the call
     */
    public void createOutgoingCall( String callerName, String originator , String terminatorAddress , CallApplicationListener callApplication , OutgoingCallCreateInterface callInterface) {

        // With no creation callback there is nowhere to report anything, so the request is dropped
        // silently.
        if(callInterface == null){
            return;
        }
        // Both global settings are written before the null check below, so they change even when
        // creation then fails. The anonymous login type makes CallService.getServiceTypeName
        // return "/callMe" instead of "/callControl".
        Config.tokenRealm=null;//send null in case of userName/password login
        Config.loginType = Constants.LoginType.REGULAR_ANONYMOUS;
        // callApplication is only checked here and never stored. Call events reach the listener
        // registered through setCallApplication instead.
        if (callerName == null || originator == null || terminatorAddress == null || callApplication == null) {
            callInterface.callCreationFailed(new MobileError(4011,"Orginator, terminator and callApplicationListener parameters can not be null"));
            return;
        }
        // Captures the calling thread's Looper so that callCreated runs back on the thread that
        // asked for the call, not on the task thread.
        final Looper currentLooper = Looper.myLooper();
        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run(){
                // Every new call gets a fresh relay listener, which replaces the one kept for the
                // previous call.
                callListener = createCallListener();
                // Clears the global ICE credentials before the call object is built.
                Config.defaultICEPassword = "";
                Config.defaultICEUsername = "";
                // This variant passes callerName to the call constructor. The token variant passes
                // it through Config.userName instead.
                final AnonymousCall anonymousCall = new AnonymousCall(callerName, originator, terminatorAddress, callListener);
                anonymousCall.setCallerAddress(originator);
                anonymousCall.setCalleeAddress(terminatorAddress);
                anonymousCall.setVoiceEnabled(true);
                // addCall refuses only duplicates, and this new object cannot already be in the
                // list, so it is always added.
                addCall(anonymousCall);
                // Setting activeCall here makes the later unregisterSucceeded and unregisterFailed
                // reports refer to this call.
                activeCall = anonymousCall;
                // The call is fully set up and listed before the application sees it through
                // callCreated.
                threadDispatcher.dispatchToThisLooper(currentLooper, new Runnable(){

                    @Override
                    public void run() {
                        callInterface.callCreated(anonymousCall);
                    }
                });
            }
        });
    }

    /**
     * create an outgoing anonymous call using tokens
     *
     * @param callerName account token
     * @param originator originator address
     * @param terminatorAddress the terminator address
     * @param tokenRealm spidr realm information for outgoing anonymous call
     * @param callApplication callback interface for receiving call status
     * @param callInterface handler for receiving the call.
     */
    public void createOutgoingCall(String callerName, String originator , String terminatorAddress, String tokenRealm, CallApplicationListener callApplication , OutgoingCallCreateInterface callInterface) {

        // As in the regular variant, a missing creation callback makes the request a silent no-op.
        if(callInterface == null){
            return;
        }
        // Unlike the regular variant, this variant validates the arguments before touching Config.
        // A rejected request therefore leaves the login settings as they were.
        if (callerName == null || originator == null || terminatorAddress == null || callApplication == null) {
            callInterface.callCreationFailed(new MobileError(4011,"Originator, terminator and callApplicationListener parameters can not be null"));
            return;
        }
        // Stores the realm, marks the login as token-based anonymous and keeps the account token
        // in Config.userName. The token reaches the call only through these globals.
        Config.tokenRealm = tokenRealm;
        Config.loginType = Constants.LoginType.TOKEN_BASED_ANONYMOUS;
        Config.userName = callerName;
        final Looper currentLooper = Looper.myLooper();
        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run(){

                callListener = createCallListener();
                Config.defaultICEPassword = "";
                Config.defaultICEUsername = "";
                // Uses the constructor without a caller name, because the token already sits in
                // Config.userName.
                final AnonymousCall anonymousCall = new AnonymousCall(originator, terminatorAddress, callListener);
                anonymousCall.setCallerAddress(originator);
                anonymousCall.setCalleeAddress(terminatorAddress);
                anonymousCall.setVoiceEnabled(true);
                addCall(anonymousCall);
                activeCall = anonymousCall;
                threadDispatcher.dispatchToThisLooper(currentLooper, new Runnable(){

                    @Override
                    public void run() {
                        callInterface.callCreated(anonymousCall);
                    }
                });
            }
        });
    }

    /**
     * Mirror of sendRegistrationBroadcast that publishes the "unregisterAnonym" event on its
     * mapped topic. A JSON error is printed and no unregister result follows.
     */
    public void startUnregistrationProcess() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonMessage = new JSONObject();
                JSONObject jsonEvent = new JSONObject();
                try {
                    String type = "unregisterAnonym";
                    jsonEvent.put("eventType", type);

                    jsonMessage.put("notificationMessage", jsonEvent);

                    NotificationEngine.getInstance().publishMessage(
                            TopicMapper.getInstance().getTopicNameForEventType(type),
                            new NotificationData(jsonMessage));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * For an anonymous call, a completed unregistration is what counts as a finished end-call. It
     * is reported as endCallSucceeded for the stored activeCall.
     */
    @Override
    public void unregisterSucceeded() {
        threadDispatcher.dispatchCallback(new  Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().endCallSucceeded(getActiveCall());
            }
        });
    }

    @Override
    public void unregisterFailed() {
        // The error is built once on the current thread with code 4004, and the callback runs
        // later through the dispatcher.
        final MobileException mobEx = new MobileException(4004, "Unable to end call");
        threadDispatcher.dispatchCallback(new  Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().endCallFailed(getActiveCall(), new MobileError(mobEx));
            }
        });
    }

    /**
     * method to get the context
     *
     * @return context
     */
    public Context getContext() {
        // Returns the application context kept globally in Globals, not one held by this service.
        return Globals.applicationContext;
    }

    /**
     * Events with a success or failure result are re-posted with dispatchCallback. Progress,
     * status, media and info changes use dispatchNotification. Each posted task reads
     * getCallApplicationInterface() only when it runs.
     */
    public CallApplicationListener createCallListener() {
        return new CallApplicationListener() {
            @Override
            public void videoStopSucceed(final CallInterface callInterface) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().videoStopSucceed(callInterface);
                    }
                });
            }

            @Override
            public void videoStopFailed(final CallInterface callInterface, final MobileError mobileError) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().videoStopFailed(callInterface, mobileError);
                    }
                });
            }

            @Override
            public void videoStartSucceed(final CallInterface callInterface) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().videoStartSucceed(callInterface);
                    }
                });
            }

            @Override
            public void videoStartFailed(final CallInterface callInterface, final MobileError mobileError) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().videoStartFailed(callInterface, mobileError);
                    }
                });
            }

            @Override
            public void unMuteCallSucceed(final CallInterface callInterface) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().unMuteCallSucceed(callInterface);
                    }
                });
            }

            @Override
            public void unMuteCallFailed(final CallInterface callInterface, final MobileError mobileError) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().unMuteCallFailed(callInterface, mobileError);
                    }
                });
            }

            @Override
            public void holdCallSucceed(final CallInterface callInterface) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().holdCallSucceed(callInterface);
                    }
                });
            }

            @Override
            public void holdCallFailed(final CallInterface callInterface, final MobileError mobileError) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().holdCallFailed(callInterface, mobileError);
                    }
                });
            }

            @Override
            public void unHoldCallSucceed(final CallInterface callInterface) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().unHoldCallSucceed(callInterface);
                    }
                });
            }

            @Override
            public void unHoldCallFailed(final CallInterface callInterface, final MobileError mobileError) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().unHoldCallFailed(callInterface, mobileError);
                    }
                });
            }

            // Transfer, reject, join, incoming, ignore, ringing, accept, error and end-success
            // events have empty handlers, so the application never hears of them through this
            // relay.
            @Override
            public void transferCallSucceed(CallInterface callInterface) {

            }

            @Override
            public void transferCallFailed(CallInterface callInterface, MobileError mobileError) {

            }

            @Override
            public void rejectCallSuccedded(IncomingCallInterface incomingCallInterface) {

            }

            @Override
            public void rejectCallFailed(IncomingCallInterface incomingCallInterface, MobileError mobileError) {

            }

            // Progress changes go through the notification path, not the callback path used for
            // operation results.
            @Override
            public void notifyCallProgressChange(final CallInterface callInterface) {

                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().notifyCallProgressChange(callInterface);
                    }
                });
            }

            @Override
            public void muteCallSucceed(final CallInterface callInterface) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().muteCallSucceed(callInterface);
                    }
                });
            }

            @Override
            public void muteCallFailed(final CallInterface callInterface, final MobileError mobileError) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().muteCallFailed(callInterface, mobileError);
                    }
                });
            }

            @Override
            public void joinSucceeded(CallInterface callInterface) {

            }

            @Override
            public void joinFailed(CallInterface callInterface, MobileError mobileError) {

            }

            @Override
            public void incomingCall(IncomingCallInterface incomingCallInterface) {

            }

            @Override
            public void ignoreSucceed(IncomingCallInterface incomingCallInterface) {

            }

            @Override
            public void ignoreFailed(IncomingCallInterface incomingCallInterface, MobileError mobileError) {

            }

            @Override
            public void sendCustomParametersSuccess(final CallInterface callInterface) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().sendCustomParametersSuccess(callInterface);
                    }
                });
            }

            @Override
            public void sendCustomParametersFail(final CallInterface callInterface, final MobileError mobileError) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().sendCustomParametersFail(callInterface, mobileError);
                    }
                });
            }

            @Override
            public void establishCallSucceeded(final OutgoingCallInterface outgoingCallInterface) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().establishCallSucceeded(outgoingCallInterface);
                    }
                });
            }

            @Override
            public void establishCallFailed(final OutgoingCallInterface outgoingCallInterface, final MobileError mobileError) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().establishCallFailed(outgoingCallInterface, mobileError);
                    }
                });
            }

            @Override
            public void errorReceived(MobileError mobileError) {

            }

            @Override
            public void errorReceived(CallInterface callInterface, MobileError mobileError) {

            }

            // End success is dropped here. The application gets endCallSucceeded from
            // unregisterSucceeded once the unregistration completes.
            @Override
            public void endCallSucceeded(CallInterface callInterface) {

            }

            // A failed end is reported first, and then the registration is torn down anyway.
            @Override
            public void endCallFailed(final CallInterface callInterface, final MobileError mobileError) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().endCallFailed(callInterface, mobileError);
                    }
                });

                // Unregistration still runs, so the later unregister result also produces an
                // endCallSucceeded or endCallFailed for activeCall.
                startUnregistrationProcess();

            }

            @Override
            public void ringingFeedbackSucceeded(IncomingCallInterface incomingCallInterface) {

            }

            @Override
            public void ringingFeedbackFailed(IncomingCallInterface incomingCallInterface, MobileError mobileError) {

            }

            // The ENDED check reads the call's own current state, not the callState argument
            // passed with the event.
            @Override
            public void callStatusChanged(final CallInterface callInterface, final CallState callState) {
                // an ended anonymous call also ends its registration
                if (callInterface.getCallState().getType() == CallState.Type.ENDED) {
                    // Queues the unregistration before the status change is queued for the
                    // application.
                    startUnregistrationProcess();
                }

                // Every status change is forwarded, ENDED included, after any unregistration has
                // been queued.
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().callStatusChanged(callInterface, callState);
                    }
                });
            }

            @Override
            public void acceptCallSucceed(IncomingCallInterface incomingCallInterface) {

            }

            @Override
            public void acceptCallFailed(IncomingCallInterface incomingCallInterface, MobileError mobileError) {

            }

            // Media attribute changes are passed through unchanged on the notification path.
            @Override
            public void mediaAttributesChanged(final CallInterface callInterface, final MediaAttributes mediaAttributes) {

                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().mediaAttributesChanged(callInterface, mediaAttributes);
                    }
                });

            }

            // The additional-info map is forwarded as the same object, not a copy.
            @Override
            public void callAdditionalInfoChanged(final CallInterface callInterface, final Map<String,String> additionalInfo){
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().callAdditionalInfoChanged(callInterface, additionalInfo);
                    }
                });
            }
        };
    }
}

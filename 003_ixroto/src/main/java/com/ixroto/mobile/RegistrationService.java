/*
 * Manages the client's subscription to the notification server and the state the application sees.
 * Register, unregister and renew calls are dispatched to the ThreadManager worker and send
 * requests through the request adapter. A successful register stores the channel and subscription
 * ids in Config, subscribes a message receiver and starts the NotificationEngine. Results go back
 * on the app thread: state changes go to the RegistrationApplicationListener, and per-call results
 * go to an OnCompletionListener. A successful register reports success only once the notification
 * state later becomes CONNECTED. checkRegistrationTime and processGoneNotification keep the
 * subscription alive, either by renewing it or by registering again with the stored parameters.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.adapter.RequestAdapterFactory;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.Constants.LoginType;
import com.ixroto.mobile.api.utilities.Constants.SubscribeServices;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Helpers;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationService{
    
    private static final String TAG = "RegistrationService";
    
    
    /**
     * Tracks registration progress on the worker, including the in-flight REGISTERING step that
     * the public RegistrationStates does not show. Register calls are refused unless this is
     * INTERNAL_UNREGISTERED.
     */
    private enum InternalStates{
        INTERNAL_REGISTERING,
        INTERNAL_REGISTERED,
        INTERNAL_UNREGISTERED,
    }
    
    /**
     * NotificationEngine object
     */
    private NotificationEngine notificationEngine;
    
    /**
     * Created by subscribeReceivers only when null and dropped by unsubscribeReceivers, so at most
     * one is subscribed at a time.
     */
    private RegistrationMessageReceiver registrationMessageReceiver = null;
    
    /**
     * Registration state
     */
    private RegistrationStates registrationState;
    
    /**
     * Changed only through setNotificationState, which notifies the application listener on each
     * real change.
     */
    private NotificationStates notificationState;

    
    private RegistrationApplicationListener registrationApplicationListener;
    
    /**
     * Holds the listener of the last successful registerToServer until setNotificationState
     * reaches CONNECTED. triggerWithError clears it whenever any result is reported.
     */
    private OnCompletionListener registrationCompletionListener;
    
    /**
     * state
     */
    private InternalStates internalState;

    /**
     * Wall-clock time of the last successful register or renewal; checkRegistrationTime measures
     * elapsed time from here.
     */
    private long registrationTimeInMilliSeconds;

    /**
     * Subscription lifetime, taken from the server's "expires" field or from the caller in the
     * id-based overload. checkRegistrationTime compares it as seconds.
     */
    private int expirationTime;
    
    /**
     * Services and expiry of the last register attempt that passed validation, reused by
     * renewRegistration and processGoneNotification. It is null until such an attempt.
     */
    private SubscriptionParameters parameters;
    
    private Timer registrationTimeoutTimer;
    
    /**
     * Starts disconnected and unregistered. For the two anonymous login types it also subscribes
     * an AnonymousRegMessageReceiver at once, so Config.loginType must already be set.
     */
    RegistrationService(){
        notificationEngine = NotificationEngine.getInstance();
        notificationState = NotificationStates.DISCONNECTED;
        internalState = InternalStates.INTERNAL_UNREGISTERED;
        registrationState = RegistrationStates.UNREGISTERED;
        
        if (Config.loginType == LoginType.REGULAR_ANONYMOUS|| Config.loginType == LoginType.TOKEN_BASED_ANONYMOUS){
            new AnonymousRegMessageReceiver(this).subscribe();
        }
    
    }
    
    public int getExpirationTime() {
        return expirationTime;
    }
    
    /**
     * This API provides registration to the notification sever, which will provide asynchronous event which client binds to.
     * 
     * @param serviceTypes - Service types handled by the application - @link Constants.SubscribeServices
     * @param expirationTime - Time stipulated for subscription to remain active on the notification server.
     * @param listener -  used to return call backs.
     * 
     * @return Nothing.Error using MobileError.
     * 
     */
    public void registerToServer(final SubscribeServices[] serviceTypes, final int expirationTime,  final OnCompletionListener listener) {
        
        // The body runs later on the ThreadManager worker, so this method returns before any check
        // is made and every result arrives through the listener.
        ThreadManager.getInstance().dispatch(new Runnable(){
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, TAG, "Registering to server");
                
                // The check runs on the worker, so a call queued behind a registration in progress
                // or completed fails with code 4016.
                if(internalState != InternalStates.INTERNAL_UNREGISTERED){
                    final String errorDescription = String.format("Service is already %s.", internalState == InternalStates.INTERNAL_REGISTERING ? "registering" : "registered");
                    LogManager.log(LogLevel.ERROR, TAG, errorDescription);
                    final MobileError error = new MobileError(4016, errorDescription);
                    triggerWithError(error, listener);
                    return;
                }
                
                if(serviceTypes == null || serviceTypes.length == 0){
                    final String errorDescription="Service Types array is empty or nil";
                    LogManager.log(LogLevel.ERROR, TAG, errorDescription);
                    final MobileError error = new MobileError(4011, errorDescription);
                    triggerWithError(error, listener);
                    return;
                }
                
                // Marking REGISTERING before the request blocks duplicate registration until the
                // response arrives. onFail sets the state back so a later call may try again.
                internalState = InternalStates.INTERNAL_REGISTERING;
                parameters = new SubscriptionParameters();
                parameters.setExpireTime(expirationTime);
                parameters.setServices(serviceTypes);
        
                // A parse failure in onFinish is routed into onFail, so the state is reset and the
                // listener is told of code 4010.
                RequestAdapterFactory.createRequestAdapter().sendSubscriptionRequest( parameters , new RestResponseHandler("subscribeResponse", "RegistrationResponseHandler"){
            
                    // Calls the listener directly on the app thread rather than through
                    // triggerWithError, so registrationCompletionListener is left as it was.
                    public void onFail(MobileError error){
                        internalState = InternalStates.INTERNAL_UNREGISTERED;
                        if (listener != null){
                            ThreadManager.getInstance().dispatchToApp(new Runnable(){
                                public void run(){
                                    listener.onFail(error);
                                }
                            });
                        }
                    }
            
                    public void onFinish(RestResponse response){
            
                        try{
                            // Needs subscribeResponse holding subscription and subscriptionParams,
                            // with notificationChannel and expires inside; any missing key throws
                            // JSONException.
                            JSONObject subscriptionResponse	= new JSONObject(response.getResponseBody()).getJSONObject("subscribeResponse");
                            JSONObject subscriptionParams 	= subscriptionResponse.getJSONObject("subscriptionParams");
                            // Keeps only the text after the last '/': "x/y/abc" becomes "abc". A
                            // value with no '/' is kept whole, since lastIndexOf returns -1 and
                            // the substring starts at 0.
                            Config.notificationChannelID	= subscriptionParams.getString("notificationChannel").substring(subscriptionParams.getString("notificationChannel").lastIndexOf('/') +1);
                            Config.subscriptionID			= subscriptionResponse.getString("subscription").substring(subscriptionResponse.getString("subscription").lastIndexOf('/') +1);
                            RegistrationService.this.expirationTime = subscriptionParams.getInt("expires");
                            
                            // Cleared first so that credentials from an earlier subscription don't
                            // survive when this response has no turnCredentials, or lacks either
                            // field.
                            Config.defaultICEPassword = "";
                            Config.defaultICEUsername = "";
                            
                            if (subscriptionParams.has("turnCredentials")){
                                    JSONObject turnCredentialsObject = subscriptionParams.getJSONObject("turnCredentials");
                                    if (turnCredentialsObject.has("username") && turnCredentialsObject.has("password")){
                                    Config.defaultICEUsername	= turnCredentialsObject.getString("username");
                                    Config.defaultICEPassword	= turnCredentialsObject.getString("password");
                                }
                                else{
                                    LogManager.log(LogLevel.INFO, TAG, "SPiDR does not provide username and password for TURN server");
                                }
                            }
                    
                            // The listener is not called here. It is stored and fired by
                            // setNotificationState once the notification state becomes CONNECTED.
                            internalState = InternalStates.INTERNAL_REGISTERED;
                            setRegistrationState(RegistrationStates.REGISTERED);
                            registrationTimeInMilliSeconds = System.currentTimeMillis();
                            registrationCompletionListener = listener;
                            subscribeReceivers();
                            notificationEngine.start();
                    
                        }catch(JSONException e){
                            e.printStackTrace();
                            LogManager.log(LogLevel.ERROR, TAG, "Subscribe response could not be parsed");
                            onFail(new MobileError(4010, "Subscribe response could not be parsed"));
                        }
                    }
                });
            }
    
        });
    }
    
    
    /**
     * Restores a registration from a subscription id and notification channel id the caller
     * already holds, with no subscribe request. After the same checks as the other overload it
     * writes the ids into Config and moves straight to REGISTERED. The listener again waits for
     * CONNECTED.
     */
    public void registerToServer(final SubscribeServices[] serviceTypes, final int expirationTime, final String subscriptionId, final String notificationChannelId, final OnCompletionListener listener) {
        
        ThreadManager.getInstance().dispatch(new Runnable(){
            
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, TAG, "Registering to server");
                
                if(internalState != InternalStates.INTERNAL_UNREGISTERED){
                    String errorDescription=String.format("Service is already %s.", internalState == InternalStates.INTERNAL_REGISTERING ? "registering" : "registered");
                    LogManager.log(LogLevel.ERROR, TAG, errorDescription);
                    MobileError error = new MobileError(4016, errorDescription);
                    triggerWithError(error, listener);
                    return;
                }
                
                
                if(serviceTypes == null || serviceTypes.length == 0){
                    String errorDescription="Service Types array is empty or nil";
                    LogManager.log(LogLevel.ERROR, TAG, errorDescription);
                    MobileError error = new MobileError(4011, errorDescription);
                    triggerWithError(error, listener);
                    return;
                }
                
                // Both ids must be non-null; a null id fails with the same code 4011 used for an
                // empty service list.
                if(subscriptionId == null || notificationChannelId == null){
                    String errorDescription="Subscription id or notification channel id can not be null";
                    LogManager.log(LogLevel.ERROR, TAG, errorDescription);
                    MobileError error = new MobileError(4011, errorDescription);
                    triggerWithError(error, listener);
                    return;
                }
                
                internalState = InternalStates.INTERNAL_REGISTERING;
                
                parameters = new SubscriptionParameters();
                parameters.setExpireTime(expirationTime);
                parameters.setServices(serviceTypes);
                
                Config.notificationChannelID = notificationChannelId;
                Config.subscriptionID = subscriptionId;
            
                // The caller's value is stored as is, since no server response supplies "expires"
                // here.
                RegistrationService.this.expirationTime = expirationTime;
                
                internalState = InternalStates.INTERNAL_REGISTERED;
                setRegistrationState(RegistrationStates.REGISTERED);
                registrationTimeInMilliSeconds = System.currentTimeMillis();
                registrationCompletionListener = listener;
                subscribeReceivers();
                notificationEngine.start();
                
            }
            
        });
    }
    
    /**
     * This API provides service to de-register from the notification channel. Once de-register done no notification will
     * received in the application.
     * 
     * @param listener - notified with onSuccess when de-registration succeeds, or with onFail and the reason of the failure.
     */
    
    
    public void unregisterFromServer(final OnCompletionListener listener) {
        
        ThreadManager.getInstance().dispatch(new Runnable(){
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Unregistering from server");
                
                // Local state is reset and the engine stopped before the request is sent, so the
                // client is unregistered locally whatever the server answers.
                internalState = InternalStates.INTERNAL_UNREGISTERED;
                setNotificationState(NotificationStates.DISCONNECTED);
                setRegistrationState(RegistrationStates.UNREGISTERED);
                notificationEngine.stop();
                RequestAdapterFactory.createRequestAdapter().sendUnSubscriptionRequest(new RestResponseHandler("subscribeResponse", "RegistrationResponseHandler"){
                    
                    // The listener gets the error, and receivers are still unsubscribed because
                    // local state was already reset.
                    public void onFail(MobileError error){
                        triggerWithError(error, listener);
                        
                        unsubscribeReceivers();
                        
                    }
                    
                    public void onFinish(RestResponse response){
                        // If a registerToServer ran between sending the request and this response,
                        // the state is no longer UNREGISTERED. The listener then gets code 4016,
                        // and receivers stay subscribed for the new registration.
                        if (internalState != InternalStates.INTERNAL_UNREGISTERED){
                            String errorDescription="Unregistration is interrupted.";
                            LogManager.log(LogLevel.ERROR, TAG, errorDescription);
                            MobileError unregError = new MobileError(4016, errorDescription);
                            triggerWithError(unregError, listener);
                        }else{
                            triggerWithError(null, listener);
                            unsubscribeReceivers();
                        }
                    }
                    
                });
                
                // Logged as soon as the request is sent, before any response.
                LogManager.log(LogLevel.INFO, TAG, "Client unregistered.");
            }
        });
    }
    
    
    
    /**
     * This API provides to get current state of the registration.
     * 
     * @return RegistrationStates - The provided enum value represent registration state of the client against SPiDR. 
     */
    public  RegistrationStates getRegistrationState() {
        return registrationState;
    }
    
    
    /**
     * This API provides to get current state of the notification.
     * 
     * @return NotificationStates - The provided enum value represent notification state of the client against SPiDR. 
     */
    public NotificationStates getNotificationState() {
        return notificationState;
    }
    
    
    /** Set registration state listener
     * 
     * @param listener object used to return several callbacks triggered by registration state 
     */
    public void setRegistrationApplicationListener(RegistrationApplicationListener listener){
        registrationApplicationListener = listener;
    }
    
    /**
     * Set registration state
     * 
     * @param state 
     */
    private void setRegistrationState(final RegistrationStates state) {
        // Same-state calls return early, so the listener hears only real changes. The callback
        // reads the listener field when it runs on the app thread.
        if (registrationState == state)
            return;
        registrationState = state;
        ThreadManager.getInstance().dispatchToApp(new Runnable(){
            @Override
            public void run() {
                if (registrationApplicationListener != null)
                    registrationApplicationListener.registrationStateChanged(state);
            }
        });
    }
    
    
    /**
     * Sends a resubscribe request with the stored parameters, so a registerToServer must have set
     * them first. On success only the registration time is refreshed.
     */
    void renewRegistration(){
        LogManager.log(LogLevel.INFO, TAG, "Renewing registration");
    
        ThreadManager.getInstance().dispatch(new Runnable(){
            @Override
            public void run() {
                // Send renew subscription request to SPiDR
                RequestAdapterFactory.createRequestAdapter().sendReSubscriptionRequest(parameters, new RestResponseHandler("subscribeResponse", "RenewRegistrationResponseHandler"){
            
                    public void onFail(MobileError error){
                        LogManager.log(LogLevel.ERROR, TAG, "Renew Registration Request, error:" + error.getErrorMessage());
                        internalErrorReceivedFromRequest(Helpers.addComponentTagToMobileError(error, "RenewRegistrationRequest"));
                        
                        // After the internal error is reported, this case goes on to a full
                        // re-registration.
                        if(error.getErrorCode() == 39) {   // subscription is gone
                            processGoneNotification();
                        }
                    }
            
                    public void onFinish(RestResponse response){
                        registrationTimeInMilliSeconds = System.currentTimeMillis();
                        LogManager.log(LogLevel.INFO, TAG, "Renew succeeded");
                    }
                });
            }
        });
        
    }

	/**
	 * Must run on the worker. Resetting internalState to UNREGISTERED first lets the queued
	 * registerToServer pass its check. The new registration reuses the stored services and expiry,
	 * and its failures are reported as internal errors.
	 */
	void processGoneNotification() {
	    assert ThreadManager.getInstance().isCurrentWorkerThread();
        LogManager.log(LogLevel.INFO, TAG, "Re-Registering client");
        setNotificationState(NotificationStates.DISCONNECTED);
        internalState = InternalStates.INTERNAL_UNREGISTERED;
        setRegistrationState(RegistrationStates.UNREGISTERED);
        notificationEngine.stop();
        registerToServer(parameters.getServicesAsArray(), parameters.getExpireTime(), new OnCompletionListener() {
            
            @Override
            public void onSuccess() {
                
            }
            
            @Override
            public void onFail(MobileError error) {
                LogManager.log(LogLevel.ERROR, TAG, "Gone Notification, error:" + error.getErrorMessage());
                internalErrorReceivedFromRequest(Helpers.addComponentTagToMobileError(error, "GoneNotificationRequest"));
            }
        });
    }

    void checkRegistrationTime() {
        assert ThreadManager.getInstance().isCurrentWorkerThread();
        LogManager.log(LogLevel.INFO, TAG, "Checking registration");
        // The millisecond difference is divided by 1000, giving seconds. With expirationTime 3600:
        // 1000 s does nothing; 2000 s exceeds 1800 and renews; 4000 s exceeds 3600 and registers
        // again.
        final long msDelta = (System.currentTimeMillis() - registrationTimeInMilliSeconds)/1000;
        if (msDelta > expirationTime) {
            processGoneNotification();
        }
        else if(msDelta > expirationTime/2) {
            renewRegistration();
        }
    }

    /**
     * Logs every call, but only a real change cancels any pending registrationTimeoutTimer,
     * notifies the application listener, and on CONNECTED completes the stored registration
     * listener.
     */
    void setNotificationState(final NotificationStates state) {
        LogManager.log(LogLevel.INFO, TAG, "Setting notification state " + state);
        if (notificationState == state)
            return;
        notificationState = state;
        if (registrationTimeoutTimer != null) {
            registrationTimeoutTimer.cancel();
            registrationTimeoutTimer = null;
        }
        ThreadManager.getInstance().dispatchToApp(new Runnable(){
            @Override
            public void run() {
                if (registrationApplicationListener != null)
                    registrationApplicationListener.notificationStateChanged(state);
            }
        });
        // triggerWithError clears the stored listener after this, so later reconnects don't report
        // success again.
        if (state == NotificationStates.CONNECTED)
            triggerWithError(null, registrationCompletionListener);
    }

    /**
     * Creates and subscribes a receiver only when none exists, so a re-registration after a gone
     * notification keeps the existing one.
     */
    private void subscribeReceivers() {
        if(registrationMessageReceiver == null) {
            registrationMessageReceiver = new RegistrationMessageReceiver(this);
            registrationMessageReceiver.subscribe();
        }
    }

    /**
     * With no receiver it just leaves the field null.
     */
    private void unsubscribeReceivers()
    {
        if (registrationMessageReceiver != null)
            registrationMessageReceiver.unsubscribe();
        registrationMessageReceiver = null;
    }
  
    /**
     * Reports one result on the app thread, where a null error means success. The stored
     * completion listener is cleared whichever listener is passed, so a pending CONNECTED success
     * is dropped once any result is sent.
     */
    private void triggerWithError(final MobileError error, final OnCompletionListener listener) {
        registrationCompletionListener = null;
        if (listener != null) {
            ThreadManager.getInstance().dispatchToApp(new Runnable(){
                public void run(){
                    if( error==null ) {
                        listener.onSuccess();
                    } else {
                        listener.onFail(error);
                    }
                }
            });
        }
    }

    /**
     * Forwards errors with no waiting caller, from renewal and re-registration, to the application
     * listener on the app thread.
     */
    void internalErrorReceivedFromRequest(final MobileError error){
        ThreadManager.getInstance().dispatchToApp(new Runnable(){
            @Override
            public void run() {
                if (registrationApplicationListener != null)
                    registrationApplicationListener.onInternalError(error);
            }
        });
    }
}

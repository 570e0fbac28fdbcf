/*
 * Owns the app's binding to the notification Android service and sends it JSON event strings
 * through the service binder. It shares state with NotificationEngine through static fields: the
 * service intent, the cached ServiceConnection and the binder that the connection callback sets.
 * startNotificationProcess must run and the connection callback must fire before handleEvent can
 * deliver anything. Until then, events are logged and dropped. Globals.applicationContext must be
 * set before the first getInstance call, because the constructor and the bind and unbind calls all
 * use it.
 */
package com.ixroto.mobile.impl.services.sdkmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.ImplementationConstants;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;
import com.google.a.o;

public class SdkManager {

    /****************************************************************************************************
     *
     * MEMBER VARIABLES
     * 
     **************************************************************************************************
     */
	private static SdkManager instance = null;
	private static final String TAG = "SdkManager";
	/**
	 * Set to true as soon as a bind is requested, not when the binding completes. It is cleared
	 * only by stopNotificationProcess.
	 */
	private boolean engineConnected = false;
	/**
	 * Runs the work of onServiceConnected as a task, rather than inside the callback itself.
	 */
	private ThreadDispatcher mThreadDispatcher;

    /****************************************************************************************************
     *
     * CONSTRUCTOR
     * 
     **************************************************************************************************
     */
	private SdkManager()
	{
		// The intent is stored in a NotificationEngine static field, which makes it available
		// beyond this instance. It is built once, on first creation.
		NotificationEngine.notificationServiceIntent = new Intent(Globals.applicationContext, NotificationAndroidService.class);
		mThreadDispatcher = new ThreadDispatcher();
	}
	
    /****************************************************************************************************
     *
     * PUBLIC METHODS
     * 
     **************************************************************************************************
     */
	public static SdkManager getInstance()
	{
		// Created lazily on the first call. Every later call returns the same instance.
		if (instance == null)
			instance = new SdkManager();
		return instance;
	}

	// Releases the notification service binding
	public void freeResources()	{
		// This is the only cleanup step. It unbinds the service and clears the connected flag.
		stopNotificationProcess();
	}
	
	/**
	 * Only EVENT_BACKGROUND and EVENT_FOREGROUND attach an event type, under the EventType.KEY
	 * key. Any other event adds none and still goes through the binder check and the broadcast
	 * below.
	 */
	public void handleEvent(Constants.SDKEvents event) {
		
		o jsonMessage = new o();        
        o notificationMessage = new o();

        switch (event) {
        
            case EVENT_BACKGROUND:
                //Add the event type
                notificationMessage.a(ImplementationConstants.EventType.KEY, 
                        ImplementationConstants.EventType.EVENT_BACKGROUND);
                break;
            case EVENT_FOREGROUND:
                //Add the event type
                notificationMessage.a(ImplementationConstants.EventType.KEY, 
                        ImplementationConstants.EventType.EVENT_FOREGROUND);
                break;
            default:
                //No action needed
        }

        // The binder stays null until the service connection callback has run. An event sent
        // before that is logged as an error and lost, not queued.
        if(null == NotificationEngine.notificationServiceBinder){
            LogManager.log(Constants.LogLevel.ERROR, "SdkManager", "NotificationServiceBinder was null");
            return;
        }

        jsonMessage.a("notificationMessage", notificationMessage);
        NotificationEngine.notificationServiceBinder.sendBroadCastMessage(jsonMessage.toString());
    }
	
    /****************************************************************************************************
     *
     *  NOTIFICATION RELATED METHODS
     * 
     **************************************************************************************************
     */

	// binding to the notification service
	public void startNotificationProcess(){
		
		// Guards against a second bindService call while a bind is already requested.
		// stopNotificationProcess resets this flag.
		if (engineConnected == true) {
			return;
		}
		
		// BIND_AUTO_CREATE has Android create the service if it is not already running.
		Globals.applicationContext.bindService(NotificationEngine.notificationServiceIntent,
				getNotificationServiceConnection(), Context.BIND_AUTO_CREATE);
		engineConnected = true;
	}
	
	// Unbinds notification service
	public void stopNotificationProcess(){
		
		// Unbinding needs the same ServiceConnection object that was bound.
		// getNotificationServiceConnection returns the cached instance, which makes the two calls
		// match.
		Globals.applicationContext.unbindService(getNotificationServiceConnection());
		
		engineConnected = false;
		
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"Android Service - Notification service was successfully unbinded");	
	}

    /****************************************************************************************************
     *
     * PRIVATE METHODS
     * 
     **************************************************************************************************
     */

	// Returns the notification service connection
	private ServiceConnection getNotificationServiceConnection() {
		// The connection is created once and cached in NotificationEngine. Bind and unbind
		// therefore always share one instance.
		if (NotificationEngine.notificationServiceConnection == null) {

			NotificationEngine.notificationServiceConnection = new ServiceConnection() {

				// A disconnect leaves the binder reference and engineConnected unchanged.
				public void onServiceDisconnected(ComponentName name) {
				}

				public void onServiceConnected(ComponentName className,
						final IBinder service) {
					mThreadDispatcher.dispatchTask(new Runnable() {
						@Override
						public void run() {
		                    // Stores the binder for handleEvent. This cast works only when the
		                    // service returns a NotificationAndroidService.ServiceBinder.
		                    NotificationEngine.notificationServiceBinder = (NotificationAndroidService.ServiceBinder) service;
		                    o jsonMessage = new o();
		                    o notificationMessage = new o();
		                    notificationMessage.a(ImplementationConstants.EventType.KEY, 
		                    					  ImplementationConstants.EventType.EVENT_NOTIFICATION_SERVICE_STARTED);
		                    jsonMessage.a("notificationMessage", notificationMessage);
		                    // Announces EVENT_NOTIFICATION_SERVICE_STARTED through the new binder
		                    // as soon as it is stored, before any other event can pass the null
		                    // check.
		                    NotificationEngine.notificationServiceBinder.sendBroadCastMessage(jsonMessage.toString());
		                   
							engineConnected = true;
						}
					});

				}

			};

		}

		return NotificationEngine.notificationServiceConnection;
	}
}

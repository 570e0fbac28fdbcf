/*
 * Relays connection lifecycle callbacks and received messages to the NotificationEngine given at
 * construction, and reports connection state from a single flag. connect logs the notification
 * URL, sets the flag and starts the thread field; disconnect only clears the flag.
 */
package com.ixroto.mobile.core.NotificationEngine.longpolling;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationComponentInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;

public class LongpollingComponent implements NotificationComponentInterface{	
	
	private static final String TAG = "NotificationManager.LongpollingComponent";
	
	// Components that wraps this listener
	private  NotificationEngine engine;
	private Thread thread;
	/**
	 * Static, so every instance shares one flag, and constructing any instance resets it to false
	 * for all of them.
	 */
	private static boolean startPolling;
	
	/**
	 * This is a constructor for creating 
	 * LongpollingComponent implementation.
	 */
	public LongpollingComponent(NotificationEngine engine) {
		startPolling = false;
		this.engine = engine;
	}
	
	@Override
	public void connect(){
		LogManager.log(
				Constants.LogLevel.INFO,
				TAG,
				"connect() :: Socket is trying to connect to "
						+ Config.getNotificationUrl());
		startPolling = true;
		thread.start();
	}
	
	@Override
	public void onMessageReceived(String response){
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"onMessageReceived() :: Method call");
		engine.onMessageReceived(response);
	}

	@Override
	public void disconnect() {
		// Only the flag changes here; the thread is not stopped or joined.
		startPolling = false;
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"disconnect() :: Method call");
	}

	@Override
	public boolean isConnected() {
		// Reports the flag set by connect and cleared by disconnect, not the state of any network
		// connection.
		return startPolling;
	}
	
	@Override
	public void onErrorReceived(MobileException exception) {
		// Errors are only logged here; the engine hears of failures through onFailedWithError.
		LogManager.log(Constants.LogLevel.ERROR, TAG, "onErrorReceived()", exception);
	}

	@Override
	public void onConnected() {
		engine.onConnected();
	}

	@Override
	public void onDisconnected() {
		engine.onDisconnected();
	}

	@Override
	public void onConnecting() {
		engine.onConnecting();
	
	}

	@Override
	public void onFailedWithError(Exception error) {
		engine.onFailedWithError(error);
		
	}
}

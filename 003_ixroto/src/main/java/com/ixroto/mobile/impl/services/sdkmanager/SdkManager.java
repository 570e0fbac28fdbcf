/*
 * Lazily created singleton that turns SDK lifecycle events into event-type JSON entries, mapping
 * background and foreground to their EventType strings under EventType.KEY.
 */
package com.ixroto.mobile.impl.services.sdkmanager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.impl.utilities.ImplementationConstants.EventType;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;
import com.google.gson.JsonObject;

/**
 * SdkManager service class.
 * 
 */
public class SdkManager{

	private static final String TAG = "SdkManager";
	private ThreadDispatcher threadDispatcher = new ThreadDispatcher();
	
	private static SdkManager instance = null;
	
	private SdkManager() {
		
	}
	
	/**
	 * Created on the first call and the same object is returned afterwards.
	 */
	public static SdkManager getInstance() {
		if(instance == null) {
			instance = new SdkManager();
		}
		
		return instance;
	}

	public void handleEvent(Constants.SDKEvents event) {
		
		final JsonObject jsonData = new JsonObject();
		final JsonObject jsonEvent = new JsonObject();
		
		// Any other event falls through to default and leaves jsonEvent with no properties.
		switch(event) {
		case EVENT_BACKGROUND:
			jsonEvent.addProperty(EventType.KEY, EventType.EVENT_BACKGROUND);
			break;
		case EVENT_FOREGROUND:
			jsonEvent.addProperty(EventType.KEY, EventType.EVENT_FOREGROUND);
			break;
		default:
			break;
		}
	}

}

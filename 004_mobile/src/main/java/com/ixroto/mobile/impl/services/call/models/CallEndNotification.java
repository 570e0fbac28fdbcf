/*
 * Turns a call-end notification payload into a model object. The constructor reads the status
 * code, event type, event id and channel id straight from the top level of the payload. It builds
 * the caller/callee parameters only when the callNotificationParams entry is present. It always
 * hands the sessionParams entry to SessionParams. After that, the class is plain getters and
 * setters; the constructor never fills active or time, so they stay null unless set later, and
 * getReasonText reads through to whatever SessionParams is held.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.HashMap;

public class CallEndNotification {
	private static final String TAG = "CallEndNotification";
	private int statusCode;
	private String eventType;
	private String eventId;
	private String notificationChannelId;
	private String active;
	private String time;
	/**
	 * Stays null when the payload has no callNotificationParams entry; the constructor only logs a
	 * warning in that case, so callers must check for null before use.
	 */
	private CallNotificationParams callNotificationParams;
	private SessionParams sessionParams;
	
	private static final String STATUS_CODE_KEY = "statusCode";
    private static final String EVENT_TYPE_KEY = "eventType";
    private static final String EVENT_ID_KEY = "eventId";
    private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
    private static final String ACTIVE_KEY = "active";
    private static final String TIME_KEY = "time";
    private static final String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";
    private static final String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";
    private static final String CALLER_NAME_KEY = "callerName";
    private static final String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";
    private static final String SESSION_PARAM_KEY = "sessionParams";
    
	public CallEndNotification(NotificationData data) {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");
		
		setStatusCode(data.getDataInt(STATUS_CODE_KEY));
		setEventType(data.getDataString(EVENT_TYPE_KEY));
		setEventId(data.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(data.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		
		// The three caller/callee values are read as sub-entries of the same
		// callNotificationParams entry, so they are only looked up once that parent entry is known
		// to exist.
		if(data.existsData(CALL_NOTIFICATIONS_PARAM_KEY)){
			setCallNotificationParams(new CallNotificationParams(data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_DISPLAY_NUMBER_KEY),
					data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY),
					data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLEE_DISPLAY_NUMBER_KEY)));
		} else {
			LogManager.log(Constants.LogLevel.WARNING, TAG, "call notifications data not found");
		}
		
		// The sessionParams entry is cast to HashMap without a presence check; a value of any
		// other map or object type fails here with a ClassCastException before SessionParams is
		// built.
		setSessionParams(new SessionParams((HashMap<String, Object>) data.getData(SESSION_PARAM_KEY)));
        
        LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");
	}
	
	
	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}
	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	/**
	 * @return the eventType
	 */
	public String getEventType() {
		return eventType;
	}
	/**
	 * @param eventType the eventType to set
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	/**
	 * @return the eventId
	 */
	public String getEventId() {
		return eventId;
	}
	/**
	 * @param eventId the eventId to set
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	/**
	 * @return the notificationChannelId
	 */
	public String getNotificationChannelId() {
		return notificationChannelId;
	}
	/**
	 * @param notificationChannelId the notificationChannelId to set
	 */
	public void setNotificationChannelId(String notificationChannelId) {
		this.notificationChannelId = notificationChannelId;
	}
	/**
	 * @return the active
	 */
	public String getActive() {
		return active;
	}
	/**
	 * @param active the active to set
	 */
	public void setActive(String active) {
		this.active = active;
	}
	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * @return the callNotificationParams
	 */
	public CallNotificationParams getCallNotificationParams() {
		return callNotificationParams;
	}
	/**
	 * @param callNotificationParams the callNotificationParams to set
	 */
	public void setCallNotificationParams(
			CallNotificationParams callNotificationParams) {
		this.callNotificationParams = callNotificationParams;
	}
	/**
	 * @return the sessionParams
	 */
	public SessionParams getSessionParams() {
		return sessionParams;
	}

	/**
	 * @return the reasonText
	 */
	public String getReasonText() {
		// When sessionParams came from the payload map, this gives "" rather than null for a
		// missing reason, because the SessionParams map constructor defaults reasonText to "".
		return sessionParams.getReasonText();
	}


	/**
	 * @param sessionParams the sessionParams to set
	 */
	public void setSessionParams(SessionParams sessionParams) {
		this.sessionParams = sessionParams;
	}

	
}

/*
 * Builds a flat call-end record from a NotificationData payload. The constructor reads the scalar
 * fields by key and builds CallNotificationParams from the nested callNotificationParams object
 * only when that key exists. It always wraps the sessionParams entry in a SessionParams. Callers
 * read results through getters, and getReasonText forwards to the SessionParams built in the
 * constructor. Every field also has a setter, but nothing re-reads the source data after
 * construction.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.HashMap;

/**
 * Parser for call end notifications.
 * 
 * The notification content is inside the "data" field: statusCode,
 * eventType, eventId, notificationChannelId, active, time,
 * callNotificationParams, sessionParams.
 * 
 */
public class CallEndNotification {


	/**
	 * Log tag passed to LogManager for the trace and warning messages in the constructor.
	 */
	private static final String TAG = "CallEndNotification";
	private static final String STATUS_CODE_KEY = "statusCode";
	private static final String EVENT_TYPE_KEY = "eventType";
	private static final String EVENT_ID_KEY = "eventId";
	private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
	private static final String ACTIVE_KEY = "active";
	private static final String TIME_KEY = "time";
	private static final String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";
	/**
	 * Sub-keys looked up inside the callNotificationParams object rather than at the top level of
	 * the data.
	 */
	private static final String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";
	private static final String CALLER_NAME_KEY = "callerName";
	private static final String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";
	private static final String SESSION_PARAM_KEY = "sessionParams";

	private int statusCode;
	private String eventType;
	private String eventId;
	private String notificationChannelId;
	/**
	 * Kept as the raw string from the data and never parsed to a boolean.
	 */
	private String active;
	private String time;
	private CallNotificationParams callNotificationParams;
	private SessionParams sessionParams;

	/**
	 * Creates a CallEndNotification from the given notification data.
	 * 
	 * @param data
	 *            the notification data that represents a CallEndNotification
	 */
	public CallEndNotification(NotificationData data) {

		LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");

		// Only the status code is read as an int; every other scalar field is read as a string.
		setStatusCode(data.getDataInt(STATUS_CODE_KEY));
		setEventType(data.getDataString(EVENT_TYPE_KEY));
		setEventId(data.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(data.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		setActive(data.getDataString(ACTIVE_KEY));
		setTime(data.getDataString(TIME_KEY));

		// When the key is absent, callNotificationParams stays null and only a warning is logged,
		// so getCallNotificationParams can return null.
		if (data.existsData(CALL_NOTIFICATIONS_PARAM_KEY)) {
			setCallNotificationParams(new CallNotificationParams(
					data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY,
							CALLER_DISPLAY_NUMBER_KEY),
					data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY,
							CALLER_NAME_KEY),
					data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY,
							CALLEE_DISPLAY_NUMBER_KEY)));
		} else {
			LogManager.log(Constants.LogLevel.WARNING, TAG, "call notifications data not found");
		}

		// There is no existence check here, and SessionParams's constructor calls get on the map
		// directly. The sessionParams entry must therefore hold a HashMap; a null map would fail
		// inside that constructor.
		setSessionParams(new SessionParams(
				(HashMap<String, Object>) data.getData(SESSION_PARAM_KEY)));

		LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");

	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getNotificationChannelId() {
		return notificationChannelId;
	}

	public void setNotificationChannelId(String notificationChannelId) {
		this.notificationChannelId = notificationChannelId;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public CallNotificationParams getCallNotificationParams() {
		return callNotificationParams;
	}

	public void setCallNotificationParams(
			CallNotificationParams callNotificationParams) {
		this.callNotificationParams = callNotificationParams;
	}

	public SessionParams getSessionParams() {
		return sessionParams;
	}

	/**
	 * The map-based SessionParams constructor turns a missing reasonText into an empty string, so
	 * this returns "" rather than null in that case.
	 */
	public String getReasonText() {
		return sessionParams.getReasonText();
	}

	public void setSessionParams(SessionParams sessionParams) {
		this.sessionParams = sessionParams;
	}

}

/*
 * Maps one incoming-call notification payload onto a plain data object. The constructor reads six
 * top-level values from NotificationData by key. It reads three nested groups through
 * getSubDataString(group, key) and wraps each group in its own params object. After construction
 * the getters and setters only hold the values.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.core.NotificationEngine.NotificationData;

/**
 * Datamodel for incoming call notification
 */
public class IncomingCallNotification {

	// =========================
	// Constants
	// =========================

	private static final String STATUS_CODE_KEY = "statusCode";

	/**
	 * Top-level keys are read directly from the notification data. statusCode is the only one read
	 * as an int; the rest are read as strings.
	 */
	private static final String EVENT_TYPE_KEY = "eventType";

	private static final String EVENT_ID_KEY = "eventId";

	private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";

	private static final String ACTIVE_KEY = "active";

	private static final String TIME_KEY = "time";

	/**
	 * Group keys name nested objects in the payload, and the keys listed after each group are
	 * looked up inside it.
	 */
	private static final String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";

	private static final String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";
	private static final String CALLER_NAME_KEY = "callerName";
	private static final String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";

	private static final String CALL_DISPOSITION_PARAM_KEY = "callDispositionParams";

	private static final String SESSION_DATA_KEY = "sessionData";
	/**
	 * sessionData and actions appear in both the callDispositionParams and sessionParams groups;
	 * the group key passed alongside them decides which value is read.
	 */
	private static final String ACTIONS_KEY = "actions";
	private static final String SESSION_PARAM_KEY = "sessionParams";

	/**
	 * sdp and reasonText are read only from the sessionParams group.
	 */
	private static final String SDP_KEY = "sdp";
	private static final String REASON_TEXT_CODE_KEY = "reasonText";

	// =========================
	// Fields
	// =========================

	private int statusCode;
	private String eventType;
	private String eventId;
	private String notificationChannelId;
	/**
	 * active and time keep the raw strings from the payload and are not parsed into a boolean or a
	 * time value.
	 */
	private String active;
	private String time;
	private CallNotificationParams callNotificationParams;
	private SessionParams sessionParams;
	private CallDispositionParams callDispositionParams;

	public IncomingCallNotification(NotificationData data) {
		// Fields are filled through the setters, so a subclass that overrides a setter also
		// changes what construction stores.
		setStatusCode(data.getDataInt(STATUS_CODE_KEY));
		setEventType(data.getDataString(EVENT_TYPE_KEY));
		setEventId(data.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(data.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		setActive(data.getDataString(ACTIVE_KEY));
		setTime(data.getDataString(TIME_KEY));
		// Arguments are passed in the order caller display number, caller name, callee display
		// number.
		setCallNotificationParams(new CallNotificationParams(data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_DISPLAY_NUMBER_KEY),
				data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY),
				data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLEE_DISPLAY_NUMBER_KEY)
				));

		// CallDispositionParams takes session data first and actions second, the reverse of the
		// SessionParams call below.
		setCallDispositionParams(new CallDispositionParams(data.getSubDataString(CALL_DISPOSITION_PARAM_KEY, SESSION_DATA_KEY),
				data.getSubDataString(CALL_DISPOSITION_PARAM_KEY, ACTIONS_KEY)));

		// SessionParams takes actions, session data, sdp and reason text in that order. Swapping
		// two of these string arguments would still compile but would store values in the wrong
		// fields.
		setSessionParams(new SessionParams(data.getSubDataString(SESSION_PARAM_KEY, ACTIONS_KEY), 
				data.getSubDataString(SESSION_PARAM_KEY, SESSION_DATA_KEY), 
				data.getSubDataString(SESSION_PARAM_KEY, SDP_KEY), 
				data.getSubDataString(SESSION_PARAM_KEY, REASON_TEXT_CODE_KEY)));

	}

	// =========================
	// Getters/setters
	// =========================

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

	public void setCallNotificationParams(CallNotificationParams callNotificationParams) {
		this.callNotificationParams = callNotificationParams;
	}

	public SessionParams getSessionParams() {
		return sessionParams;
	}

	public void setSessionParams(SessionParams sessionParams) {
		this.sessionParams = sessionParams;
	}

	public CallDispositionParams getCallDispositionParams() {
		return callDispositionParams;
	}

	public void setCallDispositionParams(CallDispositionParams callDispositionParams) {
		this.callDispositionParams = callDispositionParams;
	}

}

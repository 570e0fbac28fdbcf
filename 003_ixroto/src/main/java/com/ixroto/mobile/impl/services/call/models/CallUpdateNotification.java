/*
 * Extends the session notification with the event id. The id is read as a string from the same
 * NotificationData, after the superclass has parsed the session params.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.NotificationData;

/**
 * Model of a "startCallUpdate", "respondCallUpdate" or "IceCandidate" notification. The eventId
 * tells a repeated remote offer from a new one.
 */
public class CallUpdateNotification extends CallSessionNotification {
	private static final String EVENT_ID_KEY = "eventId";

	private String eventId;

	public CallUpdateNotification(NotificationData data) {
		super(data);
		eventId = data.getDataString(EVENT_ID_KEY);
	}

	/**
	 * @return the eventId
	 */
	public String getEventId() {
		return eventId;
	}
}

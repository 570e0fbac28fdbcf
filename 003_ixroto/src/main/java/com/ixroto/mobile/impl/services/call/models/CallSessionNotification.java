/*
 * Parses the session parameters once, at construction, and keeps them as a SessionParams for
 * subclasses and handlers to read.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.NotificationData;

import java.util.HashMap;

/**
 * Model of a call notification that names its session, such as "sessionProgress",
 * "sessionComplete" and "sessionFail". The payload must carry a map under "sessionParams".
 */
public class CallSessionNotification {
	private static final String SESSION_PARAM_KEY = "sessionParams";

	private SessionParams sessionParams;

	public CallSessionNotification(NotificationData data) {
		// The unchecked cast to HashMap throws ClassCastException when the payload holds any other
		// type under that key.
		sessionParams = new SessionParams((HashMap<String, Object>) data.getData(SESSION_PARAM_KEY));
	}

	/**
	 * @return the sessionParams
	 */
	public SessionParams getSessionParams() {
		return sessionParams;
	}
}

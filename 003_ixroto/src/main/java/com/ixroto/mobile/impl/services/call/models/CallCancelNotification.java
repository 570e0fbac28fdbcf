/*
 * Adds nothing to CallSessionNotification; its own type lets handlers tell a cancel apart from
 * other session notifications.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.NotificationData;

/**
 * Model of a "callCancel" notification: a ringing call was answered elsewhere.
 */
public class CallCancelNotification extends CallSessionNotification {

	public CallCancelNotification(NotificationData data) {
		super(data);
	}
}

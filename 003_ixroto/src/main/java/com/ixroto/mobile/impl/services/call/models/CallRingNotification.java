/*
 * Exists only as a separate type for a ring event; all parsing happens in CallSessionNotification.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.NotificationData;

/**
 * Model of a "ringing" notification: the callee's device is ringing.
 */
public class CallRingNotification extends CallSessionNotification {

	public CallRingNotification(NotificationData data) {
		super(data);
	}
}

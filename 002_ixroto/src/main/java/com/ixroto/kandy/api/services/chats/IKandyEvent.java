package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.internal.model.EventType;
import com.ixroto.kandy.internal.model.KandyEventBase;

import java.util.UUID;

/**
 * This class represents a event.
 */
public interface IKandyEvent extends KandyEventBase {

	/**
	 * Get event's UUID.
	 *
	 * @return UUID
	 */
	UUID getUUID();

	/**
	 * Units and origin of the timestamp are left to the implementing class.
	 */
	long getTimestamp();

	/**
	 * The outcome is reported through the listener, not through a return value.
	 */
	void markAsReceived(KandyResponseListener listener);

    EventType getEventType();

	/**
	 * The id the event is reported under, which a call it brings takes on.
	 */
	String getSessionId();
}

package com.ixroto.kandy.internal.model;

/**
 * enumeration of different Event Types.
 * 
 * 
 */
public enum EventType {
	
	UNKNOWN("unknown"),
	FETCH_PENDING_MESSAGES("goFetch"),
	CHAT_MESSAGE("chat"),
	CHAT_MESSAGE_DELIVERED("chatRemoteAck"),
	GROUP_CHAT_MESSAGE("groupChat"),
	GROUP_CHAT_GROUP_INVITE_MESSAGE("chatGroupInvite"),
	GROUP_CHAT_GROUP_BOOT_MESSAGE("chatGroupBoot"),
	GROUP_CHAT_GROUP_LEAVE_MESSAGE("chatGroupLeave"),
	GROUP_CHAT_GROUP_UPDATE_MESSAGE("chatGroupUpdate"),
	GROUP_CHAT_GROUP_DESTROYED_MESSAGE("chatGroupDelete"),
	MISSED_CALL("missedCall"),
	INCOMING_CALL("incomingCall");

	private String label;

	private EventType(String label) {
		this.label = label;
	}

	/**
	 * Returns Event type for the given label .
	 *
	 * @param label the label
	 * @return the event type
	 */
	public static EventType fromLabel(String label) {
		// Unmatched and null labels map to UNKNOWN. Matching ignores case, and labels must stay
		// unique ignoring case, because the first match in declaration order wins.
		EventType eventType = EventType.UNKNOWN;

		if (null != label) {
			for(EventType type : values())
			{
				if(type.label.equalsIgnoreCase(label)) {
					eventType = type;
					break;
				}
			}
		}

		return eventType;
	}
}

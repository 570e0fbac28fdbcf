/*
 * Maps the string labels carried by events to EventType constants, returning UNKNOWN for anything
 * unrecognised. DefaultEventDispatcher handles the first twelve constants by case, and the rest
 * reach its default branch. A new constant needs a label distinct from every existing one.
 */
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
	INCOMING_CALL("incomingCall"),
	// Events raised inside the SDK by the call and registration stack
	ACCEPT_CALL_FAIL("acceptCallFail"),
	ACCEPT_CALL_SUCCESS("acceptCallSuccess"),
	ANSWERED_CALL_PUSH("answeredCallPush"),
	CALL_ANSWERED_FROM_OTHER_DEVICE("callAnsweredFromOtherDevice"),
	CALL_STATE_CHANGED("callStateChanged"),
	ESTABLISH_CALL_FAIL("establishCallFail"),
	ESTABLISH_CALL_SUCCESS("establishCallSuccess"),
	HOLD_CALL_FAIL("holdCallFail"),
	HOLD_CALL_SUCCESS("holdCallSuccess"),
	IGNORE_CALL("ignoreCall"),
	IGNORE_CALL_FAIL("ignoreCallFail"),
	IGNORE_CALL_SUCCESS("ignoreCallSuccess"),
	INCOMING_CALL_PUSH("incomingCallPush"),
	INJECT_INCOMING_CALL("injectIncomingCall"),
	KANDY_CONNECTED("kandyConnected"),
	MEDIA_ATTRIBUTES_CHANGED("mediaAttributesChanged"),
	MISSED_CALL_PUSH("missedCallPush"),
	MUTE_FAIL("muteFail"),
	MUTE_SUCCESS("muteSuccess"),
	OUTGOING_CALL_CREATE("outgoingCallCreate"),
	OUTGOING_CALL_CREATED("outgoingCallCreated"),
	OUTGOING_CALL_FAIL("outgoingCallFail"),
	REJECT_CALL_FAIL("rejectCallFail"),
	REJECT_CALL_SUCCESS("rejectCallSuccess"),
	SDK_DETAILED_INFO("sdkDetailedInfo"),
	START_VIDEO_FAIL("startVideoFail"),
	START_VIDEO_SUCCESS("startVideoSuccess"),
	STOP_VIDEO_FAIL("stopVideoFail"),
	STOP_VIDEO_SUCCESS("stopVideoSuccess"),
	TRANSFER_CALL_FAIL("transferCallFail"),
	TRANSFER_CALL_SUCCESS("transferCallSuccess"),
	UNHOLD_CALL_FAIL("unholdCallFail"),
	UNHOLD_CALL_SUCCESS("unholdCallSuccess"),
	UNMUTE_FAIL("unmuteFail"),
	UNMUTE_SUCCESS("unmuteSuccess");

	/**
	 * Read only by fromLabel. Each label must differ from every other even ignoring case, since
	 * the search stops at the first match.
	 */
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
		// Starting from UNKNOWN makes a null label and an unmatched one return the same value.
		EventType eventType = EventType.UNKNOWN;

		if (null != label) {
			// Linear scan in declaration order that compares whole strings, ignoring case:
			// "GROUPCHAT" gives GROUP_CHAT_MESSAGE, while "ignoreCallF" matches neither
			// IGNORE_CALL nor IGNORE_CALL_FAIL and gives UNKNOWN.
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

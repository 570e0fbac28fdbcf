/*
 * Maps the "messageType" label of a server event to a fresh, empty event object of the matching
 * class. That object then fills itself from the same JSON through initFromJson. Chat messages,
 * delivery acks, group changes and call notices get their own classes, and every other type
 * becomes a TypedEvent that keeps only its type.
 */
package com.ixroto.kandy.internal.services.messages.parser;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.groups.notifications.GroupMessage;
import com.ixroto.kandy.internal.model.BaseEvent;
import com.ixroto.kandy.internal.model.EventType;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONObject;

/**
 * Turns an event of the server (a pending event or the content of a push message) into the event
 * object of its "messageType".
 */
public class EventParser {

    private static final String TAG = EventParser.class.getSimpleName();

    /**
     * @param json the event
     * @return the event, or null when the JSON is no event
     */
    public static IKandyEvent parse(JSONObject json) {
        // A null or typeless JSON yields null instead of an event, so every caller must handle
        // null.
        if (json == null || !json.has("messageType")) {
            KandyLog.warn(TAG, "parse: no messageType in " + json);
            return null;
        }
        // fromLabel turns the label into an EventType; the types listed below pick their own
        // class, and all others fall to default.
        EventType type = EventType.fromLabel(json.optString("messageType"));
        BaseEvent event;
        switch (type) {
            case CHAT_MESSAGE:
            case GROUP_CHAT_MESSAGE:
                // One-to-one and group chat messages both start as a KandyChatMessage with empty
                // values; initFromJson then sets the real content from the JSON.
                event = new KandyChatMessage(null, "");
                break;
            case CHAT_MESSAGE_DELIVERED:
                event = new KandyDeliveryAck();
                break;
            case GROUP_CHAT_GROUP_INVITE_MESSAGE:
                event = new GroupMessage.ParticipantJoined();
                break;
            case GROUP_CHAT_GROUP_BOOT_MESSAGE:
                event = new GroupMessage.ParticipantKicked();
                break;
            case GROUP_CHAT_GROUP_LEAVE_MESSAGE:
                event = new GroupMessage.ParticipantLeft();
                break;
            case GROUP_CHAT_GROUP_UPDATE_MESSAGE:
                event = new GroupMessage.Updated();
                break;
            case GROUP_CHAT_GROUP_DESTROYED_MESSAGE:
                event = new GroupMessage.Destroyed();
                break;
            case MISSED_CALL:
                event = new KandyMissedCallMessage();
                break;
            case INCOMING_CALL:
                event = new KandyIncomingCallMessage();
                break;
            default:
                // FETCH_PENDING_MESSAGES carries nothing but its type; an event of another type
                // is kept as UNKNOWN so that it can still be acknowledged.
                event = new TypedEvent(type == EventType.FETCH_PENDING_MESSAGES ? type : EventType.UNKNOWN);
                break;
        }
        // Filling runs after the switch for every branch, so each event class reads its own fields
        // from the same JSON.
        event.initFromJson(json);
        return event;
    }

    /**
     * An event known by its type and UUID only.
     */
    private static class TypedEvent extends BaseEvent {

        /**
         * Fixed at construction; getEventType returns it instead of a per-class constant, which
         * lets one class stand for several types.
         */
        private final EventType type;

        TypedEvent(EventType type) {
            this.type = type;
        }

        @Override
        public EventType getEventType() {
            return type;
        }
    }
}

/*
 * The event the server sends when a sent message reached its recipient. initFromJson lets the base
 * read the common fields, then reads message_uuid. A missing field is only logged, which leaves
 * getMessageUUID returning null.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.internal.model.BaseEvent;
import com.ixroto.kandy.internal.model.EventType;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.util.UuidUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event telling that a message this user sent was received by its recipient.
 */
public class KandyDeliveryAck extends BaseEvent {

    private static final String TAG = KandyDeliveryAck.class.getSimpleName();

    private UUID messageUUID;

    /**
     * @return the UUID of the delivered message
     */
    public UUID getMessageUUID() {
        return messageUUID;
    }

    @Override
    public EventType getEventType() {
        return EventType.CHAT_MESSAGE_DELIVERED;
    }

    @Override
    public void initFromJson(JSONObject json) {
        // The base fields are read first, so they are set even when message_uuid is missing.
        super.initFromJson(json);
        try {
            messageUUID = UuidUtils.parseUuid(json.getString("message_uuid"));
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
    }
}

/*
 * Value object that ties a category and an EventType to a JSON payload. It has no getters, so
 * toString is its only output, and EventBus logs that string.
 */
package com.ixroto.kandy.internal.model;

import org.json.JSONObject;

/**
 * Something that happened in the SDK and is reported on the EventBus: its category, its type and
 * the data that goes with it, such as the call's unique id.
 */
public class SdkEvent {

    private final EventCategory category;
    private final EventType eventType;
    private final JSONObject data;

    public SdkEvent(EventCategory category, EventType eventType) {
        // An empty JSON object rather than null, so toString prints {} for events without data.
        this(category, eventType, new JSONObject());
    }

    public SdkEvent(EventCategory category, EventType eventType, JSONObject data) {
        this.category = category;
        this.eventType = eventType;
        this.data = data;
    }

    @Override
    public String toString() {
        return "SdkEvent [category=" + category + ", eventType=" + eventType + ", data=" + data + "]";
    }
}

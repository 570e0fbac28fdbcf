package com.ixroto.kandy.chat.events.api;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.internal.model.EventDispatcher;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Event service, is used to work with IKandyEvents.
 */
public interface EventService {

    /**
     * Sets the given EventDispatcher as a handler this service should be working with.
     * @param handler EventDispatcher on which this service will operate.
     */
    void setHandler(EventDispatcher handler);

    /**
     * Retrieve all user's events.
     * @param responseListener Response Listener to receive a callback associated with a asynchronous processing of the request.
     */
    void fetchAllEvents(KandyResponseListener responseListener);

    /**
     * Acknowledges the events with the specified IDs.
     * @param eventIds IDs of events to be acknowledged.
     * @param responseListener Response Listener to receive a callback associated with a asynchronous processing of the request.
     */
    void ackEvents(ArrayList<UUID> eventIds, KandyResponseListener responseListener);

    /**
     * Acknowledges a single event with specified id.
     * @param id ID of the event to be acknowledged.
     * @param responseListener Response Listener to receive a callback associated with a asynchronous processing of the request.
     */
    void ackEvent(UUID id, KandyResponseListener responseListener);
}

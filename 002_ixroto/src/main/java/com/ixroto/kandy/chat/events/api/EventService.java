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
     * Retrieve the events with the specified IDs.
     * @param eventIds IDs of events to be fetched.
     * @param responseListener Response Listener to receive a callback associated with a asynchronous processing of the request.
     */
    void fetchEventsByIds(ArrayList<UUID> eventIds, KandyResponseListener responseListener);

    /**
     * Retrieves a single event with specified id.
     * @param id ID of the event to be fetched.
     * @param responseListener Response Listener to receive a callback associated with a asynchronous processing of the request.
     */
    void fetchEvent(UUID id, KandyResponseListener responseListener);
}

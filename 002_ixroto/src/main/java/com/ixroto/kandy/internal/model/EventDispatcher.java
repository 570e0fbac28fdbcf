package com.ixroto.kandy.internal.model;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.ArrayList;

/**
 * Hands received events to the services that handle each event type.
 */
public interface EventDispatcher {

    /**
     * Dispatches the events in order.
     *
     * @param events   the received events
     * @param listener told when the events were handled, may be null
     */
    void handleEvents(ArrayList<IKandyEvent> events, KandyResponseListener listener);
}

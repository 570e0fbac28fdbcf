package com.ixroto.kandy.chat.events;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.internal.model.EventDispatcher;
import com.ixroto.kandy.chat.events.api.EventService;
import com.ixroto.kandy.chat.events.handler.EventListener;

import java.util.ArrayList;
import java.util.Set;

/**
 * Chat service broadcasting abstract class for notifying about chat events to subscribed components.
 */
public abstract class AbstractEventDispatcher implements EventService, EventListener {

    /**
     * List of event listeners.
     */
    protected Set<EventListener> listeners;

    /**
     * Instance of dispatcher that is obligated to call listeners.
     */
    protected EventDispatcher handler;

    /**
     * Set the instance of dispatcher that is obligated to call listeners.
     * @param handler The dispatcher.
     */
    public void setHandler(EventDispatcher handler) {
        this.handler = handler;
    }

    /**
     * Both targets receive the same list instance, so a change one makes to it is seen by the ones
     * after it.
     */
    @Override
    public void onEvents(ArrayList<IKandyEvent> events) {
        // The dispatcher is called first and then each listener. If neither is set, the events are
        // dropped without any error.
        if(handler != null) {
            handler.handleEvents(events, null);
        }
        if(listeners != null) {
            for(EventListener listener : listeners) {
                listener.onEvents(events);
            }
        }
    }
}

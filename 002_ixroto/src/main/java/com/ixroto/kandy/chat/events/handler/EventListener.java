package com.ixroto.kandy.chat.events.handler;

import com.ixroto.kandy.api.services.chats.IKandyEvent;

import java.util.ArrayList;

/**
 * This is an interface for all event listeners.
 */
public interface EventListener {
    /**
     * Handles new received events.
     * @param events Received events
     */
    void onEvents(ArrayList<IKandyEvent> events);
}

package com.ixroto.kandy.chat.events.handler;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 *  This is a class of response listeners that handle events.
 */
public abstract class EventResponseListener extends KandyBaseResponseListener {

    /**
     * Handle events.
     * @param events Events received.
     */
    public abstract void onEvents(ArrayList<IKandyEvent> events);

}

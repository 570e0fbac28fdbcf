/*
 * Abstract base for presence services. An implementation fetches presences on request and answers
 * through the listener. Presence changes reach notifyPresenceChanged, which only writes a debug
 * log line.
 */
package com.ixroto.kandy.internal.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.internal.model.EventDispatcher;
import com.ixroto.kandy.util.KandyLog;

import java.util.ArrayList;

/**
 * Base of the presence services the providers hand out.
 */
public abstract class AbstractPresenceService {

    /**
     * The dispatcher of the events this service receives, set by Kandy.initialize.
     */
    protected EventDispatcher eventDispatcher;

    /**
     * Stores the dispatcher for subclasses; it stays null until this is called, and a later call
     * replaces it.
     */
    public void setEventDispatcher(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    /**
     * A watched user's presence changed. The SDK's API has no listener for presence changes, so
     * the change is only logged.
     */
    protected void notifyPresenceChanged(IKandyPresence presence) {
        // The presence is logged through its toString; a null presence prints as null.
        KandyLog.debug(AbstractPresenceService.class.getSimpleName(), "notifyPresenceChanged: " + presence);
    }

    /**
     * Fetches the presence of the given users.
     */
    public abstract void fetchPresence(ArrayList<KandyRecord> records, KandyPresenceResponseListener listener);
}

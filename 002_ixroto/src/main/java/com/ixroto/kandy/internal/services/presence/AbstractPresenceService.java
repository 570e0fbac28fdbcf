package com.ixroto.kandy.internal.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.internal.model.EventDispatcher;

import java.util.ArrayList;

/**
 * Base of the presence services the providers hand out.
 */
public abstract class AbstractPresenceService {

    /**
     * The dispatcher of the events this service receives, set by Kandy.initialize.
     */
    protected EventDispatcher eventDispatcher;

    public void setEventDispatcher(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    /**
     * Fetches the presence of the given users.
     */
    public abstract void fetchPresence(ArrayList<KandyRecord> records, KandyPresenceResponseListener listener);
}

/*
 * Abstract base for location services: an implementation answers getCountryCode through the
 * listener it is given, and can reach the event dispatcher that setEventDispatcher stores.
 */
package com.ixroto.kandy.internal.services.location;

import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.internal.model.EventDispatcher;

/**
 * Base of the location services the providers hand out.
 */
public abstract class AbstractLocationService {

    /**
     * The dispatcher of the events this service receives, set by Kandy.initialize.
     */
    protected EventDispatcher eventDispatcher;

    /**
     * Replaces any dispatcher set before; until this is called the field stays null.
     */
    public void setEventDispatcher(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    /**
     * Fetches the country the device is in.
     */
    public abstract void getCountryCode(KandyCountryInfoResponseListener listener);
}

/*
 * Gives the presence service one shared ThreadDispatcher, created eagerly at class load, so every
 * getInstance call returns the same object.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Single dispatcher for the presence service's requests, notifications and callbacks.
 */
public class PresenceServiceThreadDispatcher extends ThreadDispatcher {

    private static PresenceServiceThreadDispatcher instance = new PresenceServiceThreadDispatcher();

    public static PresenceServiceThreadDispatcher getInstance() {
        return instance;
    }
}

/*
 * Holds one eagerly created instance, visible only inside the package, so all package code shares
 * the same dispatcher.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Single dispatcher that runs EventService's publishing tasks.
 */
class EventServiceThreadDispatcher extends ThreadDispatcher {

    private static EventServiceThreadDispatcher instance = new EventServiceThreadDispatcher();

    static EventServiceThreadDispatcher getInstance() {
        return instance;
    }
}

/*
 * Holds the one ThreadDispatcher the IM service shares. It is built when the class loads and
 * returned by getInstance.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Single dispatcher for the IM service's requests and callbacks.
 */
public class IMServiceThreadDispatcher extends ThreadDispatcher {

    private static IMServiceThreadDispatcher instance = new IMServiceThreadDispatcher();

    public static IMServiceThreadDispatcher getInstance() {
        return instance;
    }
}

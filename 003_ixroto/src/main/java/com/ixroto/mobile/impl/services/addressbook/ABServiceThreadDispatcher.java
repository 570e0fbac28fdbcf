/*
 * Holds the one ThreadDispatcher the address book service shares. It is created when the class
 * loads, and getInstance always returns that same object.
 */
package com.ixroto.mobile.impl.services.addressbook;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Single dispatcher for the address book service's requests and callbacks.
 */
public class ABServiceThreadDispatcher extends ThreadDispatcher {

    private static ABServiceThreadDispatcher instance = new ABServiceThreadDispatcher();

    public static ABServiceThreadDispatcher getInstance() {
        return instance;
    }
}

/*
 * Shares listener bookkeeping among address book services. Listeners register and unregister
 * themselves, and a subclass calls onDeviceAddressBookChanged when it sees the device contacts
 * change, which calls each registered listener in turn.
 */
package com.ixroto.kandy.internal.services.addressbook;

import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.services.addressbook.AddressBookService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the address book services the providers hand out. It keeps the listeners of the
 * device's address book and tells each of them of a change.
 */
public abstract class AbstractAddressBookService implements AddressBookService {

    /**
     * A copy-on-write set ignores duplicate registrations. It also lets listeners unregister
     * during a notification, because the loop iterates over a snapshot.
     */
    private final Set<KandyAddressBookServiceNotificationListener> listeners =
            new CopyOnWriteArraySet<KandyAddressBookServiceNotificationListener>();

    @Override
    public void startObserving(KandyAddressBookServiceNotificationListener listener) {
        // Null is dropped here because notifying it would throw.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void stopObserving(KandyAddressBookServiceNotificationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener that the device's contacts changed.
     */
    protected void onDeviceAddressBookChanged() {
        // Runs on the caller's thread. A listener that throws keeps the rest from being told.
        for (KandyAddressBookServiceNotificationListener listener : listeners) {
            listener.onDeviceAddressBookChanged();
        }
    }
}

/*
 * Providers subclass this and override only the connection operations they serve; every one left
 * alone throws UnsupportedOperationException, so calling an operation a provider lacks fails at
 * once instead of doing nothing. The class is also the single listener of connection notifications
 * and fans each one out to every registered app listener. Listeners live in a copy-on-write set,
 * so each dispatch loop walks a snapshot and callbacks may register or unregister listeners
 * safely. An exception thrown by one listener ends delivery to those after it.
 */
package com.ixroto.kandy.internal.services.connection;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.connection.service.ConnectionService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the connection services the providers hand out. It keeps the registered notification
 * listeners and passes each notification on to all of them. A connection operation that a
 * provider does not serve throws UnsupportedOperationException.
 */
public abstract class AbstractConnectService implements ConnectionService, KandyConnectServiceNotificationListener {

    /**
     * Set semantics make a repeated registration a no-op; copy-on-write keeps dispatch free of
     * locks and of ConcurrentModificationException.
     */
    private final Set<KandyConnectServiceNotificationListener> listeners =
            new CopyOnWriteArraySet<KandyConnectServiceNotificationListener>();

    @Override
    public void registerNotificationListener(KandyConnectServiceNotificationListener listener) {
        // A null listener is ignored, so the dispatch loops never meet one.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterNotificationListener(KandyConnectServiceNotificationListener listener) {
        // Removing an absent or null listener changes nothing.
        listeners.remove(listener);
    }

    @Override
    public void connect(KandyRecord kandyRecord, String password, KandyLoginResponseListener listener) {
        // Like every operation below, this throws unless the provider overrides it; the listener
        // is never called.
        throw new UnsupportedOperationException();
    }

    @Override
    public void reconnect(KandyRecord kandyRecord, String password, KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void login(KandyRecord kandyRecord, String password, KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void logout(KandyLogoutResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void connectWithCredentials(KandyRecord kandyRecord, String password, KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void register(KandyRecord kandyRecord, String password, KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregister(KandyLogoutResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    public void disconnect(KandyLogoutResponseListener listener) {
        // Not part of ConnectionService as declared here, but it throws in the same way.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onConnectionStateChanged(KandyConnectionState state) {
        // Every listener hears each state change in turn, on the caller's thread.
        for (KandyConnectServiceNotificationListener listener : listeners) {
            listener.onConnectionStateChanged(state);
        }
    }

    @Override
    public void onSocketConnected() {
        for (KandyConnectServiceNotificationListener listener : listeners) {
            listener.onSocketConnected();
        }
    }

    @Override
    public void onSocketConnecting() {
        for (KandyConnectServiceNotificationListener listener : listeners) {
            listener.onSocketConnecting();
        }
    }

    @Override
    public void onSocketDisconnected() {
        for (KandyConnectServiceNotificationListener listener : listeners) {
            listener.onSocketDisconnected();
        }
    }

    @Override
    public void onSocketFailedWithError(String error) {
        for (KandyConnectServiceNotificationListener listener : listeners) {
            // The error text is passed on unchanged to every listener.
            listener.onSocketFailedWithError(error);
        }
    }

    @Override
    public void onInvalidUser(String username) {
        for (KandyConnectServiceNotificationListener listener : listeners) {
            // The user name is passed on unchanged to every listener.
            listener.onInvalidUser(username);
        }
    }

    @Override
    public void onSessionExpired(String userName) {
        for (KandyConnectServiceNotificationListener listener : listeners) {
            listener.onSessionExpired(userName);
        }
    }

    @Override
    public void onSDKNotSupported(String error) {
        for (KandyConnectServiceNotificationListener listener : listeners) {
            listener.onSDKNotSupported(error);
        }
    }
}

/*
 * A singleton facade that forwards every call to KandyManager at the moment of the call, so its
 * answers always follow KandyManager's current state. getUserSession and getAuthentication return
 * the same SessionData object, and getNotifications returns the session itself, so
 * getNotifications().getListener() reaches the access provider.
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.internal.KandyServicesImpl;
import com.ixroto.kandy.internal.model.SessionData;

/**
 * The session as 001's classes name it. It holds nothing of its own: the user and domain data are
 * the SessionData that KandyManager keeps (getConnectionManager), and the services are
 * KandyManager's.
 */
public final class KandySession {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final KandySession instance = new KandySession();

    private KandySession() {
    }

    public static KandySession getInstance() {
        return instance;
    }

    /**
     * @return the session's user and domain data
     */
    public SessionData getUserSession() {
        return KandyManager.getInstance().getConnectionManager();
    }

    /**
     * @return the session's user and domain data, which hold the access tokens
     */
    public SessionData getAuthentication() {
        return getUserSession();
    }

    public KandyServicesImpl getServices() {
        return KandyManager.getInstance().getServices();
    }

    /**
     * @return where the session's notifications are had: this session, whose getListener gives
     *         the listener of the connection's notifications
     */
    public KandySession getNotifications() {
        return this;
    }

    /**
     * @return the access provider, which passes the connection's notifications on to the app's
     *         listeners
     */
    public KandyConnectServiceNotificationListener getListener() {
        // The access provider is cast to the listener type, which holds only if that object
        // implements KandyConnectServiceNotificationListener; otherwise a ClassCastException is
        // thrown.
        return (KandyConnectServiceNotificationListener) KandyManager.getInstance().getProviders().getAccessProvider();
    }
}

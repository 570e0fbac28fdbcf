package com.ixroto.kandy.core;

import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.internal.KandyServicesImpl;
import com.ixroto.kandy.internal.model.SessionData;

/**
 * The session as 001's classes name it. It holds nothing of its own: the user and domain data are
 * the SessionData that KandyManager keeps (getConnectionManager), and the services are
 * KandyManager's.
 */
public final class KandySession {

    private static final KandySession instance = new KandySession();

    private KandySession() {
    }

    public static KandySession getInstance() {
        return instance;
    }

    /**
     * @return the session's user and domain data
     */
    public SessionData getSessionData() {
        return KandyManager.getInstance().getConnectionManager();
    }

    /**
     * @return the session's user and domain data, as getSessionData
     */
    public SessionData getUserSession() {
        return getSessionData();
    }

    /**
     * @return the session's user and domain data, which hold the access tokens
     */
    public SessionData getAuthentication() {
        return getSessionData();
    }

    public KandyServicesImpl getServices() {
        return KandyManager.getInstance().getServices();
    }
}

/*
 * Abstract base for push services. An implementation registers and disables the device's push
 * registration, and turns an incoming push intent into an event. It hands that event to the
 * dispatcher that getPushEventHandler returns, and results reach the given listeners.
 */
package com.ixroto.kandy.internal.services.push;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.internal.model.EventDispatcher;

/**
 * Base of the push services the providers hand out.
 */
public abstract class AbstractPushService {

    public abstract String getHostUrl();

    /**
     * Registers the device's push registration id with the server.
     */
    public abstract void registerPushCredentials(String registrationId, KandyResponseListener listener);

    /**
     * Hands the event a push message carries to the event dispatcher.
     */
    public abstract void handlePushNotification(Context context, Intent intent, KandyResponseListener listener);

    public abstract void disablePushNotification(KandyResponseListener listener);

    /**
     * @return the dispatcher of the events that push messages carry: the SDK's event dispatcher
     */
    protected EventDispatcher getPushEventHandler() {
        // Looked up on KandyManager at each call rather than stored, so it follows whatever
        // dispatcher the manager holds at that time.
        return KandyManager.getInstance().getEventHandler();
    }
}

/*
 * Implements ServiceProvider by delegating three getters to existing singletons: the access
 * provider is RegistrationManager, the call provider SpidrCallCoreService and the presence
 * provider PresenceManager. One lazily created instance is shared, and each of those getters
 * fetches the current singleton on every call rather than caching it. Every other getter throws
 * UnsupportedOperationException at once. Code that picks this provider must therefore stay with
 * the connection, call and presence services, or catch that exception.
 */
package com.ixroto.kandy.providers.spider;

import com.ixroto.kandy.chat.events.api.EventService;
import com.ixroto.kandy.connection.service.ConnectionService;
import com.ixroto.kandy.groups.api.GroupService;
import com.ixroto.kandy.internal.services.ServiceProvider;
import com.ixroto.kandy.internal.services.auth.api.AuthProvider;
import com.ixroto.kandy.internal.services.chats.AbstractChatService;
import com.ixroto.kandy.internal.services.location.AbstractLocationService;
import com.ixroto.kandy.internal.services.presence.AbstractPresenceService;
import com.ixroto.kandy.internal.services.push.AbstractPushService;
import com.ixroto.kandy.services.addressbook.AddressBookService;
import com.ixroto.kandy.services.calls.api.CallService;
import com.ixroto.kandy.presence.PresenceManager;
import com.ixroto.kandy.registration.RegistrationManager;
import com.ixroto.kandy.spidr.SpidrCallCoreService;
import com.ixroto.kandy.util.KandyLog;

/**
 * Provider that hands out the process-wide manager singletons for connection state, calls and
 * presence. Every other service getter throws UnsupportedOperationException, so callers may only ask
 * for those three.
 */
public class SpiderServiceProvider implements ServiceProvider {

    private static final String TAG = SpiderServiceProvider.class.getSimpleName();
    /**
     * Null until the first getInstance call, and assigned only inside that synchronized method.
     */
    private static SpiderServiceProvider instance = null;

    /**
     * Private so that getInstance is the only way in; the debug line marks when the one instance
     * is built.
     */
    private SpiderServiceProvider() {
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * Creates the instance lazily. It is synchronized so that two threads making the first call at
     * once cannot build two providers.
     */
    public static synchronized SpiderServiceProvider getInstance() {
        if (instance == null) {
            instance = new SpiderServiceProvider();
        }

        return instance;
    }

    @Override
    public ConnectionService getAccessProvider() {
        // Returns RegistrationManager's shared instance, typed as a ConnectionService.
        return RegistrationManager.getInstance();
    }

    @Override
    public AuthProvider getProvisioningProvider() {
        // Unsupported services throw an unchecked exception rather than returning null, so a
        // caller that forgets the check fails at once.
        throw new UnsupportedOperationException();
    }

    @Override
    public CallService getCallProvider() {
        return SpidrCallCoreService.getInstance();
    }

    @Override
    public AddressBookService getContactProvider() {
        throw new UnsupportedOperationException();
    }

    /**
     * The presence service is served by the PresenceManager singleton.
     */
    @Override
    public AbstractPresenceService getPresenceProvider() {
        return PresenceManager.getInstance();
    }

    @Override
    public AbstractChatService getChatProvider() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EventService getEventsProvider() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AbstractLocationService getLocationProvider() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AbstractPushService getPushProvider() {
        // Push is not served here, like chat, events, location and groups.
        throw new UnsupportedOperationException();
    }

    @Override
    public GroupService getGroupProvider() {
        throw new UnsupportedOperationException();
    }

}

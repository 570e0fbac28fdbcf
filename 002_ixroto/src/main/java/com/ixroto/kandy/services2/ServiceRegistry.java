/*
 * Acts as a lazily created singleton ServiceProvider that supplies the connect and call services
 * through their delegate singletons. Every other service getter throws
 * UnsupportedOperationException instead of returning null, so callers must use only
 * getAccessProvider and getCallProvider.
 */
package com.ixroto.kandy.services2;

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
import com.ixroto.kandy.services.delegate.CallServiceDelegate;
import com.ixroto.kandy.services.delegate.ConnectServiceDelegate;
import com.ixroto.kandy.util.KandyLog;

/**
 * Service provider that supplies only the connect and call services;
 * all other service getters are unsupported.
 */
public class ServiceRegistry implements ServiceProvider {
    private static final String TAG = ServiceRegistry.class.getSimpleName();

    private static ServiceRegistry instance = null;

    private ServiceRegistry() {
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * The method is synchronized, so threads racing on first use still get the same registry.
     */
    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }

        return instance;
    }

    /**
     * Only this getter and getCallProvider are supported. Both return delegate singletons that
     * forward to providers.
     */
    public ConnectionService getAccessProvider() {
        return ConnectServiceDelegate.getInstance();
    }

    /**
     * This throws on every call rather than returning null, so a caller expecting a provisioning
     * provider fails at once; the same holds for each getter below except getCallProvider.
     */
    public AuthProvider getProvisioningProvider() {
        throw new UnsupportedOperationException();
    }

    public AddressBookService getContactProvider() {
        throw new UnsupportedOperationException();
    }

    public AbstractPresenceService getPresenceProvider() {
        throw new UnsupportedOperationException();
    }

    public AbstractChatService getChatProvider() {
        throw new UnsupportedOperationException();
    }

    public EventService getEventsProvider() {
        throw new UnsupportedOperationException();
    }

    /**
     * The same CallServiceDelegate instance comes back on every call, so listeners added through
     * it reach the same call provider each time.
     */
    public CallService getCallProvider() {
        return CallServiceDelegate.getInstance();
    }

    public AbstractLocationService getLocationProvider() {
        throw new UnsupportedOperationException();
    }

    public AbstractPushService getPushProvider() {
        throw new UnsupportedOperationException();
    }

    public GroupService getGroupProvider() {
        throw new UnsupportedOperationException();
    }
}

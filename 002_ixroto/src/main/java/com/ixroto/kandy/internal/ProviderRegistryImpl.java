/*
 * Resolves each internal service by asking KandyManager for the ServiceProvider that matches a
 * KandyConfig provider type, then calling that provider's getter of the same kind. Nothing is
 * cached, so every call re-reads the KandyManager singleton and the configured type. These methods
 * call KandyManager.getInstance(), so they must not run from inside KandyManager's constructor,
 * which creates this registry before the singleton is assigned.
 */
package com.ixroto.kandy.internal;

import com.ixroto.kandy.config.KandyConfig;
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

public class ProviderRegistryImpl implements ServiceProvider {
    @Override
    public ConnectionService getAccessProvider() {
        // Looked up through chatProvider, which is ROUTE, so KandyManager returns ServiceRegistry.
        // If a config type mapped to FRING, getProvider would throw UnsupportedOperationException;
        // an unmatched type yields null, and the next line would throw NullPointerException.
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.chatProvider);
        return serviceProvider.getAccessProvider();
    }

    @Override
    public AuthProvider getProvisioningProvider() {
        // locationProvider is KANDY, so this delegates to ServiceLocator.
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.locationProvider);
        return serviceProvider.getProvisioningProvider();
    }

    @Override
    public CallService getCallProvider() {
        // callProvider is ROUTE, so the call provider comes from ServiceRegistry;
        // DefaultEventDispatcher casts the result to CallNotifier.
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.callProvider);
        return serviceProvider.getCallProvider();
    }

    @Override
    public AddressBookService getContactProvider() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.groupProvider);
        return serviceProvider.getContactProvider();
    }

    @Override
    public AbstractPresenceService getPresenceProvider() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.contactProvider);
        return serviceProvider.getPresenceProvider();
    }

    @Override
    public AbstractChatService getChatProvider() {
        // Resolved through presenceProvider (KANDY, so ServiceLocator); DefaultEventDispatcher
        // casts the result to the concrete ChatService.
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.presenceProvider);
        return serviceProvider.getChatProvider();
    }

    @Override
    public EventService getEventsProvider() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.pushProvider);
        return serviceProvider.getEventsProvider();
    }

    @Override
    public AbstractLocationService getLocationProvider() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.mediaProvider);
        return serviceProvider.getLocationProvider();
    }

    @Override
    public AbstractPushService getPushProvider() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.addressBookProvider);
        return serviceProvider.getPushProvider();
    }

    @Override
    public GroupService getGroupProvider() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.presenceProvider);
        return serviceProvider.getGroupProvider();
    }
}

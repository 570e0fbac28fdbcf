/*
 * Contract through which the SDK gets each of its services from the backend configured for it.
 * Callers ask for a service through its getter and use the returned object directly, so an
 * implementation decides per service which instance to return. Because ProviderRegistryImpl itself
 * implements this contract, callers need not know which concrete provider answers a given getter.
 */
package com.ixroto.kandy.internal.services;

import com.ixroto.kandy.chat.events.api.EventService;
import com.ixroto.kandy.connection.service.ConnectionService;
import com.ixroto.kandy.groups.api.GroupService;
import com.ixroto.kandy.internal.services.auth.api.AuthProvider;
import com.ixroto.kandy.internal.services.chats.AbstractChatService;
import com.ixroto.kandy.internal.services.location.AbstractLocationService;
import com.ixroto.kandy.internal.services.presence.AbstractPresenceService;
import com.ixroto.kandy.internal.services.push.AbstractPushService;
import com.ixroto.kandy.services.addressbook.AddressBookService;
import com.ixroto.kandy.services.calls.api.CallService;

/**
 * A provider of the SDK's services, one getter per service. ServiceLocator (KANDY),
 * SpiderServiceProvider (SPIDER) and ServiceRegistry (ROUTE) implement it, and so does
 * ProviderRegistryImpl, which picks the provider of each service from KandyConfig. A provider
 * throws UnsupportedOperationException for a service it does not serve.
 */
public interface ServiceProvider {

    /**
     * @return the service that logs the user in and out
     */
    ConnectionService getAccessProvider();

    /**
     * @return the service that provisions users by activation code
     */
    AuthProvider getProvisioningProvider();

    /**
     * The return types are service contracts or abstract bases, so each provider can return its
     * own implementation without callers depending on which one it is.
     */
    CallService getCallProvider();

    AbstractChatService getChatProvider();

    /**
     * @return the service that fetches and acknowledges the user's pending events
     */
    EventService getEventsProvider();

    GroupService getGroupProvider();

    /**
     * Presence, location and push are typed as abstract base classes rather than interfaces, so a
     * provider must return a subclass of the matching base.
     */
    AbstractPresenceService getPresenceProvider();

    AbstractLocationService getLocationProvider();

    AbstractPushService getPushProvider();

    /**
     * The contact service is AddressBookService; AbstractAddressBookService is one base a provider
     * can build it on.
     */
    AddressBookService getContactProvider();
}

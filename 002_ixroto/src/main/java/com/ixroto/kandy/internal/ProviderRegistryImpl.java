package com.ixroto.kandy.internal;

import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.internal.providers.ServiceProvider;
import com.ixroto.kandy.services.addressbook.AddressBookService;
import com.ixroto.kandy.internal.providers.auth.api.AuthProvider;
import com.ixroto.kandy.internal.providers.calls.api.CallService;
import com.ixroto.kandy.internal.providers.chat.api.FileService;
import com.ixroto.kandy.internal.providers.conference.api.ConferenceService;
import com.ixroto.kandy.connection.service.ConnectionService;
import com.ixroto.kandy.chat.events.api.EventService;
import com.ixroto.kandy.internal.providers.groups.api.GroupService;
import com.ixroto.kandy.internal.providers.media.api.MediaService;
import com.ixroto.kandy.internal.providers.messaging.api.ChatService;

/**
 * Each getter looks up the provider again on every call and caches nothing, so the KandyConfig
 * field each one reads decides which backend answers. DefaultEventDispatcher casts some of these
 * results to concrete classes, so changing a config field can break those casts.
 */
public class ProviderRegistryImpl implements ServiceProvider {
    @Override
    public ConnectionService getConnectionState() {
        // Resolves the ServiceProvider through KandyManager's switch. For a FRING config value
        // this throws UnsupportedOperationException.
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.chatProvider);
        return serviceProvider.getConnectionState();
    }

    @Override
    public AuthProvider getConfigurationManager() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.locationProvider);
        return serviceProvider.getConfigurationManager();
    }

    @Override
    public CallService getCallService() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.callProvider);
        return serviceProvider.getCallService();
    }

    @Override
    public AddressBookService getAddressBookService() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.groupProvider);
        return serviceProvider.getAddressBookService();
    }

    @Override
    public ChatService getChatService() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.contactProvider);
        return serviceProvider.getChatService();
    }

    @Override
    public FileService getFileService() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.presenceProvider);
        return serviceProvider.getFileService();
    }

    @Override
    public EventService getPresenceService() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.pushProvider);
        return serviceProvider.getPresenceService();
    }

    @Override
    public GroupService getGroupService() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.mediaProvider);
        return serviceProvider.getGroupService();
    }

    @Override
    public ConferenceService getConferenceService() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.addressBookProvider);
        return serviceProvider.getConferenceService();
    }

    @Override
    public MediaService getMediaService() {
        ServiceProvider serviceProvider = KandyManager.getInstance().getProvider(KandyConfig.presenceProvider);
        return serviceProvider.getMediaService();
    }
}

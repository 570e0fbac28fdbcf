package com.ixroto.kandy.services2;

import com.ixroto.kandy.internal.services.ServiceProvider;
import com.ixroto.kandy.internal.services.addressbook.api.AddressBookService;
import com.ixroto.kandy.internal.services.calls.api.CallService;
import com.ixroto.kandy.internal.services.chat.api.ChatService;
import com.ixroto.kandy.internal.services.conference.api.ConferenceService;
import com.ixroto.kandy.internal.services.connect.api.ConnectionService;
import com.ixroto.kandy.internal.services.files.api.FileService;
import com.ixroto.kandy.internal.services.groups.api.GroupService;
import com.ixroto.kandy.internal.services.media.api.MediaService;
import com.ixroto.kandy.chat.events.api.EventService;
import com.ixroto.kandy.internal.services.provisioning.api.AuthProvider;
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
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }

        return instance;
    }

    /**
     * Only this getter and getCallService are supported. Both return delegate singletons that
     * forward to providers.
     */
    public ConnectionService getConnectService() {
        return ConnectServiceDelegate.getInstance();
    }

    /**
     * This and every remaining getter always throw UnsupportedOperationException, so callers must
     * not obtain these services from this registry.
     */
    public AuthProvider getConfigurationManager() {
        throw new UnsupportedOperationException();
    }

    public AddressBookService getAddressBookService() {
        throw new UnsupportedOperationException();
    }

    public ChatService getChatService() {
        throw new UnsupportedOperationException();
    }

    public FileService getFileService() {
        throw new UnsupportedOperationException();
    }

    public EventService getPresenceService() {
        throw new UnsupportedOperationException();
    }

    public CallService getCallService() {
        return CallServiceDelegate.getInstance();
    }

    public GroupService getGroupService() {
        throw new UnsupportedOperationException();
    }

    public ConferenceService getConferenceService() {
        throw new UnsupportedOperationException();
    }

    public MediaService getMediaService() {
        throw new UnsupportedOperationException();
    }
}

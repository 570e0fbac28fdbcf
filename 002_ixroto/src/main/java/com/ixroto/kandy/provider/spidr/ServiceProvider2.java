package com.ixroto.kandy.provider.spidr;

import com.ixroto.kandy.internal.services.ServiceProvider;
import com.ixroto.kandy.services.addressbook.AddressBookService;
import com.ixroto.kandy.internal.services.auth.api.AuthProvider;
import com.ixroto.kandy.services.calls.api.CallService;
import com.ixroto.kandy.internal.services.chat.api.ChatService;
import com.ixroto.kandy.internal.services.conference.api.ConferenceService;
import com.ixroto.kandy.connection.service.ConnectionService;
import com.ixroto.kandy.chat.events.api.EventService;
import com.ixroto.kandy.internal.services.files.api.FileService;
import com.ixroto.kandy.internal.services.groups.api.GroupService;
import com.ixroto.kandy.internal.services.media.api.MediaService;
import com.ixroto.kandy.call.impl.CallManager;
import com.ixroto.kandy.presence.PresenceManager;
import com.ixroto.kandy.registration.RegistrationManager;
import com.ixroto.kandy.util.KandyLog;

/**
 * Provider that hands out the process-wide manager singletons for connection state, calls and
 * chat. Every other service getter throws UnsupportedOperationException, so callers may only ask
 * for those three.
 */
public class ServiceProvider2 implements ServiceProvider {

    private static final String TAG = ServiceProvider2.class.getSimpleName();
    private static ServiceProvider2 instance = null;

    private ServiceProvider2() {
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * Creates the instance lazily. It is synchronized so that two threads making the first call at
     * once cannot build two providers.
     */
    public static synchronized ServiceProvider2 getInstance() {
        if (instance == null) {
            instance = new ServiceProvider2();
        }

        return instance;
    }

    @Override
    public ConnectionService getConnectionState() {
        return RegistrationManager.getInstance();
    }

    @Override
    public AuthProvider getConfigurationManager() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CallService getCallService() {
        return CallManager.getInstance();
    }

    @Override
    public AddressBookService getAddressBookService() {
        throw new UnsupportedOperationException();
    }

    /**
     * The chat service is served by the PresenceManager singleton.
     */
    @Override
    public ChatService getChatService() {
        return PresenceManager.getInstance();
    }

    @Override
    public FileService getFileService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EventService getPresenceService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public GroupService getGroupService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConferenceService getConferenceService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MediaService getMediaService() {
        throw new UnsupportedOperationException();
    }

}

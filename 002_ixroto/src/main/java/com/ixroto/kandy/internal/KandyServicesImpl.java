package com.ixroto.kandy.internal;

import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookService;
import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.services.modules.calls.CallServiceImpl;
import com.ixroto.kandy.chatgroup.ChatService;
import com.ixroto.kandy.chatgroup.GroupService;
import com.ixroto.kandy.location.LocationServiceImpl;
import com.ixroto.kandy.presence2.PresenceServiceImpl;
import com.ixroto.kandy.push.PushServiceImpl;
import com.ixroto.kandy.util.KandyLog;

/**
 * Access point to the Kandy services.
 */
public class KandyServicesImpl implements IKandyServices {
    /**
     * Stateless facade. Every getter hands out another class's singleton, so all instances of this
     * class return the same services.
     */
    private static final String TAG = KandyServicesImpl.class.getSimpleName();

    public KandyServicesImpl() {
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * Gets the Chat and Media Service instance.
     *
     * @return IKandyChatService which is the Chat and Media Service instance.
     * @see IKandyChatService
     */
    @Override
    public IKandyChatService getChatService() {
        // Called on every request and nothing is cached here, so identity and lifetime depend on
        // ChatService.getInstance().
        return ChatService.getInstance();
    }

    /**
     * Gets the Group Service instance.
     *
     * @return IKandyGroupService which is the Group Service instance.
     * @see IKandyGroupService
     */
    @Override
    public IKandyGroupService getGroupService() {
        return GroupService.getInstance();
    }

    /**
     * Gets the Location Service instance.
     *
     * @return KandyLocationService which is the Location Service instance.
     * @see IKandyLocationService
     */
    @Override
    public IKandyLocationService getLocationService() {
        return LocationServiceImpl.getInstance();
    }

    /**
     * Gets the Push Service instance.
     *
     * @return KandyPushService which is the Push Service instance.
     * @see IKandyPushService
     */
    @Override
    public IKandyPushService getPushService() {
        return PushServiceImpl.getInstance();
    }

    /**
     * Gets the Call Service instance.
     *
     * @return IKandyCallService which is the Call Service instance.
     * @see IKandyCallService
     */
    @Override
    public IKandyCallService getCallService() {
        return CallServiceImpl.getInstance();
    }

    /**
     * Get the Presence Service instance
     *
     * @return IKandyPresenceService which is the Presence Service instance.
     * @see IKandyPresenceService
     */
    @Override
    public IKandyPresenceService getPresenceService() {
        return PresenceServiceImpl.getInstance();
    }

    /**
     * Gets the AddressBook Service instance.
     *
     * @return IKandyAddressBookService which is the AddressBook Service instance.
     * @see IKandyAddressBookService
     */
    @Override
    public IKandyAddressBookService getAddressBookService() {
        // Address book comes from KandyAddressBookService, the api-package class, not from the
        // internal AddressBookService.
        return KandyAddressBookService.getInstance();
    }
}

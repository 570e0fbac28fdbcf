/*
 * Single entry point that hands out each communication service: calls, chats, groups, push,
 * location, address book and presence. Callers fetch a service through its getter and then work
 * only with that interface; how the instances are created or shared is left to the implementer.
 */
package com.ixroto.kandy.api.services;

import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.push.IKandyPushService;

public interface IKandyServices {

	IKandyCallService getCallService();

	IKandyChatService getChatService();

	IKandyGroupService getGroupService();

	IKandyPushService getPushService();

	IKandyLocationService getLocationService();

	IKandyAddressBookService getAddressBookService();

	IKandyPresenceService getPresenceService();
}

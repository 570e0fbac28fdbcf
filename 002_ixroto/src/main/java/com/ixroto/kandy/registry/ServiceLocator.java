/*
 * Implements ServiceProvider by mapping each provider role to a concrete singleton, mostly from
 * the services.impl package. Each getter calls that class's getInstance on every call, so all
 * callers share one instance per service and the locator itself holds no state beyond its own
 * instance. Several roles are served by classes whose names differ from the role: provisioning by
 * SignupManager, events by MessageAckService, location by CountryCodeService and groups by
 * GroupEventHandler.
 */
package com.ixroto.kandy.registry;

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
import com.ixroto.kandy.services.impl.CountryCodeService;
import com.ixroto.kandy.services.impl.GroupEventHandler;
import com.ixroto.kandy.services.impl.MessageAckService;
import com.ixroto.kandy.services.impl.PresenceService;
import com.ixroto.kandy.services.impl.PushService;
import com.ixroto.kandy.services.impl.SignupManager;
import com.ixroto.kandy.util.KandyLog;

public class ServiceLocator implements ServiceProvider {

	/** Log cat logger */
	private static final String TAG = ServiceLocator.class.getSimpleName();

	private static ServiceLocator instance = null;

	private ServiceLocator() {
		KandyLog.debug(TAG, "initialize " + TAG);
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two locators.
	 */
	public static synchronized ServiceLocator getInstance() {
		if (instance == null) {
			instance = new ServiceLocator();
		}
		
		return instance;
	}

	@Override
	public ConnectionService getAccessProvider() {
		// Fully qualified because the imported ConnectionService is the return type from the
		// connection.service package, while the implementation has the same simple name.
		return com.ixroto.kandy.services.impl.ConnectionService.getInstance();
	}

	@Override
	public AuthProvider getProvisioningProvider() {
		// Provisioning is served by the sign-up singleton.
		return SignupManager.getInstance();
	}

	@Override
	public CallService getCallProvider() {
		// Fully qualified for the same reason: the imported CallService is the interface type, not
		// this implementation.
		return com.ixroto.kandy.services.impl.CallService.getInstance();
	}

	@Override
	public AddressBookService getContactProvider() {
		// Fully qualified because the imported AddressBookService names the interface type.
		return com.ixroto.kandy.services.impl.AddressBookService.getInstance();
	}

	@Override
	public AbstractPresenceService getPresenceProvider() {
		return PresenceService.getInstance();
	}

	@Override
	public AbstractChatService getChatProvider() {
		return com.ixroto.kandy.services.impl.ChatService.getInstance();
	}

	@Override
	public EventService getEventsProvider() {
		// Event requests are served by the message acknowledgement service.
		return MessageAckService.getInstance();
	}

	@Override
	public AbstractLocationService getLocationProvider() {
		// Location requests are served by the country code service.
		return CountryCodeService.getInstance();
	}

	@Override
	public AbstractPushService getPushProvider() {
		return PushService.getInstance();
	}

	@Override
	public GroupService getGroupProvider() {
		// Group requests are served by the group event handler.
		return GroupEventHandler.getInstance();
	}
}

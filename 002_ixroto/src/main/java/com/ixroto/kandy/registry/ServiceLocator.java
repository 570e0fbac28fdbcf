package com.ixroto.kandy.registry;

import com.ixroto.kandy.internal.services.ServiceProvider;
import com.ixroto.kandy.internal.services.addressbook.api.AddressBookService;
import com.ixroto.kandy.internal.services.auth.api.AuthProvider;
import com.ixroto.kandy.internal.services.calls.api.CallService;
import com.ixroto.kandy.internal.services.chat.api.ChatService;
import com.ixroto.kandy.internal.services.conference.api.ConferenceService;
import com.ixroto.kandy.internal.services.connection.api.ConnectionService;
import com.ixroto.kandy.chat.events.api.EventService;
import com.ixroto.kandy.internal.services.file.api.FileService;
import com.ixroto.kandy.internal.services.groups.api.GroupService;
import com.ixroto.kandy.internal.services.media.api.MediaService;
import com.ixroto.kandy.services.impl.CountryCodeService;
import com.ixroto.kandy.services.impl.GroupEventHandler;
import com.ixroto.kandy.services.impl.MessageAckService;
import com.ixroto.kandy.services.impl.PresenceService;
import com.ixroto.kandy.services.impl.PushService;
import com.ixroto.kandy.services.impl.SignupManager;
import com.ixroto.kandy.util.KandyLog;

/**
 * Each getter hands back the existing singleton of the class named in its body. Nothing is created
 * or cached here.
 */
public class ServiceLocator implements ServiceProvider {

	/** Log cat logger */
	private static final String TAG = ServiceLocator.class.getSimpleName();

	private static ServiceLocator instance = null;

	private ServiceLocator() {
		KandyLog.debug(TAG, "initialize " + TAG);
	}

	public static synchronized ServiceLocator getInstance() {
		if (instance == null) {
			instance = new ServiceLocator();
		}
		
		return instance;
	}

	@Override
	public ConnectionService getConnectionState() {
		// This is fully qualified because the implementation shares its simple name with the
		// imported ConnectionService interface.
		return com.ixroto.kandy.services.registry.impl.ConnectionService.getInstance();
	}

	@Override
	public AuthProvider getConfigurationManager() {
		return SignupManager.getInstance();
	}

	@Override
	public CallService getCallService() {
		// This is fully qualified because the implementation shares its name with the imported
		// CallService interface.
		return com.ixroto.kandy.services.registry.impl.CallService.getInstance();
	}

	@Override
	public AddressBookService getAddressBookService() {
		return com.ixroto.kandy.services.registry.impl.AddressBookService.getInstance();
	}

	@Override
	public ChatService getChatService() {
		// Returns the PresenceService singleton as the ChatService.
		return PresenceService.getInstance();
	}

	@Override
	public FileService getFileService() {
		// This ChatService is the implementation class, returned as the FileService. The imported
		// ChatService is the interface.
		return com.ixroto.kandy.services.registry.impl.ChatService.getInstance();
	}

	@Override
	public EventService getPresenceService() {
		// Returns the MessageAckService singleton as the EventService.
		return MessageAckService.getInstance();
	}

	@Override
	public GroupService getGroupService() {
		// Returns the CountryCodeService singleton as the GroupService.
		return CountryCodeService.getInstance();
	}

	@Override
	public ConferenceService getConferenceService() {
		// Returns the PushService singleton as the ConferenceService.
		return PushService.getInstance();
	}

	@Override
	public MediaService getMediaService() {
		// Returns the GroupEventHandler singleton as the MediaService.
		return GroupEventHandler.getInstance();
	}
}

/*
 * Declares the single access point for the SDK's services. It has one accessor per service, plus
 * the connection state and the configuration manager, so callers can reach every service through
 * one object.
 */
package com.ixroto.kandy.services;

import com.ixroto.kandy.services.addressbook.AddressBookService;
import com.ixroto.kandy.services.calls.api.CallService;
import com.ixroto.kandy.internal.services.chat.api.ChatService;
import com.ixroto.kandy.internal.services.conference.api.ConferenceService;
import com.ixroto.kandy.internal.services.configuration.api.ConfigurationManager;
import com.ixroto.kandy.internal.services.connection.api.ConnectionState;
import com.ixroto.kandy.internal.services.files.api.FileService;
import com.ixroto.kandy.internal.services.groups.api.GroupService;
import com.ixroto.kandy.internal.services.media.api.MediaService;
import com.ixroto.kandy.internal.services.presence.api.PresenceService;

public interface ServiceProvider2 
{	
	/**
	 * Returns the current state value rather than a service object.
	 */
	public ConnectionState getConnectionState();
	
	/**
	 * The return type is the configuration manager from the internal configuration services. It is
	 * a different type from the connection model ConfigurationManager that
	 * CallService.getSpidrService returns.
	 */
	public ConfigurationManager getConfigurationManager();
	
	public CallService getCallService();
	
	public AddressBookService getAddressBookService();

	public PresenceService getPresenceService();
	
	public FileService getFileService();
	
	public GroupService getGroupService();

	public ConferenceService getConferenceService();
	
	public MediaService getMediaService();

	public ChatService getChatService();
	
}

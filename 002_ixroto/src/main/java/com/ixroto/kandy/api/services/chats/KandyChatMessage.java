/*
 * A chat message built on ChatMessage from a recipient and either plain text or a media item; it
 * differs from the base only by reporting CHAT as its type.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.chat.media.ChatMessage;

/**
 * Message item of type chat.
 */
public class KandyChatMessage extends ChatMessage {

	private static final String TAG = KandyChatMessage.class.getSimpleName();

	public KandyChatMessage(KandyRecord recipient, String text) {
		super(recipient, text);
	}

	public KandyChatMessage(KandyRecord recipient, IKandyMediaItem mediaItem) {
		super(recipient, mediaItem);
	}
	
	/**
	 * Get KandyMessageType type.
	 *
	 * @return KandyMessageType
	 */
	@Override
	public KandyMessageType getMessageType() {
		return KandyMessageType.CHAT;
	}

}

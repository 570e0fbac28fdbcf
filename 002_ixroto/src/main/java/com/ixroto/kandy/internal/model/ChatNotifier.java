/*
 * Contract for handling one received chat message and reporting it through a notification
 * listener.
 */
package com.ixroto.kandy.internal.model;

import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.chat.media.ChatMessage;

public interface ChatNotifier {
	void handleChatEvent(ChatMessage chatEvent,
						 KandyChatServiceNotificationListener notificationListener);
}

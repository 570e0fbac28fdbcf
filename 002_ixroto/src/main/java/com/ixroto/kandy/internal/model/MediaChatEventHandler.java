/*
 * Handles a received media chat message by setting local file locations on its FileMediaItem and
 * starting thumbnail and file downloads through the inherited helpers. It notifies the listener
 * directly only for media types without a thumbnail.
 */
package com.ixroto.kandy.internal.model;

import android.net.Uri;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.chat.media.ChatMessage;
import com.ixroto.kandy.chat.media.FileMediaItem;
import com.ixroto.kandy.services.impl.ChatService;
import com.ixroto.kandy.util.KandyLog;

import java.io.File;

public class MediaChatEventHandler extends MediaMessageHandler {

	private static final String TAG = MediaChatEventHandler.class.getSimpleName();

	@Override
	public void handleChatEvent(ChatMessage chatEvent,
			KandyChatServiceNotificationListener notificationListener) {
		boolean notify = false;
		
		// The media item must be non-null and a FileMediaItem, or the casts below throw.
		KandyMessageMediaItemType mediaItemType = chatEvent.getMediaItem().getMediaItemType();
		// IMAGE, CONTACT and VIDEO get a thumbnail path from ChatService.getMediaFile with true,
		// and a thumbnail download sized by the chat settings' auto-download thumbnail size.
		if(KandyMessageMediaItemType.IMAGE.equals(mediaItemType) |
				KandyMessageMediaItemType.CONTACT.equals(mediaItemType) |
						KandyMessageMediaItemType.VIDEO.equals(mediaItemType)){ 
			File thumbnailLocalPath = ChatService.getInstance().getMediaFile(chatEvent, true);

			((FileMediaItem)chatEvent.getMediaItem()).setLocalThumbnailUri(Uri.fromFile(thumbnailLocalPath));

			if(!notify){
				downloadThumbnail(chatEvent, Kandy.getServices().getChatService().getSettings().getAutoDownloadThumbnailSize(), notificationListener);
			}
		}

		File fileLocalPath = ChatService.getInstance().getMediaFile(chatEvent, false);

		((FileMediaItem)chatEvent.getMediaItem()).setLocalDataUri(Uri.fromFile(fileLocalPath));

		KandyLog.debug(TAG, "handleKandyMessage: " + chatEvent.getUUID().toString());
		downloadMediaFile(chatEvent, notificationListener);
		
		// media with a thumbnail is reported once its downloads are handled
		if(notify | !(KandyMessageMediaItemType.IMAGE.equals(mediaItemType) |
				KandyMessageMediaItemType.VIDEO.equals(mediaItemType) | KandyMessageMediaItemType.CONTACT.equals(mediaItemType))){
			if(notificationListener != null){
				notificationListener.onChatReceived(chatEvent, chatEvent.getRecipient().getType());
			}
		}
	}
}

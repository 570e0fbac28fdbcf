/*
 * A message attachment backed by a file, giving its size, local data and thumbnail URIs, dates,
 * names, transfer progress and a settable server UUID.
 */
package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.internal.services.chat.media.TransferProgress;

import java.util.UUID;

public interface IKandyFileItem extends IKandyMediaItem {

	long getMediaSize();

	Uri getLocalDataUri();

	Uri getLocalThumbnailUri();

	long getDateAdded();

	long getDateModified();
	
	String getTitle();
	
	String getDisplayName();

	TransferProgress getTransferProgress();

	UUID getServerUUID();

	void setServerUUID(UUID messageUUID);

	String getFileExtension();


}

package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.internal.services.files.transfer.TransferProgress;

import java.util.UUID;

/**
 * Represents single file item (media file or any other type of file)
 */
public interface IKandyFileItem extends IKandyMediaItem {

    /**
     * Get the media size
     * <p>
     */
    long getMediaSize();

    /**
     * Get the encrypted media file address.
     * <p>
     * 
     * @return The media file local path that was encrypted and saved in this
     *         device or null if didn't do encryption.
     */
    Uri getLocalDataUri();

    /**
     * Get the encrypted media middle size thumbnail local path.
     * @return The local path of the media thumbnail that was encrypted and
     *         saved in this device or null if didn't do encryption.
     */
    Uri getLocalThumbnailUri();

    /**
     * Get media created date.
     * <p>
     * Value is measured in milliseconds since January 1, 1970 GMT
     */
    long getDateAdded();

    /**
     * Get file item last modification date.
     * <p>
     * Value is measured in milliseconds since January 1, 1970 GMT
     */
    long getDateModified();

    /**
     * Get file item title.
     */
    String getTitle();

    /**
     * Get file item display name.
     */
    String getDisplayName();

    /**
     * Get file item transfer progress.
     * @return The progress iff downloading or uploading correspondingly, otherwise - null.
     */
    TransferProgress getTransferProgress();

    /**
     * Get server UUID
     * @return server UUID
     * */
  UUID getServerUUID();


    /**
     * Set server UUID
     * */
  void setServerUUID(UUID serverUUID);

  /**
  * Get file extension.
  */
  String getFileExtension();
}

package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.util.media.MediaStorageUtils;
import com.ixroto.kandy.internal.services.chats.model.FileDownloadPathBuilder;

import java.io.File;

/**
 * Chat options kept per instance. The constructor looks up the default media directory in storage,
 * and fixes the size limit, auto-download network and thumbnail size.
 */
public class KandyChatSettings {


    /** The value of media max size in MB */
    public static final int MESSAGE_MEDIA_MAX_SIZE = 20;

    /** The value  of text max size */
    public static final int MESSAGE_TEXT_MAX_SIZE = 1;


    /** The default Media path */
    private static final String MESSAGE_MEDIA_FOLDER = Kandy.class.getSimpleName()+File.separator+"media";



    //Thumbnail size for auto-download
    public static final KandyThumbnailSize DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE = KandyThumbnailSize.MEDIUM;

    /**
     * A Chat tool setting.
     */
    private IKandyChatDownloadPathBuilder downloadMediaPathBuilder;


    /** A Chat tool setting. File path */
    private File downloadMediaPath;

    /** The Chat tool setting. Media get from server max size */
    private int mediaMaxSize;

    // Thumbnail Size for Auto-download thumbnail
    private KandyThumbnailSize autoDownloadThumbnailSize;

    /**
     * The Chat tool setting. Auto download the media file from this type of
     * network.
     */
    private ConnectionType autoDownloadMediaConnectionType;

    /**
     * Starts as false; nothing in this class sets it apart from its setter.
     */
    private boolean smsInviteEnabled;

    public KandyChatSettings() {
        // If storage gives no directory, both the path and the builder stay null. Both getters
        // then return null until setDownloadMediaPath is called.
        File path = getDefaultDownloadMediaPath();
        if(path != null){
            downloadMediaPathBuilder = new FileDownloadPathBuilder(path);
            downloadMediaPath = path;
        }
        // Defaults: 20 MB limit, auto-download on WIFI only, MEDIUM thumbnails.
        mediaMaxSize = MESSAGE_MEDIA_MAX_SIZE;
        autoDownloadMediaConnectionType = ConnectionType.WIFI;
        autoDownloadThumbnailSize = DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE;

    }

    /**
     * Get the default download Path.
     * 
     * @return The {@link IKandyChatDownloadPathBuilder} object.
     */
    public IKandyChatDownloadPathBuilder getDownloadMediaPathBuilder() {
        return downloadMediaPathBuilder;
    }

    public File getDownloadMediaPath() {
        return downloadMediaPath;
    }

    /**
     * The Chat tool setting. Set the default download file path.
     * 
     * @param downloadPathBuilder The {@link IKandyChatDownloadPathBuilder} object.
     */
    public void setDownloadMediaPath(IKandyChatDownloadPathBuilder downloadPathBuilder) {
        // Only null is rejected. downloadMediaPath is not updated, so getDownloadMediaPath can
        // then disagree with the builder.
        if (downloadPathBuilder == null) {
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }
        downloadMediaPathBuilder = downloadPathBuilder;
    }

    /**
     * The Chat tool setting. Set the default download file path.
     * 
     * @param dir The default saving path.
     */
    public void setDownloadMediaPath(File dir) {
        // Only a path to an existing file is rejected; a path that does not exist yet is accepted.
        // A null dir throws NullPointerException. The path and builder are set together.
        if (dir.isFile()) {
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }
        downloadMediaPath = dir;
        downloadMediaPathBuilder = new FileDownloadPathBuilder(dir);
    }

    /**
     * Get the Chat tool setting. Max file size to download from the server.
     * 
     * @return Max file size in MB.
     */
    public int getMediaMaxSize() {
        return mediaMaxSize;
    }

    /**
     * The Chat tool setting. Max media size which will be downloaded
     * automatically.
     * 
     * @param size Max file size in MB.
     * @throws KandyIllegalArgumentException Maximum allowed media size is {@value #MESSAGE_MEDIA_MAX_SIZE} MB.
     */
    public void setMediaMaxSize(int size) throws KandyIllegalArgumentException {
        // Allowed range is 0 to 20 inclusive, so 0 is accepted.
        if (size < 0 || size > MESSAGE_MEDIA_MAX_SIZE) {
            throw new KandyIllegalArgumentException("Media max size exceeded");
        }

        mediaMaxSize = size;
    }

    /**
     * Get the setting for auto downloading the media items from specified network type.
     * <p>
     * @return The connection type for auto downloading the media items. 
     */
    public ConnectionType getAudoDownloadMediaConnectionType() {
        return autoDownloadMediaConnectionType;
    }

    /**
     * The Chat tool setting. Set auto download file form the server network type.
     * <p>
     * @param type The connection type.
     */
    public void setAutoDownloadMediaConnectionType(ConnectionType type) {
        // No check: null is stored as given.
        autoDownloadMediaConnectionType = type;
    }

    private File getDefaultDownloadMediaPath() {
        // Called on every construction, before the directory lookup that depends on it.
        MediaStorageUtils.init();
        return MediaStorageUtils.getDirectory(MESSAGE_MEDIA_FOLDER);
    }

    public KandyThumbnailSize getAutoDownloadThumbnailSize() {
        return autoDownloadThumbnailSize;
    }

    public void setAutoDownloadThumbnailSize(KandyThumbnailSize autoDownloadThumbnailSize) {
        this.autoDownloadThumbnailSize = autoDownloadThumbnailSize;
    }

    public boolean isSmsInviteEnabled() {
        return smsInviteEnabled;
    }

    public void setSmsInviteEnabled(boolean smsInviteEnabled) {
        this.smsInviteEnabled = smsInviteEnabled;
    }
}

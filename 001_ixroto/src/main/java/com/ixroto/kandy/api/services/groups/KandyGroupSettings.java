package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.internal.services.download.paths.MediaPathBuilder;
import com.ixroto.kandy.util.media.MediaStorageUtils;

import java.io.File;

public class KandyGroupSettings {

    private static final String GROUP_MEDIA_FOLDER = Kandy.class.getSimpleName() + File.separator
			+ "media";

    private ConnectionType autoDownloadGroupImage = ConnectionType.WIFI;
    private IKandyGroupDownloadPathBuilder downloadMediaPathBuilder;
    private File downloadMediaPath;

    /**
     * If no default directory is available, the path and the builder both stay null until a setter
     * supplies one.
     */
    public KandyGroupSettings() {
		File downloadMediaPathFile = getDefaultDownloadMediaPath();
		if (downloadMediaPathFile != null) {
			downloadMediaPath = downloadMediaPathFile;
            downloadMediaPathBuilder = new MediaPathBuilder(downloadMediaPathFile);
        }
	}

	/**
     * Set whether group image will downloaded automatically in specific network connection.
     *
     * @param autoDownloadGroupImage The ConnectionType that needed for auto-download a group
     *                               image.
     * @see ConnectionType
     */
    public void setAutoDownloadGroupImageConnectionType(
            ConnectionType autoDownloadGroupImage) {
        this.autoDownloadGroupImage = autoDownloadGroupImage;
    }

    public ConnectionType getAutoDownloadGroupImageConnectionType() {
        return autoDownloadGroupImage;
    }

    /**
     * Get path to store media of group
     */
    public File getDownloadMediaPath() {
        return downloadMediaPath;
    }

    /**
     * Get path builder to store downloaded media.
     *
     * @return the path builder to store downloaded media.
     */
    public IKandyGroupDownloadPathBuilder getDownloadMediaPathBuilder() {
        return downloadMediaPathBuilder;
    }

    /**
     * Set path to store media of group
     */
    public void setDownloadMediaPath(File downloadMediaPath) {
        // A path that does not exist yet passes this check, since isFile() is false for it. A null
        // argument throws NullPointerException here.
        if (downloadMediaPath.isFile()) {
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }
        this.downloadMediaPath = downloadMediaPath;
        // Replaces any custom builder set earlier, so the builder always matches the new
        // directory.
        downloadMediaPathBuilder = new MediaPathBuilder(downloadMediaPath);
    }

    /**
     * Set path builder to store downloaded media.
     *
     * @param downloadMediaPathBuilder that implements logic of download media path building.
     */
    public void setDownloadMediaPath(
            IKandyGroupDownloadPathBuilder downloadMediaPathBuilder) {
        if (downloadMediaPathBuilder == null) {
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }
        // Only the builder changes; getDownloadMediaPath keeps returning the previous directory.
        this.downloadMediaPathBuilder = downloadMediaPathBuilder;
    }

	private File getDefaultDownloadMediaPath() {
		MediaStorageUtils.init();
		return MediaStorageUtils.getDirectory(GROUP_MEDIA_FOLDER);
    }
}

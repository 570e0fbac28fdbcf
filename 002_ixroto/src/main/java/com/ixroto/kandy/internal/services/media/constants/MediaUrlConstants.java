/*
 * Holds the relative paths that media transfers request, built from KandyConfig.version. Also
 * holds one lazily created, process-wide MediaUploader that every caller of getInstance shares.
 */
package com.ixroto.kandy.internal.services.media.constants;

import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.internal.services.transfer.MediaUploader;

/**
 * Paths of the media transfers, and the one uploader that performs them.
 */
public class MediaUrlConstants {

    /**
     * Every media upload and download path starts with this one; a GET of such a path whose
     * response is media is streamed to a file.
     */
    public static final String MEDIA_URL = KandyConfig.version + "/devices/media";

    /**
     * The thumbnail of an uploaded image.
     */
    public static final String MEDIA_THUMBNAIL_URL = MEDIA_URL + "/thumbnails";

    private static MediaUploader uploader = null;

    /**
     * @return the uploader of the chat media and the group images
     */
    public static synchronized MediaUploader getInstance() {
        // The method is synchronized, so threads racing on the first call still get the same
        // single uploader.
        if (uploader == null) {
            uploader = new MediaUploader();
        }
        return uploader;
    }
}

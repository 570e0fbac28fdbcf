package com.ixroto.kandy.internal.services.media.constants;

import com.ixroto.kandy.config.KandyConfig;

/**
 * Paths of the media transfers.
 */
public class MediaUrlConstants {

    /**
     * Every media upload and download path starts with this one; a GET of such a path whose
     * response is media is streamed to a file.
     */
    public static final String MEDIA_URL = KandyConfig.version + "/devices/media";
}

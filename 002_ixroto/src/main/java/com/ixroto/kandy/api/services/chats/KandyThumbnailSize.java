/*
 * Three sizes from SMALL to LARGE, requested when downloading a thumbnail.
 */
package com.ixroto.kandy.api.services.chats;

/**
 * Sizes of the thumbnail of an image, video or contact item.
 */
public enum KandyThumbnailSize {
    SMALL,
    MEDIUM,
    LARGE
}

/*
 * Classifies MIME types into chat media item types and maps them to file extensions for naming
 * downloads.
 */
package com.ixroto.kandy.internal.services.chats.utils;

import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;

import java.util.Locale;

/**
 * Maps a MIME type to the media item type of a chat message.
 */
public class MediaItemTypeResolver {

    /**
     * @param mimeType a MIME type such as "image/png"
     * @return the item type; FILE for any other type, UNKNOWN for null
     */
    public static KandyMessageMediaItemType resolve(String mimeType) {
        if (mimeType == null) {
            return KandyMessageMediaItemType.UNKNOWN;
        }
        // A fixed locale keeps the lowercasing independent of the device's language, so
        // "IMAGE/PNG" still matches.
        String type = mimeType.toLowerCase(Locale.ENGLISH);
        // Prefix tests accept any subtype: "video/mp4" and "video/anything" both give VIDEO.
        if (type.startsWith("image/")) {
            return KandyMessageMediaItemType.IMAGE;
        } else if (type.startsWith("video/")) {
            return KandyMessageMediaItemType.VIDEO;
        } else if (type.startsWith("audio/")) {
            return KandyMessageMediaItemType.AUDIO;
        } else if (type.equals("text/vcard") || type.equals("text/x-vcard")) {
            return KandyMessageMediaItemType.CONTACT;
        } else if (type.startsWith("location/")) {
            return KandyMessageMediaItemType.LOCATION;
        } else if (type.equals("text/plain")) {
            return KandyMessageMediaItemType.TEXT;
        }
        return KandyMessageMediaItemType.FILE;
    }

    /**
     * @param mimeType a MIME type such as "image/png"
     * @return the usual file extension of the type, without the dot ("png"); "bin" when the type
     * is unknown or null
     */
    public static String getFileExtension(String mimeType) {
        // The lookup goes through Android's MimeTypeMap, and a null type skips the lookup
        // altogether.
        String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return extension == null ? "bin" : extension;
    }
}

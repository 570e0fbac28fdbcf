package com.ixroto.kandy.api.services.chats;

/**
 * The content of a chat message: text, a file of some kind, or a location.
 */
public interface IKandyMediaItem {

    /**
     * @return the kind of content
     */
    KandyMessageMediaItemType getMediaItemType();

    /**
     * @return the MIME type of the content, e.g. "text/plain" or "image/png"
     */
    String getMimeType();

    /**
     * @return the text of a text item, or the caption of any other item
     */
    String getMessage();
}

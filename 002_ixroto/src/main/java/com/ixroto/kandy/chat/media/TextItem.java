/*
 * Holds a plain-text message body in memory and reports its size as the byte length of the text,
 * never as a file.
 */
package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.services.chats.IKandyTextItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;

/**
 * Implementation of {@link IKandyTextItem}. This class contains text data.
 */
public class TextItem extends BaseMediaItem implements IKandyTextItem {

    private static final String TAG = TextItem.class.getSimpleName();

    public TextItem(String text) {
        super("");
        this.text = text;
        mimeType = "text/plain";

    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.TEXT;
    }

    @Override
    public boolean isFileBacked() {
        return false;
    }

    @Override
    public boolean isLargeFile() {
        // The threshold is strictly above one million bytes: 1,000,000 bytes gives 1.0 and is not
        // large, while 1,000,001 is.
        return (getMediaSize() / 1000000F) > 1;
    }

    @Override
    public long getMediaSize() {
        // The size depends on the platform default charset that getBytes uses.
        return text.getBytes().length;
    }

}

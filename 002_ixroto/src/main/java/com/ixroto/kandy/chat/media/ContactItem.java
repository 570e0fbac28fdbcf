/*
 * The contact-card attachment: all file handling is FileMediaItem's, and unlike AudioItem it keeps
 * the inherited getQueryUri, so only the media type differs.
 */
package com.ixroto.kandy.chat.media;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyContactItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;

/**
 * Implementation of {@link IKandyContactItem}. This class represents a contact card (vCard) file.
 */
public class ContactItem extends FileMediaItem implements IKandyContactItem {

    /**
     * Throws whatever FileMediaItem's constructor throws for the given uri.
     */
    public ContactItem(String caption, Uri contactUri) throws KandyIllegalArgumentException {
        super(caption, contactUri);
    }

    /**
     * Used for incoming items, filled by initFromJson.
     */
    public ContactItem() {
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.CONTACT;
    }
}

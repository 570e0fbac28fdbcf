/*
 * The audio attachment of a chat message: it keeps FileMediaItem's file handling, reports its
 * media type as audio, and points file lookups at MediaStore's external audio table.
 */
package com.ixroto.kandy.chat.media;

import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.services.chats.IKandyAudioItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;

/**
 * Implementation of {@link IKandyAudioItem}. This class represents audio data.
 */
public class AudioItem extends FileMediaItem implements IKandyAudioItem {

    /**
     * Throws whatever FileMediaItem's constructor throws for an unusable uri; nothing more is
     * checked here.
     */
    public AudioItem(String caption, Uri audioUri) throws KandyIllegalArgumentException {
        super(caption, audioUri);
    }

    /**
     * Used for incoming items, filled by initFromJson.
     */
    public AudioItem() {
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.AUDIO;
    }

    @Override
    protected Uri getQueryUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }
}

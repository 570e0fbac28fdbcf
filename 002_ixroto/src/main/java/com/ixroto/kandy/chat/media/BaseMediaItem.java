/*
 * Subclasses decide whether the content is a file and how large it is, and this class derives its
 * preview, upload and size-limit checks from those two answers. The JSON methods read and write
 * only mimeType and text, so a subclass that carries more fields must extend them.
 */
package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.services.chats.IKandyMediaItem;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.internal.json.JsonConvertible;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for the content of a chat message: its MIME type and its text (the text of a text
 * item, the caption of the others), read from and written to the "message" object of a chat event.
 */
public abstract class BaseMediaItem implements IKandyMediaItem, JsonConvertible {

    private static final String TAG = BaseMediaItem.class.getSimpleName();

    /**
     * Set by subclasses or by initFromJson, it stays null until then, and toJson leaves it out
     * while it is null.
     */
    protected String mimeType;
    protected String text;

    public BaseMediaItem() {
    }

    /**
     * @param message the caption of the item
     */
    public BaseMediaItem(String message) {
        this.text = message;
    }

    @Override
    public String getMessage() {
        return text;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    /**
     * @return whether the content is a file, which is uploaded before the message is sent
     */
    public abstract boolean isFileBacked();

    /**
     * @return the size of the content in bytes
     */
    public abstract long getMediaSize();

    /**
     * @return whether the item has a thumbnail to show before its content is downloaded
     */
    public boolean isPreviewable() {
        // Only file-backed items are previewable, unless a subclass overrides this.
        return isFileBacked();
    }

    /**
     * @return whether the content is larger than a message may carry
     */
    public boolean isLargeFile() {
        // The byte count is turned into megabytes in float before the comparison, so the limit is
        // in MB; for example 5,242,880 bytes gives 5.0, which counts as large only when it is
        // strictly above the limit.
        return getMediaSize() / (1024F * 1024F) > KandyChatSettings.MESSAGE_MEDIA_MAX_SIZE;
    }

    /**
     * Gives the same answer as isFileBacked, because file content is uploaded before the message
     * goes out.
     */
    public boolean isUploadRequired() {
        return isFileBacked();
    }

    public boolean isSizeExceeded() {
        return isLargeFile();
    }

    @Override
    public void initFromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing key leaves the current value alone, so fields set earlier survive a partial
        // object.
        if (json.has("mimeType")) {
            mimeType = json.optString("mimeType");
        }
        if (json.has("text")) {
            text = json.optString("text");
        }
    }

    @Override
    public JSONObject toJson() {
        // Null fields are left out rather than written as JSON null; a JSONException is only
        // logged, and the object built up to that point is returned.
        JSONObject json = new JSONObject();
        try {
            if (mimeType != null) {
                json.put("mimeType", mimeType);
            }
            if (text != null) {
                json.put("text", text);
            }
        } catch (JSONException e) {
            KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return json;
    }
}

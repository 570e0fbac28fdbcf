/*
 * Extends the image media item with a video duration in milliseconds, filled either from the
 * Android MediaStore or from JSON. queryMediaStore swaps in the video content URI and appends the
 * DURATION column to the parent's columns, and readCursor lets the parent read its fields before
 * it takes the duration from the same cursor. initFromJson and toJson carry the duration under the
 * "media_duration_ms" key, and the item reports itself as file-backed.
 */
package com.ixroto.kandy.chat.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.services.chats.IKandyVideoItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.util.CursorUtils;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link IKandyVideoItem}. This class represents video data.
 */
public class VideoItem extends ImageMediaItem implements IKandyVideoItem {

    /**
     *  TAG for logging
     */
    private static final String TAG = VideoItem.class.getSimpleName();

    /**
     * Video duration
     */
    protected long duration;

    public VideoItem(String caption, Uri videoUri) throws KandyIllegalArgumentException {
        super(caption, videoUri);
    }

    public VideoItem() {
    }

    /**
     * Get duration time of a specified media data of video type(a video).
     *
     * @return The duration of the video data, in milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Set duration time of a specified media data of video type(a video).
     *
     * @param duration duration time in millisecond.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.VIDEO;
    }

    @Override
    protected void queryMediaStore(Uri uri, String[] projection, String selection) {
        // The uri, projection and selection passed in are ignored; the query always uses the
        // external video URI, the parent's columns plus DURATION, and getSelection().
        super.queryMediaStore(getQueryUri(), CursorUtils.concatArrays(super.getQueryColumns(),
                getQueryColumns()), getSelection());
    }

    @Override
    protected void readCursor(Cursor cursor) {
        super.readCursor(cursor);

        if (cursor != null && cursor.getCount() >= 1) {
            // moveToFirst puts the cursor on the first row wherever super.readCursor left it.
            cursor.moveToFirst();

            // every row is read, the last one's duration is kept
            do {
                duration = CursorUtils.getLong(cursor, MediaStore.Video.VideoColumns.DURATION);
                KandyLog.info(TAG, "handleQuray: video duration: " + duration);

            } while (cursor.moveToNext());
        } else
        {
            KandyLog.info(TAG, "handleQuray: video message, cursor count: " + (cursor == null ? 0 : cursor.getCount()));
            // A null or empty cursor resets duration to 0 rather than keeping an older value.
            duration = 0;
        }
    }

    @Override
    protected String[] getQueryColumns() {
        return new String[] {
                MediaStore.Video.VideoColumns.DURATION
            };
    }

    @Override
    protected Uri getQueryUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        super.initFromJson(jsonObject);
        try {
            // A missing or non-numeric key is only logged, and duration keeps its current value,
            // which is 0 on a new item.
            duration = jsonObject.getLong("media_duration_ms");
        } catch (JSONException ex) {
            KandyLog.warn(TAG, "initFromJson: " + ex.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        // A zero or negative duration is left out, so JSON written from such an item takes the
        // warning path in initFromJson when read back.
        if (duration > 0) {
            try {
                jsonObject.put("media_duration_ms", duration);
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "toJson:  " + ex.getLocalizedMessage(), ex);
            }
        }
        return jsonObject;
    }

    @Override
    public boolean isFileBacked() {
        return true;
    }
}

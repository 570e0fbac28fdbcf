/*
 * Extends the file attachment with image metadata: pixel size, date taken, description, capture
 * location and orientation. Construction from a local URI runs the FileMediaItem constructor,
 * which through virtual dispatch calls this class's queryMediaStore and readCursor against the
 * Images table, and then readImageSize reads the pixel size from the file itself. Because these
 * fields have no initializers, values set during the superclass constructor survive into the
 * finished object. initFromJson and toJson add the image keys on top of the file keys, and toJson
 * treats -1 as unknown for size and orientation.
 */
package com.ixroto.kandy.chat.media;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.registry.ServiceLocator;
import com.ixroto.kandy.util.CursorUtils;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMediaItem extends FileMediaItem implements IKandyImageItem {

    private  static final String TAG = ImageMediaItem.class.getSimpleName();

    protected long height;
    protected long width;
    protected long dateTaken;
    protected String description;
    protected Location capturedLocation;
    protected int orientation;

    public ImageMediaItem(String message, Uri data) throws KandyIllegalArgumentException {
        super(message, data);
        // Runs after the MediaStore lookup, so the decoded bounds replace any height and width set
        // by readCursor, including the -1 values used when no row was found.
        readImageSize();
    }

    /**
     * The implicit superclass call still assigns a server UUID and transfer progress; the other
     * fields wait for initFromJson.
     */
    public ImageMediaItem() {
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.IMAGE;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public Location getCapturedLocation() {
        return capturedLocation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }


    @Override
    public boolean isFileBacked() {
        return true;
    }

    protected void readImageSize() {
        // width and height
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outHeight and outWidth without allocating the bitmap's
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localDataUri.getPath(), options);
        height = options.outHeight;
        width = options.outWidth;
    }


    @Override
    protected void queryMediaStore(Uri queryUri, String[] columns, String selection) {

        // The passed arguments are ignored: the projection joins FileMediaItem's columns with this
        // class's columns so both levels of readCursor find their values, and the URI and
        // selection come from the Images overrides.
        String[] projection = CursorUtils.concatArrays(super.getQueryColumns(), getQueryColumns());

        super.queryMediaStore(getQueryUri(), projection, getSelection());
    }

    @Override
    protected void readCursor(Cursor c) {
        // The superclass reads the shared columns first; the image columns are then read from the
        // same rows, starting again at the first.
        super.readCursor(c);
        if (c == null || c.getCount() < 1) {
            // not found in the media store
            height = -1;
            width = -1;
            dateTaken = -1;
            orientation = -1;
            return;
        }
        c.moveToFirst();
        do {
            dateTaken = CursorUtils.getLong(c, MediaStore.Images.Media.DATE_TAKEN);
            description = CursorUtils.getString(c, MediaStore.Images.Media.DESCRIPTION);
            if (capturedLocation == null) {
                // The Location is created once and reused for every row, with the locator class
                // name as its provider string.
                capturedLocation = new Location(ServiceLocator.class.getSimpleName());
            }
            capturedLocation.setLatitude(CursorUtils.getDouble(c, MediaStore.Images.Media.LATITUDE));
            capturedLocation.setLongitude(CursorUtils.getDouble(c, MediaStore.Images.Media.LONGITUDE));
            orientation = CursorUtils.getInt(c, MediaStore.Images.Media.ORIENTATION);
            // Overwrites the size the superclass has just read from the same column.
            mediaSize = CursorUtils.getLong(c, MediaStore.Images.Media.SIZE);
            String thUri = CursorUtils.getString(c, MediaStore.Images.Media.DATA);
            if (thUri != null) {
                // The row's file path column is kept as the thumbnail URI.
                localThumbnailUri = Uri.parse(thUri);
            }
        } while (c.moveToNext());
    }


    @Override
    protected String[] getQueryColumns() {
        // Only the image-specific columns; queryMediaStore adds the base columns itself.
        return new String[]{MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DESCRIPTION,
                MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA};
    }

    @Override
    protected String getSelection() {
        return MediaStore.Images.Media.DATA + "=?";
    }

    @Override
    protected Uri getQueryUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public void initFromJson(JSONObject message) {
        super.initFromJson(message);
        try {
            // As in the superclass, each key is read on its own, and a missing key leaves the
            // field unchanged.
            height = message.getLong("media_height_pixels");
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            width = message.getLong("media_width_pixels");
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            dateTaken = message.getLong("media_date_taken");
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            orientation = message.getInt("media_orientation_degrees");
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            // The Location is created on the first coordinate found, so JSON with neither key
            // leaves capturedLocation null.
            double latitude = message.getDouble("file_captured_latitude");
            if (capturedLocation == null) {
                capturedLocation = new Location(ServiceLocator.class.getSimpleName());
            }
            capturedLocation.setLatitude(latitude);
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            double longitude = message.getDouble("file_captured_longitude");
            if (capturedLocation == null) {
                capturedLocation = new Location(ServiceLocator.class.getSimpleName());
            }
            capturedLocation.setLongitude(longitude);
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        // Only -1 is skipped, so an item from the empty constructor that was never parsed still
        // writes a height and width of 0.
        if (height != -1) {
            try {
                json.put("media_height_pixels", height);
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (width != -1) {
            try {
                json.put("media_width_pixels", width);
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        // Unlike height, width and orientation, the date taken is skipped when it is 0.
        if (dateTaken != 0) {
            try {
                json.put("media_date_taken", dateTaken);
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (orientation != -1) {
            try {
                json.put("media_orientation_degrees", orientation);
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (capturedLocation != null) {
            // A coordinate of exactly 0.0 is not written, so a point on the equator omits its
            // latitude and one on the prime meridian omits its longitude.
            if (capturedLocation.getLatitude() != 0) {
                try {
                    json.put("file_captured_latitude", capturedLocation.getLatitude());
                } catch (JSONException e) {
                    KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }
            if (capturedLocation.getLongitude() != 0) {
                try {
                    json.put("file_captured_longitude", capturedLocation.getLongitude());
                } catch (JSONException e) {
                    KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }
        return json;
    }
}

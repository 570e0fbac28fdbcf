/*
 * Describes a file attached to a chat message: its local URI, size, dates, names, extension, MIME
 * type, a server UUID and its transfer progress. The local-URI constructor resolves the URI to a
 * real path, derives the extension and MIME type, then asks the Android MediaStore for metadata
 * through queryMediaStore and readCursor, falling back to the file system for size and name.
 * Subclasses change what is queried by overriding getQueryUri, getQueryColumns and getSelection,
 * and change how rows are read by overriding readCursor. initFromJson and toJson exchange the same
 * fields with the chat service under keys such as "content_uuid" and "file_length_bytes".
 */
package com.ixroto.kandy.chat.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.internal.services.files.transfer.TransferProgress;
import com.ixroto.kandy.storage.StorageManager;
import com.ixroto.kandy.util.CursorUtils;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.util.UuidUtils;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for file media
 */
public class FileMediaItem extends BaseMediaItem implements IKandyFileItem {

    private static final String TAG = FileMediaItem.class.getSimpleName();

    /**
     * Randomly generated at construction and replaced by "content_uuid" when parsed from JSON; it
     * also serves as a fallback display name.
     */
    protected UUID serverUuid;
    protected long mediaSize;
    protected Uri localDataUri;
    protected Uri localThumbnailUri;
    protected String fileExtension;
    protected String displayName;
    protected long dateAdded;
    protected long dateModified;
    protected String title;
    protected TransferProgress transferProgress;
    /**
     * Holds the query result only between queryMediaStore and the constructor, which closes it
     * straight after the query.
     */
    private Cursor cursor;

    /**
     * Initialize empty instance of IKandyFileItem
     */
    public FileMediaItem() {
        // Used for incoming messages whose fields come from initFromJson; no local file is
        // involved.
        initDefaults();
    }

    /**
     * Initialize file media of ChatMessage from a local uri
     *
     * @param message text attached to the media
     * @param data local uri of the file
     * @throws KandyIllegalArgumentException if the uri is null
     */
    public FileMediaItem(String message, Uri data) throws KandyIllegalArgumentException {
        super(message);
        // Checked before initDefaults and URI resolution, so a null URI fails at once with the
        // checked exception.
        if (data == null) {
            throw new KandyIllegalArgumentException("Invalid uri");
        }
        initDefaults();
        this.localDataUri = data;
        // The given URI is stored first because resolveDataUri reads the field; the field is then
        // replaced by the resolved result.
        this.localDataUri = resolveDataUri();

        // Try to get the data type (mime)
        resolveMimeType();

        // check if file is from DB... (to get the acutal file media item)
        queryMediaStore(getQueryUri(), getQueryColumns(), getSelection());
        // The query calls above are virtual, so a subclass's URI, columns and readCursor run here;
        // the cursor is closed once its rows have been copied into fields.
        if (cursor != null) {
            cursor.close();
        }

        // if media size is still 0 will get the actual size
        if (mediaSize == 0) {
            // A size still at 0 means no MediaStore row set it; File.length() then reads the size
            // from disk, and itself returns 0 for a missing file.
            KandyLog.debug(TAG, " File not from DB will create new File and then will get media size ");
            mediaSize = new File(localDataUri.getPath()).length();
        }

        if (displayName == null) {
            KandyLog.debug(TAG, " File not from DB will create new File and then will get name");
            File f = new File(localDataUri.getPath());
            String name = f.getName();
            // File.getName returns the last path segment, so only an empty name, as for the root
            // path "/", falls back to the server UUID string.
            if (name == null || TextUtils.isEmpty(name)) {
                displayName = serverUuid.toString();
            }
            else {
                displayName = f.getName();
            }
        }

    }

    protected Uri resolveDataUri() {
        // Subclasses can override this to resolve differently; the constructor uses the result for
        // every later path lookup.
        return StorageManager.getRealPathFromURI(localDataUri);
    }

    private void initDefaults() {
        // Runs in both constructors, so each instance has a server UUID and a non-null
        // TransferProgress before anything else uses them.
        serverUuid = UuidUtils.randomUuid();
        transferProgress = new TransferProgress();
    }

    /**
     * Method retrieves the mime type of file
     */
    protected void resolveMimeType() {
                // Try to get the data type (mime)
        fileExtension = MimeTypeMap.getFileExtensionFromUrl(localDataUri.toString());
        // When MimeTypeMap yields no extension, the text after the last dot is used instead, e.g.
        // "/sdcard/report.pdf" gives "pdf".
        if (fileExtension == null || TextUtils.isEmpty(fileExtension)) {
            int extIndex = localDataUri.toString().lastIndexOf(".");
            if (extIndex != -1) fileExtension = localDataUri.toString().substring(extIndex + 1);
        }
        if (fileExtension != null)
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        // If no MIME type is set at this point, construction aborts with an unchecked
        // IllegalArgumentException rather than KandyIllegalArgumentException.
        if (mimeType == null)
            throw new IllegalArgumentException("Unsupported media file");
    }


    /**
     * Method executes a query on the provided URI
     * @param queryUri
     * @param columns
     * @param selection
     */
    protected void queryMediaStore(Uri queryUri, String[] columns, String selection) {

        // When a selection is given, its single placeholder is bound to the encoded path of the
        // resolved URI, so rows are matched on their stored file path; the cursor stays in the
        // field for the constructor to close.
        cursor = Kandy.getApplicationContext().getContentResolver().query(queryUri, columns, selection,
                                                                selection == null ? null : new String[] {localDataUri.getEncodedPath()} , null);

        // Rows are read immediately; a null cursor is passed through and ignored by readCursor.
        readCursor(cursor);
    }

    protected void readCursor(Cursor c) {
        // A null or empty result leaves every field at its current value, which is what triggers
        // the file-system fallbacks in the constructor.
        if (c == null || c.getCount() < 1) {
            return;
        }
        c.moveToFirst();
        // Each matching row overwrites the fields, so with several rows the last one wins, except
        // that a null display name does not erase an earlier one.
        do {
            dateAdded = CursorUtils.getLong(c, MediaStore.MediaColumns.DATE_ADDED);
            dateModified = CursorUtils.getLong(c, MediaStore.MediaColumns.DATE_MODIFIED);
            String name = CursorUtils.getString(c, MediaStore.MediaColumns.DISPLAY_NAME);
            if(name != null)
                displayName = name;
            mediaSize = CursorUtils.getLong(c, MediaStore.MediaColumns.SIZE);
            title = CursorUtils.getString(c, MediaStore.MediaColumns.TITLE);
        } while (c.moveToNext());
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.FILE;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public Uri getLocalDataUri() {
        return localDataUri;
    }

    public void setLocalDataUri(Uri localDataUri) {
        this.localDataUri = localDataUri;
    }

    public Uri getLocalThumbnailUri() {
        return localThumbnailUri;
    }

    public void setLocalThumbnailUri(Uri localThumbnailUri) {
        this.localThumbnailUri = localThumbnailUri;
    }

    public UUID getServerUUID() {
        return serverUuid;
    }

    public void setServerUUID(UUID serverUuid) {
        this.serverUuid = serverUuid;
    }

    public TransferProgress getTransferProgress() {
        return transferProgress;
    }

    public void setTransferProgress(TransferProgress transferProgress) {
        this.transferProgress = transferProgress;
    }


    @Override
    public void initFromJson(JSONObject message) {
        super.initFromJson(message);
        try {
            // Each key is read in its own try block, so a missing key only logs a warning and
            // leaves that field as it was without stopping the rest.
            serverUuid = UuidUtils.parseUuid(message.getString("content_uuid"));
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            fileExtension = message.getString("file_extension");
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            mediaSize = message.getLong("file_length_bytes");
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            dateAdded = message.getLong("media_date_added");
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            dateModified = message.getLong("media_date_modified");
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            displayName = message.getString("content_name");
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        // Fields are omitted when null or zero, so an item whose size, dates or name were never
        // set yields a shorter object rather than zero values.
        if (serverUuid != null) {
            try {
                json.put("content_uuid", serverUuid);
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (fileExtension != null) {
            try {
                json.put("file_extension", fileExtension);
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (mediaSize != 0) {
            try {
                json.put("file_length_bytes", mediaSize);
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (dateAdded != 0) {
            try {
                json.put("media_date_added", dateAdded);
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (dateModified != 0) {
            try {
                json.put("media_date_modified", dateModified);
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (displayName != null) {
            try {
                json.put("content_name", displayName);
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        return json;
    }

    @Override
    public boolean isFileBacked() {
        return true;
    }

    protected String[] getQueryColumns() {
        // These columns are read by readCursor; ImageMediaItem joins them with its own columns.
        return new String[] {MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.TITLE};
    }

    protected String getSelection(){
        // Matches rows on the file path column, with the one argument bound in queryMediaStore.
        return MediaStore.MediaColumns.DATA + "=?";
    }

    protected Uri getQueryUri(){
         // Queries the files table of the external volume, which also lists non-media files.
         return MediaStore.Files.getContentUri("external");
    }

    public String getFileExtension() {
        return fileExtension;
    }

}

/*
 * Resolves one storage root from the application context and hands out named folders beneath it,
 * created on demand. getDirectory gives null until init has found a root, and both methods share
 * the class lock.
 */
package com.ixroto.kandy.util.media;

import android.content.Context;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.util.KandyLog;

import java.io.File;

/**
 * The folders where downloaded media is kept: under the app's external files folder, or its
 * internal files folder when there is no external storage.
 */
public class MediaStorageUtils {

    private static final String TAG = MediaStorageUtils.class.getSimpleName();

    private static File root;

    /**
     * Finds the app's storage root, once.
     */
    public static synchronized void init() {
        if (root != null) {
            // Later calls keep the first root found.
            return;
        }
        Context context = Kandy.getApplicationContext();
        if (context == null) {
            KandyLog.warn(TAG, "init: no application context");
            // The root stays null here, so a later init can try again once a context exists.
            return;
        }
        root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
    }

    /**
     * @param name a folder path relative to the storage root
     * @return the folder, created if it did not exist, or null when it can't be had
     */
    public static synchronized File getDirectory(String name) {
        if (root == null) {
            return null;
        }
        File directory = new File(root, name);
        // An existing folder is returned as it is; otherwise mkdirs also creates the parents, so
        // "media/images" builds both levels.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            KandyLog.warn(TAG, "getDirectory: can't create " + directory);
            return null;
        }
        return directory;
    }
}

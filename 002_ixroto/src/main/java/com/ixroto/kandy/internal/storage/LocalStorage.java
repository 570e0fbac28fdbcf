/*
 * Reads and writes string settings in one private shared preferences file through a lazily created
 * singleton. The preferences are fetched from Kandy's application context on each call, so that
 * context must be set before the first get or put.
 */
package com.ixroto.kandy.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixroto.kandy.api.Kandy;

/**
 * Key-value settings of the SDK that outlive the process, kept in the application's shared
 * preferences.
 */
public class LocalStorage {

    private static final String PREFERENCES_NAME = "kandy_local_storage";

    private static LocalStorage instance = null;

    private LocalStorage() {
    }

    public static synchronized LocalStorage getInstance() {
        if (instance == null) {
            instance = new LocalStorage();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return Kandy.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }
}

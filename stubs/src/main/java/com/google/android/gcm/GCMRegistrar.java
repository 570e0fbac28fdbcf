/*
 * Stand-in for com.google.android.gcm.GCMRegistrar, the helper of the retired Google Cloud
 * Messaging client library (no Maven artifact, and the service is gone): it keeps the device's
 * registration state in the app's shared preferences, as the library did; no GCM service is
 * reached.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Records whether the app's server knows this device's registration.
     */
    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    /**
     * Drops the device's registration: its id and the app server's flag are cleared.
     */
    public static void unregister(Context context) {
        // Clears the id at once, unlike the library, which asks the GCM service to unregister and
        // clears the id when its reply arrives.
        preferences(context).edit().remove(PROPERTY_REG_ID).putBoolean(PROPERTY_ON_SERVER, false).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

/*
 * A lazily created singleton that turns one LocationManager single update into a call on a
 * KandyCurrentLocationListener. getCurrentLocation picks a provider and reports failure through
 * the listener when none is enabled or the permission is refused. Otherwise it registers a
 * one-shot listener, and the result arrives later on the main looper.
 */
package com.ixroto.kandy.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.util.KandyLog;

/**
 * Finds the device's current location with Android's LocationManager: one update from the GPS
 * provider, or from the network provider when GPS is off, delivered on the main thread.
 */
public class CurrentLocationProvider {

    private static final String TAG = CurrentLocationProvider.class.getSimpleName();

    private static CurrentLocationProvider instance = null;

    private CurrentLocationProvider() {
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each build an instance.
     */
    public static synchronized CurrentLocationProvider getInstance() {
        if (instance == null) {
            instance = new CurrentLocationProvider();
        }
        return instance;
    }

    /**
     * Requests one location update.
     *
     * @param listener told of the location, or that none can be had
     * @throws KandyIllegalArgumentException if the listener is null
     */
    public void getCurrentLocation(final KandyCurrentLocationListener listener) throws KandyIllegalArgumentException {
        // The null check comes first because every later outcome, success or failure, is reported
        // through the listener.
        if (listener == null) {
            throw new KandyIllegalArgumentException("The listener is mandatory for this API call");
        }
        LocationManager locationManager = (LocationManager) Kandy.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        // GPS is preferred whenever it is enabled, and the network provider is tried only when GPS
        // is off; for example, GPS off and network on gives NETWORK_PROVIDER.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            KandyLog.warn(TAG, "getCurrentLocation: no location provider is enabled");
            listener.onRequestFailed(KandyErrorCodes.ERROR_CURRENT_LOCATION_PROVIDER_DISABLED,
                    "no location provider is enabled");
            // Returns without requesting an update, so in this case the listener gets a single
            // callback, the failure.
            return;
        }
        try {
            // The update is delivered on the main looper whatever thread called this, so
            // onCurrentLocationReceived runs on the UI thread, while this method returns at once;
            // the listener is called only when the provider delivers an update.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    KandyLog.debug(TAG, "onLocationChanged: " + location);
                    listener.onCurrentLocationReceived(location);
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // requestSingleUpdate throws SecurityException when the app lacks location permission,
            // and it becomes a failure callback instead of escaping to the caller.
            KandyLog.error(TAG, "getCurrentLocation: " + e.getLocalizedMessage(), e);
            listener.onRequestFailed(KandyErrorCodes.ERROR_CURRENT_LOCATION_ERROR, e.getLocalizedMessage());
        }
    }
}

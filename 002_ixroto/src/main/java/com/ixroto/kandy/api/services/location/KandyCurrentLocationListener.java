package com.ixroto.kandy.api.services.location;

import android.location.Location;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for the device's current location.
 */
public abstract class KandyCurrentLocationListener extends KandyBaseResponseListener {

    /**
     * Callback when the location was found.
     */
    public abstract void onCurrentLocationReceived(Location location);
}

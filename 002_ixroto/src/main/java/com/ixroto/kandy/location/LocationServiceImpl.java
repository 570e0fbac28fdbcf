/*
 * Hands out one lazily created instance that forwards two location requests without checking them.
 * Country info goes to the location provider reached through KandyManager's providers, and current
 * location goes to the CurrentLocationProvider singleton. Results come back only through the
 * listener passed in, never as return values.
 */
package com.ixroto.kandy.location;

import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.core.location.CurrentLocationProvider;
import com.ixroto.kandy.util.KandyLog;

/**
 * class LocationServiceImpl implements singleton of {@link IKandyLocationService} interface to provide
 * access to public APIs of Location service.
 *
 */
public class LocationServiceImpl implements IKandyLocationService {


    private static final String logTag = LocationServiceImpl.class.getSimpleName();

    private static LocationServiceImpl instance = null;

    private LocationServiceImpl() {
        KandyLog.debug(logTag, "initialize " + logTag);
    }

    /**
     * Singleton - Returns the instance of this service.
     *
     * @return LocationServiceImpl
     */
    public static synchronized LocationServiceImpl getInstance() {
        // Because getInstance is synchronized, concurrent first calls see one null check at a time
        // and share one instance.
        if (instance == null) {
            instance = new LocationServiceImpl();
        }
        return instance;
    }

    @Override
    public void getCountryInfo(KandyCountryInfoResponseListener listener) {
        // The listener is handed on unchanged and is the only path for the result.
        KandyManager.getInstance().getProviders().getLocationProvider().getCountryCode(listener);
    }

    @Override
    public void getCurrentLocation(final KandyCurrentLocationListener locationListener)
            throws KandyIllegalArgumentException {
        // Any KandyIllegalArgumentException comes from the provider call, since this method adds
        // no checks of its own.
        CurrentLocationProvider.getInstance().getCurrentLocation(locationListener);
    }

}

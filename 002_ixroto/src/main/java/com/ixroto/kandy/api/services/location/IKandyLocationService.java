package com.ixroto.kandy.api.services.location;

import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;

/**
 * The KandyLocationService is the access point to the Location Service APIs.
 *
 */
public interface IKandyLocationService {

    /**
     * Refresh user's location.
     *<p>
     * The operation is asynchronous.
     *
     *
     * @param responseListener the KandyCurrentLocationListener interface,
     *                              which gives the notifications of the result
     *
     * @throws KandyIllegalArgumentException if the location can not be requested
     *
     */
    public void getCurrentLocation(KandyCurrentLocationListener responseListener) throws KandyIllegalArgumentException;

    /**
     * Returns user's country info.
     *
     * @param countryInfoListener the KandyCountryInfoResponseListener interface,
     *                          which gives the notifications of the user's info
     */
    void getCountryInfo(KandyCountryInfoResponseListener countryInfoListener);
}

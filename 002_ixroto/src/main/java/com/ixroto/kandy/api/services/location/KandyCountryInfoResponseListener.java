package com.ixroto.kandy.api.services.location;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for the country info.
 */
public abstract class KandyCountryInfoResponseListener extends KandyBaseResponseListener {

    /**
     * Callback when the country info was retrieved.
     */
    public abstract void onRequestSuccess(IKandyAreaCode response);
}

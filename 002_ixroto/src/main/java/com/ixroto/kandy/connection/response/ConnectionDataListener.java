package com.ixroto.kandy.connection.response;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.connection.model.LoginData;

/**
 * Receives the LoginData built by LoginResponseParser. Its spidrConfiguration may be null.
 */
public abstract class ConnectionDataListener extends KandyBaseResponseListener {

    /**
     * Callback when connection data was returned.
     *
     * @param loginData object
     */
    public abstract void onConnectionData(LoginData loginData);
}

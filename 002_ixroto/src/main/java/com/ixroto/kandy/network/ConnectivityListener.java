package com.ixroto.kandy.network;

import android.net.NetworkInfo;

/**
 * Receives the changes of the device's active network from Reachability.
 */
public interface ConnectivityListener {

    /**
     * @param networkInfo the new active network, or null when there is none
     */
    void onConnectivityChanged(NetworkInfo networkInfo);
}

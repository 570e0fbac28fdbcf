/*
 * Supplies BaseHttpRequest's network checks from the device. Three of them compare the connection
 * type NetworkMonitor reports, and isNetworkValid asks ConnectivityManager directly whether the
 * active network is connected. The base class builds the request itself from the host and path.
 */
package com.ixroto.kandy.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.network.NetworkMonitor;

/**
 * The request HttpRequestExecutor sends: a BaseHttpRequest to host plus path whose network checks
 * read the device's active network.
 */
public class UrlHttpRequest extends BaseHttpRequest {

    public UrlHttpRequest(String baseUrl, String path) {
        super(baseUrl, path);
    }

    /**
     * @return whether there is an active network, connected or connecting
     */
    @Override
    public boolean isNetworkAvailable() {
        return NetworkMonitor.getInstance().getConnectionType() != ConnectionType.NONE;
    }

    @Override
    public boolean isWifiConnected() {
        // WIFI and MOBILE are separate values of one connection type, so at most one of these two
        // checks is true at a time.
        return NetworkMonitor.getInstance().getConnectionType() == ConnectionType.WIFI;
    }

    @Override
    public boolean isMobileConnected() {
        return NetworkMonitor.getInstance().getConnectionType() == ConnectionType.MOBILE;
    }

    /**
     * @return whether the active network is connected, not only connecting
     */
    @Override
    public boolean isNetworkValid() {
        // Requires Kandy's application context to be set. The service is looked up again on each
        // call.
        ConnectivityManager connectivityManager = (ConnectivityManager) Kandy.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as not valid.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}

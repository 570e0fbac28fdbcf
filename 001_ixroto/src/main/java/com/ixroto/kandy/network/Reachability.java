package com.ixroto.kandy.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.util.KandyLog;

/**
 * The {@link Reachability} class contains methods that return information about the network reachability of the current device.
 */
public final class Reachability {
    private static final String TAG = "KandyReachability";

    private static Reachability instance = null;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized Reachability getInstance() {
        if(instance == null){
            instance = new Reachability();
        }
        return instance;
    }

    private NetworkStateReceiver receiver;

    private Reachability(){
        KandyLog.d(TAG, "initialize KandyReachability");
    }

    /**
     * Registers {@link ConnectivityListener} instance which will receive
     * notifications of state change of the network.
     *
     * @param connectivityListener The {@link ConnectivityListener}
     */
    public final void addListener(ConnectivityListener connectivityListener) {
        KandyLog.d(TAG, "registerNetwortConnectivityChangesListener:  ");

        // If no receiver exists, create and register a new one
        if (receiver == null) {
            receiver = new NetworkStateReceiver();
            // Save the listener
            receiver.addListener(connectivityListener);

            // Create the filter
            IntentFilter intentFilter = new IntentFilter();

            // Below API 21 the system connectivity broadcast is used. From API 21 the receiver
            // listens for the action that the shared network callback sends when a network becomes
            // available or is lost.
            if (Build.VERSION.SDK_INT < 21){
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            } else {
                intentFilter.addAction("com.ixroto.kandy.CONNECTIVITY_ACTION_LOLLIPOP");
            }

            // Register the receiver with the filter
            Kandy.getApplicationContext().registerReceiver(receiver, intentFilter);
        } else {
            // If there is an initialized receiver add the passed listener to it
            receiver.addListener(connectivityListener);
        }
    }

    /**
     * Unregister specified {@link ConnectivityListener}
     *
     * @param connectivityListener The {@link ConnectivityListener}
     */
    public final void removeListener(ConnectivityListener connectivityListener) {
        KandyLog.d(TAG, "unregisterNetwortConnectivityChangesListener:  ");

        // Remove the specified listener from the NetworkStateReceiver
        if (receiver != null) {
            // The receiver is unregistered and dropped once its last listener is removed, so a
            // later addListener creates and registers a new one.
            if (receiver.removeListener(connectivityListener)) {
                return;
            }

            // Unregister the broadcast receiver
            try {
                // IllegalArgumentException means the receiver is not registered; it is logged and
                // the reference is still cleared.
                Kandy.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                KandyLog.w(TAG, "unregisterNetwortConnectivityChangesListener:  reciver was not registered");
            }
            receiver = null;
        }
    }

    /**
     * Returns network connection status
     *
     * @return {@link Reachability} status; if some network interface is currently connected
     */
    public static boolean isConnected() {
        boolean isConnected = false;
        try {
            final NetworkInfo activeNetwork = Reachability.getActiveNetworkInfo(Kandy.getApplicationContext());
            if (activeNetwork == null) {
                return false;
            }
            isConnected = activeNetwork.isConnected();
            // A network reported as DISCONNECTED with detailed state BLOCKED is counted as
            // connected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && activeNetwork.getState() == NetworkInfo.State.DISCONNECTED
                    && activeNetwork.getDetailedState() == NetworkInfo.DetailedState.BLOCKED) {
                KandyLog.i(TAG, "Network access blocked somehow. Setting NetworkStatus is connected for further usage");
                isConnected = true;
            }
        } catch (Exception e) {
            // Any failure is logged and the method returns the flag as it stood, false unless the
            // connected state had already been read.
            KandyLog.e(TAG, "Unexpected error", e);
        }
        return isConnected;
    }

    /**
     * Returns the connection type of the currently active network interface
     *
     * @return the connection type
     */
    public static ConnectionType getConnectionType() {
        final NetworkInfo activeNetwork = Reachability.getActiveNetworkInfo(Kandy.getApplicationContext());
        if (activeNetwork == null) {
            return ConnectionType.NONE;
        } else if (activeNetwork.isConnectedOrConnecting()){
            // Only a connected or connecting Wi-Fi or mobile network maps to a type; every other
            // transport reports NONE.
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return ConnectionType.WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return ConnectionType.MOBILE;
                default:
                    return ConnectionType.NONE;
            }
        } else {
            return ConnectionType.NONE;
        }
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // Returns null when no network is active; callers check for it.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
}

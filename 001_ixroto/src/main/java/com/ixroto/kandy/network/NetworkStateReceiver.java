/*
 * Turns connectivity broadcasts into calls on a set of ConnectivityListener objects, skipping
 * events that report the same network as the last one seen. Below API 21 it reacts to the system
 * connectivity broadcast. From API 21 its constructor registers one network callback for the whole
 * process, which sends a package-specific action whenever a network becomes available or is lost.
 * Each receiver keeps its own last NetworkInfo and listener set, while the callback registration
 * flag is static and shared.
 */
package com.ixroto.kandy.network;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";
    /**
     * Static, so at most one network callback is registered with ConnectivityManager however many
     * receivers are constructed.
     */
    private static final AtomicBoolean networkCallbackRegistered = new AtomicBoolean(false);
    private Set<ConnectivityListener> listeners;
    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkInfo newNetworkInfo = Reachability.getInstance().getActiveNetworkInfo(context);
        KandyLog.d(TAG, "onReceive: networkInfo: " + newNetworkInfo);

        // Each API level accepts exactly one action: the system action below 21 and the custom
        // action from 21. A broadcast of the other kind is logged and dropped.
        boolean isSuitableActionBeforeLollipop = (Build.VERSION.SDK_INT < 21 && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION));
        boolean isSuitableActionAboveLollipop = (Build.VERSION.SDK_INT >= 21 && intent.getAction().equals("com.ixroto.kandy.CONNECTIVITY_ACTION_LOLLIPOP"));
        boolean isSuitableAction = isSuitableActionBeforeLollipop || isSuitableActionAboveLollipop;

        if(!isSuitableAction){
            KandyLog.d(TAG, "A broad cast received for Network Status but it is not suitable for Connectivity Change process.\nBuild version number: " + Build.VERSION.SDK_INT + ", Intent action: " + intent.getAction());
            return;
        }

        // For example, a stored network with extra info "HomeNet" and a new one with "homenet"
        // compare equal, so listeners are not told.
        boolean isSameNetwork = isSameNetwork(newNetworkInfo, currentNetworkInfo);

        if(isSameNetwork){
            KandyLog.w(TAG, "onReceive:  ignore network change event cause we are in the same network");
        } else {
            if(listeners != null) {
                KandyLog.d(TAG, "onReceive:  network change event received, notify listeners. NetworkInfo:" + newNetworkInfo);
                for(ConnectivityListener connectivityListener : listeners){
                    connectivityListener.onConnectivityChanged(newNetworkInfo);
                }
            }
        }

        // Updated after every accepted broadcast, including ignored ones and ones with no
        // listeners, so the next comparison is against the latest network.
        currentNetworkInfo = newNetworkInfo;
    }

    /**
     * Starts null, so the first accepted broadcast always reaches the listeners, because
     * isSameNetwork returns false for a null current value.
     */
    NetworkInfo currentNetworkInfo;

    public NetworkStateReceiver(){
        // From API 21 the first receiver registers one shared network callback in the constructor.
        if(Build.VERSION.SDK_INT >= 21){
            registerConnectivityActionAboveSDK21();
        }
    }

    /**
     * Registers a network callback that broadcasts the lollipop connectivity action on network changes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerConnectivityActionAboveSDK21(){
        ConnectivityManager cm = (ConnectivityManager) Globals.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        // Without a ConnectivityManager no callback can be registered, so a no-connectivity
        // broadcast is sent instead. The shared flag stays false, so a later receiver will try
        // again.
        if(cm == null){
            Intent lollipopIntent = new Intent("com.ixroto.kandy.CONNECTIVITY_ACTION_LOLLIPOP");
            lollipopIntent.putExtra("noConnectivity", true);
            Globals.applicationContext.sendBroadcast(lollipopIntent);

            KandyLog.d(TAG, "registerConnectivityActionAboveSDK21 : connectivity manager is null");
            return;
        }

        // compareAndSet flips the flag atomically, so two receivers built at the same time cannot
        // both register.
        if(!networkCallbackRegistered.compareAndSet(false, true)){
            return;
        }

        /**
         *  to scan for changes to the state of the network (e.g., to be informed when the device
         *  connects to or disconnects from a network).
         */
        cm.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {
            /**
             * Called when the framework connects and has declared a new network ready for use
             * @param network
             */
            @Override
            public void onAvailable(Network network) {
                // onReceive does not read this extra; it queries the active network info itself.
                Intent lollipopIntent = new Intent("com.ixroto.kandy.CONNECTIVITY_ACTION_LOLLIPOP");
                lollipopIntent.putExtra("noConnectivity", false);
                Globals.applicationContext.sendBroadcast(lollipopIntent);

                KandyLog.d(TAG, "registerConnectivityActionAboveSDK21 : onAvailable");
            }

            /**
             * Called when a network disconnects or otherwise no longer satisfies this request
             * @param network
             */
            @Override
            public void onLost(Network network) {
                Intent lollipopIntent = new Intent("com.ixroto.kandy.CONNECTIVITY_ACTION_LOLLIPOP");
                lollipopIntent.putExtra("noConnectivity", true);
                Globals.applicationContext.sendBroadcast(lollipopIntent);

                KandyLog.d(TAG, "registerConnectivityActionAboveSDK21 : onLost");
            }
        });
    }

    public final void addListener(ConnectivityListener connectivityListener){
        KandyLog.d(TAG, "registerNetwortConnectivityChangesListener:  ");
        // Created lazily on the first add. Because it is a HashSet, adding the same listener twice
        // keeps one entry, so that listener is notified once per change.
        if(listeners == null){
            listeners = new HashSet<>();
        }

        listeners.add(connectivityListener);
    }

    /**
     * Returns whether any listener is left.
     */
    public final boolean removeListener(ConnectivityListener connectivityListener){
        KandyLog.d(TAG, "unregisterNetworkConnectivityChangesListener:  ");
        if(listeners == null){
            return false;
        }

        listeners.remove(connectivityListener);
        // True while other listeners remain. False when the set becomes empty or was never
        // created, which Reachability uses to unregister the receiver.
        return !listeners.isEmpty();
    }

    private static boolean isSameNetwork(NetworkInfo newNetworkInfo, NetworkInfo currentNetworkInfo) {
        KandyLog.d(TAG, "isSameNetwork: newNetworkInfo");
        // A null extra info on the new network also counts as a different network, so such events
        // are always passed on.
        if(newNetworkInfo == null || currentNetworkInfo == null || newNetworkInfo.getExtraInfo() == null){
            return false;
        }

        KandyLog.d(TAG, "isSameNetwork: newNetworkInfo: " + newNetworkInfo + " currentNetworkInfo: " + currentNetworkInfo);

        return  newNetworkInfo.getExtraInfo().equalsIgnoreCase(currentNetworkInfo.getExtraInfo());
    }

    /**
     * Checks network connection status
     *
     * @param activeNetwork network information of available network interface
     *
     * @return status about existence of any network connection
     */
    public static boolean isNetworkConnected(NetworkInfo activeNetwork) {
        KandyLog.d(TAG, "isConnected: activeNetwork: " + activeNetwork);

        // True only for a non-null network that is connected or still connecting.
        return !(activeNetwork == null || !activeNetwork.isConnectedOrConnecting());

    }

}

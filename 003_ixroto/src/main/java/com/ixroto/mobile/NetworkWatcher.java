/*
 * Tracks whether the device has a usable network and tells a NetworkWatcherInterface listener when
 * that status changes. Below Lollipop it reacts to the system connectivity broadcast. From
 * Lollipop on, a NetworkCallback builds a custom intent in onAvailable and onLost and feeds it
 * straight into the same checkNetworkStatus logic. Every check ends in networkConnectionChanged,
 * which compares with the last status and calls the listener only on a change. dispose unregisters
 * the receiver and callback; after it, checks no longer reach the listener. A static timestamp of
 * the last no-connectivity event backs getDisconnectedTime.
 */
package com.ixroto.mobile;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Defines a broadcast receiver to monitor the network state.
 */
/* package */ class NetworkWatcher extends BroadcastReceiver {
    private static final String TAG = "NotificationEngine.NetworkWatcher";
    /**
     * Cleared by dispose; networkConnectionChanged checks it for null before each call.
     */
    private NetworkWatcherInterface listener;
    /**
     * Held only so dispose can unregister it. It stays null below Lollipop or when no
     * ConnectivityManager was available.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Static, so all instances share it. It is set only when a check finds no connectivity and is
     * 0 until then.
     */
    private static long disconnectedTime = 0;
    /**
     * Last status that passed through networkConnectionChanged. Because it starts at NotReachable,
     * a first NotReachable result is not reported, while a first Reachable result is.
     */
    private NetworkStatus currentNetworkStatus = NetworkStatus.NotReachable;

    /**
     * A custom connectivity action above Lollipop
     * ({@value android.os.Build.VERSION_CODES.LOLLIPOP}) that will be used to
     * check if a network is available
     */
    public static final String CONNECTIVITY_ACTION_LOLLIPOP = "com.ixroto.mobile.CONNECTIVITY_ACTION_LOLLIPOP";

    /**
     * A custom connectivity action extra above Lollipop
     * ({@value android.os.Build.VERSION_CODES.LOLLIPOP}) that will be used to
     * check if a network is available
     */
    public static final String EXTRA_NO_CONNECTIVITY_MOBILE_LOLIPOP = "mobilesdk.noConnectivity.Lollipop";

    /**
     * Constructor creates a network monitoring system where the network status
     * is delegated to NetworkWatcherInterface.
     *
     * Network watcher uses
     * * {@link ConnectivityManager.CONNECTIVITY_ACTION}
     * for below Lollipop devices.<br>
     * * {@link NetworkWatcher.CONNECTIVITY_ACTION_LOLLIPOP}
     * for Lollipop and above devices. This is a "custom" action, sent from a
     * registered network callback. Each time it is received the network state
     * is checked directly and the listener is informed if the network state
     * differs from the previous one.<br>
     *
     * @param listener
     *            the NetworkWatcherInterface is notified when the network
     *            status changes.
     */
    NetworkWatcher(NetworkWatcherInterface listener) {
        this.listener = listener;

        IntentFilter intentFilter = new IntentFilter();

        // Only one action is registered, the one that checkNetworkStatus accepts for the running
        // SDK level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        } else {
            intentFilter.addAction(CONNECTIVITY_ACTION_LOLLIPOP);
        }

        // Globals.applicationContext must already be set, since both registrations and every later
        // check use it.
        Globals.applicationContext.registerReceiver(this, intentFilter);

        // Does nothing below Lollipop; from Lollipop on, the callback registered here produces the
        // status checks.
        registerConnectivityActionAboveLollipop();
    }

    /**
     * Drops the listener and unregisters the network monitoring broadcast
     * receiver and network callback.
     */
    /* package */ void dispose() {
        // Cleared first, so status tasks still queued through ThreadManager stop at the listener
        // null check.
        listener = null;
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, for
            // example on a second dispose. It is logged and ignored here.
            Globals.applicationContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "NetworkWatcher receiver is not registered ");
        }
        if (networkCallback != null) {
            ((ConnectivityManager) Globals.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            // Nulled so a repeated dispose does not unregister the same callback again.
            networkCallback = null;
        }
    }


    /**
     * Gets the current reachability status
     *
     * Returns the reachability status information and informs the listener
     *
     * @return NetworkStatus
     */
    /* package */NetworkStatus getCurrentReachabilityStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                Globals.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The value returned is computed on the calling thread. The listener hears of it only
        // later, through the task dispatched by networkConnectionChanged, and only if the status
        // changed.
        NetworkStatus ret = NetworkStatus.NotReachable;

        LogManager.log(Constants.LogLevel.TRACE, TAG, "getCurrentReachabilityStatus called");

        // Without a ConnectivityManager the result is NotReachable, and it is still reported.
        if (connectivityManager == null) {
            LogManager.log(Constants.LogLevel.TRACE, TAG,
                    "ConnectivityManager is null, setting network status to NotReachable");
            networkConnectionChanged(ret);
            return ret;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {

            LogManager.log(Constants.LogLevel.TRACE, TAG,
                    "NetworkInfo params: ActiveNetworkInfo:" + networkInfo
                            + ", isConnected:" + networkInfo.isConnected()
                            + ", isConnectedOrConnecting:"
                            + networkInfo.isConnectedOrConnecting());

            // Connecting counts as reachable, so a network that is still coming up already gives
            // Reachable.
            ret = networkInfo.isConnectedOrConnecting() ? NetworkStatus.Reachable
                    : NetworkStatus.NotReachable;

            // From API level 14 on, a DISCONNECTED network with detailed state BLOCKED is
            // overridden to Reachable. For example, a DISCONNECTED/BLOCKED active network yields
            // Reachable even though isConnectedOrConnecting is false.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                    networkInfo.getState() == NetworkInfo.State.DISCONNECTED
                    && networkInfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED) {

                // Network access is blocked; the network is treated as reachable
                ret = NetworkStatus.Reachable;

                LogManager.log(Constants.LogLevel.TRACE, TAG, "Network access blocked somehow. Setting NetworkStatus to Reachable for further usage");

            } else {
                // This branch only logs; ret keeps the value set a few lines above.
                String buildVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
                NetworkInfo.State activeNetworkInfo = networkInfo.getState();
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();

                LogManager.log(Constants.LogLevel.TRACE, TAG,
                        "Build version code:" + buildVersion
                                + ", Active network info:" + activeNetworkInfo
                                + ", Detailed info:" + detailedState);
            }
        } else {
            LogManager.log(Constants.LogLevel.TRACE, TAG,
                    "NetworkInfo is null, setting network status to NotReachable");
            ret = NetworkStatus.NotReachable;
        }

        // Reported on every call, but networkConnectionChanged drops the result when it equals the
        // last status.
        networkConnectionChanged(ret);

        return ret;
    }

    /**
     * Returns the local host IP address.
     *
     * @return String
     */
    /* package */ static String getCurrentIPAddress() {
        // Returned when no suitable address is found or the interfaces cannot be listed.
        String address = "127.0.0.1";

        try {
            // Interfaces and their addresses are scanned in the order the system lists them, and
            // the first match is returned. With several active interfaces, that order decides the
            // result.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            String adr = inetAddress.getHostAddress();
                            if (adr != null && !adr.equals("0.0.0.0")) {
                                return adr;
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // Only printed; the fallback address below is returned.
            ex.printStackTrace();
        }
        return address;
    }

    /**
     * Returns true if the active network is connected, connecting or blocked.
     */
    private static boolean hasActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager or no active network gives false. BLOCKED counts as active,
        // as in the BLOCKED override of the status checks.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && (info.isConnectedOrConnecting()
                || info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED);
    }

    /**
     * Checks network status if the broadcast fits connectivity change intent
     *
     * @param intent
     *            network intent
     * @param context  the application's context.
     * */
    private void checkNetworkStatus(final Context context, final Intent intent) {

        LogManager.log(Constants.LogLevel.TRACE, TAG,
                String.format("Check network Status, Received network action : %s",
                        intent.getAction()));

        // The check runs in a task handed to ThreadManager, so it reads the ConnectivityManager
        // state at the time that task runs.
        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG,
                        String.format("Received network action : %s", intent.getAction()));

                // An action counts only if it belongs to the running SDK level. The system
                // broadcast is ignored from Lollipop on, and the custom action is ignored below
                // it.
                boolean isConnectivityActionReceived = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                        intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        intent.getAction().equals(CONNECTIVITY_ACTION_LOLLIPOP));

                // && binds tighter than ||, so the first part reads: matching action and either the
                // system or the custom no-connectivity extra set. From Lollipop on, the extra is
                // taken only when no active network remains.
                if ((isConnectivityActionReceived &&
                        intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) ||
                        isConnectivityActionReceived &&
                        intent.getBooleanExtra(EXTRA_NO_CONNECTIVITY_MOBILE_LOLIPOP, false)) &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !hasActiveNetwork(context))) {
                    // Below Lollipop this is reached whenever the system broadcast carries
                    // EXTRA_NO_CONNECTIVITY. From Lollipop on it is reached only for onLost with
                    // no active network left. For example, onLost for Wi-Fi while mobile data is
                    // still active fails the hasActiveNetwork test and goes to the else branch,
                    // which reports Reachable.
                    LogManager.log(Constants.LogLevel.TRACE, TAG,
                            "No network available (EXTRA_NO_CONNECTIVITY)");
                    networkConnectionChanged(NetworkStatus.NotReachable);
                    // Stamped only on this path, so getDisconnectedTime measures from the last
                    // no-connectivity event and not from other NotReachable results.
                    disconnectedTime = System.currentTimeMillis();
                }
                else {

                    LogManager.log(Constants.LogLevel.TRACE, TAG,
                            "Internet connection is established or changed");

                    // A matching action with no no-connectivity signal re-reads the active
                    // network, for example onAvailable or a system broadcast about a new network.
                    if (isConnectivityActionReceived) {
                        NetworkStatus ret = NetworkStatus.NotReachable;

                        // Same evaluation as getCurrentReachabilityStatus, including the BLOCKED
                        // override, but it uses the context passed in.
                        ConnectivityManager connectivityManager = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);

                        if (connectivityManager != null) {
                            NetworkInfo networkInfo = connectivityManager
                                    .getActiveNetworkInfo();

                            if (networkInfo != null) {
                                LogManager.log(Constants.LogLevel.TRACE,
                                        TAG,
                                        "NetworkInfo params: ActiveNetworkInfo:"
                                                + networkInfo
                                                + ", isConnected:"
                                                + networkInfo.isConnected()
                                                + ", isConnectedOrConnecting:"
                                                + networkInfo.isConnectedOrConnecting());

                                ret = networkInfo.isConnectedOrConnecting() ? NetworkStatus.Reachable
                                        : NetworkStatus.NotReachable;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                                        networkInfo.getState() == NetworkInfo.State.DISCONNECTED
                                        && networkInfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED) {

                                    // Network access is blocked; the network is treated as reachable
                                    ret = NetworkStatus.Reachable;
                                    LogManager.log(Constants.LogLevel.TRACE, TAG,
                                            "Network access blocked somehow. Setting NetworkStatus to Reachable for further usage");
                                } else {
                                    String buildVersion = String.valueOf(Build.VERSION.SDK_INT);

                                    NetworkInfo.State activeNetworkInfo = networkInfo
                                            .getState();

                                    NetworkInfo.DetailedState detailedState = networkInfo
                                            .getDetailedState();

                                    LogManager.log(Constants.LogLevel.TRACE, TAG,
                                            "Build version code:" + buildVersion
                                                    + ", Active network info:"
                                                    + activeNetworkInfo
                                                    + ", Detailed info:"
                                                    + detailedState);
                                }
                            } else {
                                LogManager
                                        .log(Constants.LogLevel.TRACE,
                                                TAG,
                                                "NetworkInfo is null, setting network status to NotReachable");

                                ret = NetworkStatus.NotReachable;
                            }
                        } else {
                            LogManager.log(Constants.LogLevel.TRACE, TAG,
                                    "ConnectivityManager is null, setting network status to NotReachable");

                            ret = NetworkStatus.NotReachable;
                        }

                        // Always reported from this branch; duplicates are filtered in
                        // networkConnectionChanged.
                        networkConnectionChanged(ret);
                    } else {
                        // An action meant for the other SDK level ends here with a log entry and
                        // no status change.
                        String buildVersion = String.valueOf(Build.VERSION.SDK_INT);

                        LogManager
                                .log(Constants.LogLevel.TRACE,
                                        TAG,
                                        "A broad cast received for Network Status but it is not suitable for Connectivity Change process.\n"
                                                + "Build version number: "
                                                + buildVersion
                                                + ", Intent action: " + intent.getAction());
                    }
                }
            }
        });
    }

    /**
     * This method is called when an intent is broadcast, with the
     * designated context and intent.
     *
     * Maintains events below
     *
     * * {@link ConnectivityManager.CONNECTIVITY_ACTION}
     *      for below Lollipop devices.<br>
     * * {@link NetworkWatcher.CONNECTIVITY_ACTION_LOLLIPOP}
     *      for Lollipop and above devices.
     *
     *
     * @param context  the application's context.
     * @param intent    intent that will handle network connectivity status
     */
    public void onReceive(final Context context, final Intent intent) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, String.format("Broadcast Received : %s",
                intent.getAction()));

        // onReceive dispatches once and checkNetworkStatus dispatches again, so a broadcast passes
        // through two ThreadManager tasks before a status is computed.
        ThreadManager.getInstance().dispatch(new Runnable() {

            @Override
            public void run() {
                checkNetworkStatus(context, intent);
            }
        });
    }

    /* package */ static long getDisconnectedTime() {
        // While NetworkUtility exists and reports a network, the result is 0. Otherwise it is the
        // time since the last no-connectivity event: disconnected at 1000 ms and asked at 4000 ms
        // gives 3000. If no such event was seen, disconnectedTime is still 0 and the result equals
        // the current epoch milliseconds.
        if (NetworkUtility.getInstance() != null && NetworkUtility.getInstance().isNetworkAvailable()) {
            return 0;
        } else
            return System.currentTimeMillis() - disconnectedTime;
    }

    /**
     * This method will be called by network watcher to inform network status
     * changed.
     * 
     * @param status
     *            {@link NetworkStatus} of network
     */
    private void networkConnectionChanged(final NetworkStatus status) {
        // The comparison, the update and the listener call all run inside the dispatched task.
        ThreadManager.getInstance().dispatch(new Runnable() {

            @Override
            public void run() {
                // Duplicates stop here. Starting from NotReachable, the inputs Reachable,
                // Reachable, NotReachable give two listener calls: Reachable, then NotReachable.
                if (status == currentNetworkStatus) {
                    LogManager.log(Constants.LogLevel.INFO, TAG,
                            "Current network is not changed, Not informing engine. Info: "
                                    + status);
                    return;
                }
                LogManager.log(Constants.LogLevel.INFO, TAG, "Current network info: " + status);

                // Updated before the listener check, so after dispose the tracked status still
                // follows the checks even though no listener is told.
                currentNetworkStatus = status;

                if (listener == null) {
                    LogManager.log(Constants.LogLevel.INFO, TAG, "Watcher already disposed");
                    return;
                }

                listener.networkStatusChanged(status);
            }
        });
    }


    /**
     * Registers a connectivity action listener if the device is above {@link Build.VERSION_CODES.LOLLIPOP}
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerConnectivityActionAboveLollipop() {
        // Below Lollipop only the system broadcast drives the checks, and no callback is
        // registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        final ConnectivityManager connectivityManager = (ConnectivityManager) Globals.applicationContext.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // An unmodified builder gives the default request, so the callback follows the networks
        // that match it.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        // Without a ConnectivityManager no callback can be registered. Instead, one check runs
        // with the no-connectivity extra set to false, which takes the re-read branch of
        // checkNetworkStatus.
        if (connectivityManager == null) {
            Intent intent = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
            intent.putExtra(EXTRA_NO_CONNECTIVITY_MOBILE_LOLIPOP, false);
            checkNetworkStatus(Globals.applicationContext, intent);

            LogManager.log(Constants.LogLevel.TRACE, TAG,
                    "registerConnectivityActionAboveSDK21 received but connectivityManager is null");
            return;
        }

        // The field is assigned inside the call so that dispose can later unregister this same
        // callback.
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override public void onAvailable(Network network) {
                Intent intent = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
                // False sends onAvailable to the branch that re-reads the active network rather
                // than reporting NotReachable directly.
                intent.putExtra(EXTRA_NO_CONNECTIVITY_MOBILE_LOLIPOP, false);
                // Called directly rather than broadcast, so these events do not pass through
                // onReceive.
                checkNetworkStatus(Globals.applicationContext, intent);

                LogManager.log(Constants.LogLevel.TRACE, TAG,
                        "registerConnectivityActionAboveSDK21-onAvailable.");
            }

            @Override public void onLost(Network network) {
                Intent intent = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
                // True asks for NotReachable, which checkNetworkStatus applies only when
                // hasActiveNetwork finds no other active network.
                intent.putExtra(EXTRA_NO_CONNECTIVITY_MOBILE_LOLIPOP, true);
                checkNetworkStatus(Globals.applicationContext, intent);

                LogManager.log(Constants.LogLevel.TRACE, TAG,
                        "registerConnectivityActionAboveSDK21-onLost");
            }
        });

    }
}

/*
 * Tracks whether the device has network connectivity and reports changes to a
 * NetworkStatusListener. The constructor registers the object as a broadcast receiver, for the
 * platform connectivity action below API 21 or for a private action from 21 up. From 21 up it also
 * registers a NetworkCallback whose onAvailable and onLost build that private intent and pass it
 * straight to handleConnectivityIntent. Every path ends in updateStatus, which runs on
 * ThreadManager and notifies the listener only when the status differs from the stored one. The
 * static disconnectedAt, stamped whenever no connectivity is reported, lets getDisconnectedMillis
 * measure time offline, and unregister drops the callback, the receiver and the listener.
 */
package com.ixroto.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.NetworkRequest;
import android.os.Build;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

final class NetworkWatcher  extends BroadcastReceiver {
	
	/**
	 * Set to null by unregister; updateStatus checks for null before notifying, so updates
	 * dispatched after unregister are dropped.
	 */
	private NetworkStatusListener listener;
	/**
	 * Last status applied by updateStatus, and written only there. Starting at NotReachable means
	 * the first Reachable result is reported as a change.
	 */
	private ReachabilityStatus status = ReachabilityStatus.NotReachable;
	/**
	 * Non-null only once the callback has been registered on API 21 and up; unregister uses it to
	 * unregister the callback and then clears it.
	 */
	private ConnectivityManager.NetworkCallback networkCallback;
	/**
	 * Static, so it is shared by all instances. It stays 0 until the first no-connectivity report,
	 * so before then the elapsed time computed from it equals System.currentTimeMillis().
	 */
	private static long disconnectedAt = 0;
	
	NetworkWatcher(final NetworkStatusListener listener) {
		this.listener = listener;
		final IntentFilter filter = new IntentFilter();
		// Below API 21 the receiver listens for the platform CONNECTIVITY_ACTION; from 21 up it
		// registers for the private action string that the network callback's intents carry.
		if(Build.VERSION.SDK_INT < 21) {
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);			
		} else {
			filter.addAction(CONNECTIVITY_ACTION_LOLLIPOP);
		}
		// The receiver is registered before the callback, because
		// registerConnectivityActionAboveSDK21 may call handleConnectivityIntent at once when the
		// ConnectivityManager is null.
		Globals.applicationContext.registerReceiver(this, filter);
		
		if(Build.VERSION.SDK_INT >= 21) {
			registerConnectivityActionAboveSDK21();
		}
	}
	
	final void unregister(){
		// Cleared first, so status updates already queued on ThreadManager find no listener and
		// return without notifying.
		listener = null;
		if (networkCallback != null) {
			final ConnectivityManager connectivityManager = (ConnectivityManager) Globals.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				if (connectivityManager != null) {
					connectivityManager.unregisterNetworkCallback(networkCallback);
				}
			} catch (IllegalArgumentException e) {
				LogManager.log(LogLevel.ERROR, "NotificationEngine.NetworkWatcher", "NetworkWatcher callback is not registered ");
			}
			networkCallback = null;
		}
		try{
			Globals.applicationContext.unregisterReceiver(this);
		}catch (IllegalArgumentException e) {
			LogManager.log(LogLevel.ERROR, "NotificationEngine.NetworkWatcher", "NetworkWatcher receiver is not registered ");
		}
	}

	/**
	 * Queries the active network synchronously and returns the result at once, while updateStatus
	 * applies it to the field and listener asynchronously, so those may lag behind the returned
	 * value. A null manager or null active info gives NotReachable; connected or connecting gives
	 * Reachable.
	 */
	final ReachabilityStatus getCurrentStatus() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) Globals.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		ReachabilityStatus status = ReachabilityStatus.NotReachable;
		LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "getCurrentReachabilityStatus called");
			if (connectivityManager != null) {
				final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo != null) {
					LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "NetworkInfo params:" + " ActiveNetworkInfo:" + activeNetworkInfo + ", isConnected:" + activeNetworkInfo.isConnected() + ", isConnectedOrConnecting:" + activeNetworkInfo.isConnectedOrConnecting());
					
					status = (activeNetworkInfo.isConnectedOrConnecting()) ? ReachabilityStatus.Reachable : ReachabilityStatus.NotReachable;
					
					// Example: state DISCONNECTED with detailed state BLOCKED makes
					// isConnectedOrConnecting false, so the line above yields NotReachable, and
					// this branch overrides it to Reachable.
					if (Build.VERSION.SDK_INT >= 14 && activeNetworkInfo.getState() == State.DISCONNECTED && activeNetworkInfo.getDetailedState() == DetailedState.BLOCKED) {
						status = ReachabilityStatus.Reachable;
						LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "Network access blocked somehow. Setting NetworkStatus to Reachable for further usage");
					} else {
						LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "Build version code:" + Build.VERSION.SDK_INT + ", Active network info:" + activeNetworkInfo.getState() + ", Detailed info:" + activeNetworkInfo.getDetailedState());
					}
				} else {
					LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "NetworkInfo is null, setting network status to NotReachable");
				}
			} else {
				LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "ConnectivityManager is null, setting network status to NotReachable");
			}
			updateStatus(status);
		
		return status;
	}

	static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements())
            {
                NetworkInterface iface = interfaces.nextElement();

                Enumeration<InetAddress> addrs = iface.getInetAddresses();

                while (addrs.hasMoreElements())
                {
                    InetAddress address = addrs.nextElement();
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    if (address instanceof Inet4Address) {
                        String ip = address.getHostAddress();
                        if (ip != null && !ip.equals("0.0.0.0")) return ip;
                    }
                }
            }
            return "127.0.0.1";
        } catch (SocketException e) {
            e.printStackTrace();
            return "127.0.0.1";
        }
    }
	
	/**
	 * Work runs on ThreadManager, so onReceive's own dispatch adds a second hop and updateStatus a
	 * third. A no-connectivity flag reports NotReachable at once; otherwise the status is
	 * recomputed from the active network as in getCurrentStatus.
	 */
	private void handleConnectivityIntent(final Context context, final Intent intent) {
		LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", String.format("Check network Status, Received network action : %s", intent.getAction()));
		ThreadManager.getInstance().dispatch(new Runnable() {
			@Override
			public void run() {
				LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", String.format("Received network action : %s", intent.getAction()));

				// && binds tighter than ||, so this reads as (below 21 and platform action) or (21
				// and up and private action); an action that does not match the running SDK level
				// is invalid.
				boolean validActionResult = Build.VERSION.SDK_INT < 21
						&& intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
						|| Build.VERSION.SDK_INT >= 21
						&& intent.getAction().equals(CONNECTIVITY_ACTION_LOLLIPOP);
				// Either the platform EXTRA_NO_CONNECTIVITY or the private extra set by onLost
				// marks the network as gone, but only for a valid action.
				if (validActionResult && intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
						|| validActionResult && intent.getBooleanExtra(MOBILESDK_NO_CONNECTIVITY_EXTRA, false)) {
					LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "No network available (EXTRA_NO_CONNECTIVITY)");
					updateStatus(ReachabilityStatus.NotReachable);
					// Stamped when the NotReachable update is queued, which is the moment
					// getDisconnectedMillis later measures from.
					disconnectedAt = System.currentTimeMillis();
				} else {
					LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "Internet connection is established or changed");
					ReachabilityStatus status = ReachabilityStatus.NotReachable;
					if (validActionResult) {
						final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						if (connectivityManager != null) {
							final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
							if (activeNetworkInfo != null) {
								LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "NetworkInfo params:" + " ActiveNetworkInfo:" + activeNetworkInfo + ", isConnected:" + activeNetworkInfo.isConnected() + ", isConnectedOrConnecting:" + activeNetworkInfo.isConnectedOrConnecting());
								status = (activeNetworkInfo.isConnectedOrConnecting()) ? ReachabilityStatus.Reachable : ReachabilityStatus.NotReachable;

								if (Build.VERSION.SDK_INT >= 14 && activeNetworkInfo.getState() == State.DISCONNECTED && activeNetworkInfo.getDetailedState() == DetailedState.BLOCKED) {
									status = ReachabilityStatus.Reachable;
									LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "Network access blocked somehow. Setting NetworkStatus to Reachable for further usage");
								} else {
									LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "Build version code:" + Build.VERSION.SDK_INT + ", Active network info:" + activeNetworkInfo.getState() + ", Detailed info:" + activeNetworkInfo.getDetailedState());
								}
							} else {
								LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "NetworkInfo is null, setting network status to NotReachable");
							}
						} else {
							LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "ConnectivityManager is null, setting network status to NotReachable");
						}
						updateStatus(status);
					} else {
						LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "A broad cast received for Network Status but it is not suitable for Connectivity Change process.\n" + "Build version number: " + Build.VERSION.SDK_INT + ", Intent action: " + intent.getAction());
					}
				}
			}
		});
	}
	
	/**
	 * Both the receiver filter and the intents built by the network callback use this action, so
	 * handleConnectivityIntent treats callback events as valid from API 21 up.
	 */
	private static final String CONNECTIVITY_ACTION_LOLLIPOP = "com.ixroto.mobile.CONNECTIVITY_ACTION_LOLLIPOP";
	/**
	 * Extra key that carries the callback's no-connectivity flag into handleConnectivityIntent.
	 */
	private static final String MOBILESDK_NO_CONNECTIVITY_EXTRA = "mobilesdk.noConnectivity.Lollipop";

	private void registerConnectivityActionAboveSDK21() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) Globals.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
		// With no manager, a flag of false sends handleConnectivityIntent to the recompute path,
		// which reports NotReachable if the manager is still null there.
		if(connectivityManager == null) {
			Intent intent = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
			intent.putExtra(MOBILESDK_NO_CONNECTIVITY_EXTRA, false);
			handleConnectivityIntent(Globals.applicationContext, intent);
			LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "registerConnectivityActionAboveSDK21 received but connectivityManager is null");
			return;
		}
		// The request uses the builder's defaults. onLost for any matching network reports
		// NotReachable only when no other active network remains.
		connectivityManager.registerNetworkCallback(networkRequestBuilder.build(), networkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				Intent intent = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
				intent.putExtra(MOBILESDK_NO_CONNECTIVITY_EXTRA, false);
				handleConnectivityIntent(Globals.applicationContext, intent);
				LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "registerConnectivityActionAboveSDK21-onAvailable.");
			}

			@Override
			public void onLost(Network network) {
				Intent intent = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
				final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				intent.putExtra(MOBILESDK_NO_CONNECTIVITY_EXTRA, activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting());
				handleConnectivityIntent(Globals.applicationContext, intent);
				LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "registerConnectivityActionAboveSDK21-onLost");
			}
		});
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", String.format("Broadcast Received : %s", intent.getAction()));
		ThreadManager.getInstance().dispatch(new Runnable() {
			@Override
			public void run() {
				handleConnectivityIntent(context, intent);
			}
		});
	}
	
	/**
	 * Returns 0 while NetworkUtility reports the network available. Otherwise, or when there is no
	 * NetworkUtility instance, it returns the time since the last no-connectivity stamp. Example:
	 * stamped at T and called offline at T+5000 gives 5000.
	 */
	static long getDisconnectedMillis(){
		if(NetworkUtility.getInstance() != null) {
			if (NetworkUtility.getInstance().isNetworkAvailable()){
                return 0;
            }else{
                return System.currentTimeMillis() - disconnectedAt;
            }
		}else{
			return System.currentTimeMillis() - disconnectedAt;
		}
    }
	
	/**
	 * The compare and assign run inside the dispatched task, so a status equal to the stored one
	 * is only logged. The field is updated even after unregister, though the listener is then
	 * skipped.
	 */
	private void updateStatus(final ReachabilityStatus newStatus) {
		ThreadManager.getInstance().dispatch(new Runnable() {
			@Override
			public void run() {
				if (newStatus != status) {
					LogManager.log(LogLevel.INFO, "NotificationEngine.NetworkWatcher", "Current network info: " + newStatus);
					status = newStatus;
					if (listener == null) {
						LogManager.log(LogLevel.INFO, "NotificationEngine.NetworkWatcher", "Watcher already disposed");
						return; // has disposed
					}
					listener.networkStatusChanged(newStatus);
				} else {
					LogManager.log(LogLevel.INFO, "NotificationEngine.NetworkWatcher", "Current network is not changed, Not informing engine. Info: " + newStatus);
				}
			}
		});
	}
}

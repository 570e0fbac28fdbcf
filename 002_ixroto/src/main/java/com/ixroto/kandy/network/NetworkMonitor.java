/*
 * Reports the current connection as a ConnectionType. getConnectionType fetches the active
 * NetworkInfo from ConnectivityManager through getActiveNetworkInfo, returns NONE when there is
 * none or it is neither connected nor connecting, and otherwise maps mobile to MOBILE, Wi-Fi to
 * WIFI and any other type to NONE.
 */
package com.ixroto.kandy.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.util.KandyLog;

public class NetworkMonitor {

	/** Log cat logger */
	private static final String TAG = NetworkMonitor.class.getSimpleName();

	private static NetworkMonitor instance = null;

	private NetworkMonitor() {
		KandyLog.debug(TAG, "initialize " + TAG);
	}
	
	/**
	 * Get the network monitor instance
	 * 
	 * @return {@linkplain NetworkMonitor}
	 */
	public static synchronized NetworkMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkMonitor();
		}

		return instance;
	}

	/**
	 * 
	 * @return
	 */
	public ConnectionType getConnectionType() {
		
		NetworkInfo networkInfo = getActiveNetworkInfo(Kandy.getApplicationContext());
		
		if(networkInfo == null) {
			return ConnectionType.NONE;
		}
		else if(!networkInfo.isConnectedOrConnecting()) {
			return ConnectionType.NONE;
		}

		switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				return ConnectionType.MOBILE;
			case ConnectivityManager.TYPE_WIFI:
				return ConnectionType.WIFI;
			// Types other than mobile and Wi-Fi, such as Ethernet, are reported as NONE.
			default:
				return ConnectionType.NONE;
		}
	}

	/**
	 * 
	 * @param context
	 * @return
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {

		ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = connectivityMgr.getActiveNetworkInfo();

		return activeNetwork;
	}
}

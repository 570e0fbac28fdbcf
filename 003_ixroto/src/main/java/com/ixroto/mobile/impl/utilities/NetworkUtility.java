/*
 * Singleton, replaceable through setInstance, that reports whether Android has an active network
 * that is connected. It reads ConnectivityManager from Globals.applicationContext and logs what it
 * finds at trace level.
 */
package com.ixroto.mobile.impl.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * Network Utility class to check network connectivity
 */
public class NetworkUtility {

	private static NetworkUtility instance = null;
	
	private NetworkUtility() {
		
	}
	
	public static NetworkUtility getInstance() {
		if(instance == null) {
			instance = new NetworkUtility();
		}
		
		return instance;
	}
	
	/**
	 * Replaces the instance getInstance returns; passing null makes the next getInstance create a
	 * fresh one.
	 */
	public static void setInstance(NetworkUtility networkUtility) {
		instance = networkUtility;
	}
	
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = getConnectivityManager();
		NetworkInfo n = cm.getActiveNetworkInfo();
		
		LogManager.log(Constants.LogLevel.TRACE, "NetworkUtility", "has NetworkInfo?: " + (n==null?"false":"true"));
		if (n != null) {
			LogManager.log(Constants.LogLevel.TRACE, "NetworkUtility", "Active network state: " + n.getState());
		}
		
		// Returns false when there is no active network, or when there is one but it is not yet
		// connected, for example while still connecting.
		return (n != null && n.isConnected());
	} 
	
	private ConnectivityManager getConnectivityManager(){
		return (ConnectivityManager) Globals.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}

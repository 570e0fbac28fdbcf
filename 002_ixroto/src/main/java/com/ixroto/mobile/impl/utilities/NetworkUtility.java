/*
 * Reports whether the device has a connected default network, and its type and mobile subtype, by
 * asking Android's ConnectivityManager. The three public methods share two static fields.
 * isNetworkAvailable refreshes the manager and active network info, and getNetworkType and
 * getNetworkSubType call it first and then read the refreshed network info. That order matters:
 * the type checks read whatever the latest isNetworkAvailable call stored. The instance is a
 * lazily created singleton, but the cached state is static and so shared across instances.
 */
package com.ixroto.mobile.impl.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * This class provides some Network utilities
 *
 */
public class NetworkUtility {

    /**
     * Refreshed by every isNetworkAvailable call. activeNetwork is null when there is no default
     * network.
     */
    private static ConnectivityManager cm;
    private static NetworkInfo activeNetwork;
    private static final String TAG = "Utils.NetworkUtility";
    private static NetworkUtility instance = null;
    
    // Default Constructor
    private NetworkUtility(){
    	// Nothing to do
    }
    
    /**
     * @return NetworkUtility This class is a singleton, the method return his instance
     */
    public static NetworkUtility getInstance(){
    	// Created on the first call and returned on every later one.
    	if (instance == null)
    		instance = new NetworkUtility();
    	return instance;
    }
    
    /**
     * Checks if there is connection or not
     *
     * @return boolean True if connection is available, otherwise False
     */
    public boolean isNetworkAvailable() {
    	// The manager and network info are fetched again on each call, so the answer reflects the
    	// moment of the call.
    	cm = getConnectivityManager();
    	activeNetwork = cm.getActiveNetworkInfo();
    	LogManager.log(Constants.LogLevel.INFO, TAG, "isNetworkAvailable() :: Method call");
		// False when there is no default network, or when there is one that is not connected.
		return activeNetwork != null && activeNetwork.isConnected();

    }
     
    /**
     * @return Constants.NetworkType Network type: WiFi,Mobile,NoConnectivity
     */
    public Constants.NetworkType getNetworkType() {
        // NETWORK_NOCONNECTION is returned both when offline and when the connected network is
        // neither Wi-Fi nor mobile. For example, TYPE_ETHERNET gives NETWORK_NOCONNECTION.
        Constants.NetworkType networkType = Constants.NetworkType.NETWORK_NOCONNECTION;
        if(isNetworkAvailable()){
            // isNetworkAvailable has just refreshed activeNetwork and confirmed it non-null, so it
            // is safe to read here.
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = Constants.NetworkType.NETWORK_WIFI;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = Constants.NetworkType.NETWORK_WAN;
            }
        }
        LogManager.log(Constants.LogLevel.INFO, TAG, "getNetworkType() :: Network type is "+networkType);
        return networkType;
    }

    /**
     * @return Constants.NetworkSubType Network sybType: 2G,3G,4G,etc
     */
    public Constants.NetworkSubType getNetworkSubType() {
        Constants.NetworkSubType networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_UNKNOWN;
        // Only mobile networks are mapped. Wi-Fi, other types and offline all return
        // NETWORK_SUBTYPE_UNKNOWN.
        if(isNetworkAvailable() && (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)) {
            // Maps the TelephonyManager subtype code to the matching Constants value. Example:
            // NETWORK_TYPE_LTE gives NETWORK_SUBTYPE_LTE.
            switch(activeNetwork.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_GPRS;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_EDGE;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_UMTS;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_CDMA;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_EVDO_0;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_EVDO_A;
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_1xRTT;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_HSDPA;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_HSUPA;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_HSPA;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_IDEN;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_EVDO_B;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_LTE;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_EHRPD;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkSubType = Constants.NetworkSubType.NETWORK_SUBTYPE_HSPAP;
                    break;
                // Subtype codes not listed above leave the result as NETWORK_SUBTYPE_UNKNOWN.
                default:
                	// Do nothing
            }
        }
        return networkSubType;
    }

	/**
	 * The other methods get the manager only through this method, so a subclass that overrides it
	 * changes where all of them read network state from.
	 */
	protected ConnectivityManager getConnectivityManager(){
		return (ConnectivityManager)Globals.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}

/*
 * Supplies device identity and platform facts for the SDK. getDeviceID picks an id in a fixed
 * order: the id already in local storage, then the telephony device id if isValidDeviceId accepts
 * it, then the Wi-Fi MAC address, and last a random UUID. Whichever new value it picks is saved to
 * local storage, so later calls end at the first step and keep returning the same id. The other
 * getters read Build fields, the application context or a constant.
 */
package com.ixroto.kandy.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.util.KandyLog;

import java.util.UUID;

public class DeviceInfoImpl implements DeviceInfo {

	/** Log cat logger */
	private static final String TAG = DeviceInfoImpl.class.getSimpleName();

	@Override
	public String getDeviceID() {
		KandyLog.debug(TAG, "getDeviceID: ");
		Context context = Kandy.getApplicationContext();
		
		// Stored id is checked first so the id stays stable across calls and restarts once any
		// source has been chosen; hardware is queried only while nothing is stored.
		String kandyDeviceId = KandyManager.getInstance().getConnectionManager().getLocalStorage().getDeviceId();
		if (kandyDeviceId != null) {
			KandyLog.debug(TAG, "getDeviceID:  loaded from local storage: " + kandyDeviceId);
			return kandyDeviceId;
		}

		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telMgr.getDeviceId();

		// isValidDeviceId rejects null, empty or over-long values; e.g. a 14-character id is used
		// and saved here, while a 16-character one falls through to the Wi-Fi step.
		if(isValidDeviceId(deviceId)) {
			KandyLog.debug(TAG, "getDeviceID:  use TelephonyManager as device Id: " + deviceId);
			KandyManager.getInstance().getConnectionManager().getLocalStorage().saveDeviceId(deviceId);
			return deviceId;
		}
		
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Used only when the telephony id was rejected; a null or empty MAC falls through to UUID
		// generation.
		deviceId = wifiMgr.getConnectionInfo().getMacAddress();
		
		if(deviceId != null && !deviceId.isEmpty()) {
			KandyLog.debug(TAG, "getDeviceID:  use WifiManager MAC address as device Id: " + deviceId);
			KandyManager.getInstance().getConnectionManager().getLocalStorage().saveDeviceId(deviceId);
			return deviceId;
		}

		// Reached only when neither hardware source gave a usable value, so a random UUID is
		// generated and saved, and the device keeps it from then on.
		if(deviceId == null || deviceId.isEmpty()) {
			deviceId = UUID.randomUUID().toString();
			KandyLog.debug(TAG, "getDeviceID: generate random UUID: " + deviceId);
			KandyManager.getInstance().getConnectionManager().getLocalStorage().saveDeviceId(deviceId);				
		}
		
		return deviceId;
	}
	
	/**
	 * Accepts non-empty ids of at most 15 characters.
	 */
	private boolean isValidDeviceId(String deviceId) {
		if(deviceId != null && !deviceId.isEmpty() && deviceId.length() <= 15) {
			return true;
		}
		
		return false;
	}

	@Override
	public String getModel() {
		return android.os.Build.MODEL;
	}

	@Override
	public String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	@Override
	public String getPackageName() {
		return Kandy.getApplicationContext().getPackageName();
	}

	@Override
	public String getPlatformName() {
		return "Android";
	}
}

/*
 * Wraps the TelephonyManager for operator and call-state queries. The manager is fetched once in
 * the constructor of the lazily created shared instance and reused by every method. getMCC derives
 * the mobile country code from the network operator string, and isInCall reduces the call state to
 * a single flag.
 */
package com.ixroto.kandy.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.util.KandyLog;

public class TelephonyInfo {
	
	/** Log cat logger */
	private static final String TAG = TelephonyInfo.class.getSimpleName();

	private TelephonyManager telephonyManager;
	
	private static TelephonyInfo instance = null;

	private TelephonyInfo() {
		// The application context must already be available at the first getInstance call, because
		// the manager is obtained only here.
		telephonyManager = (TelephonyManager) Kandy.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public static synchronized TelephonyInfo getInstance() {
		if (instance == null) {
			instance = new TelephonyInfo();
		}

		return instance;
	}
	
	public String getNetworkOperator() {
		String networkOperator = telephonyManager.getNetworkOperator();
		return networkOperator;
	}
	
	/**
	 * MCC is the first three characters of the network operator.
	 */
	public String getMCC() {
		
		String mcc = null;
		
		String networkOperator = getNetworkOperator();
		
		// A null or empty operator string gives a null MCC.
		if(TextUtils.isEmpty(networkOperator)) {
			return mcc;
		}
		
		try {
			// e.g. operator 310260 gives 310; a string shorter than three characters throws, which
			// is logged, and null is returned.
			mcc = networkOperator.substring(0, 3);
		} catch (StringIndexOutOfBoundsException e) {
			KandyLog.error(TAG, "getMCC:  " + e.getLocalizedMessage(), e);
		}
		
		return mcc;
	}
	
	public boolean isInCall() {
		
		boolean result = false;
		
		int callState = telephonyManager.getCallState();
		
		// Only the off-hook state counts as in a call; ringing and idle give false, so an
		// unanswered incoming call does not count, and any other state value also gives false.
		if(callState == TelephonyManager.CALL_STATE_OFFHOOK) {
			result = true;
		} else if(callState == TelephonyManager.CALL_STATE_IDLE) {
			result = false;
		} else if(callState == TelephonyManager.CALL_STATE_RINGING) {
			result = false;
		}
		
		return result;
	}
	
	
}

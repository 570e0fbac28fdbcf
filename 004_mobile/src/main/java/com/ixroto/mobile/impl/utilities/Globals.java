/*
 * Holds the application Context and a per-installation ID, stored in SharedPreferences, from which
 * client correlators are derived.
 */
package com.ixroto.mobile.impl.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.UUID;

public class Globals {
	public static Context applicationContext;
	private static final String PREF_CLIENT_CORRELATOR = "PREF_CLIENT_CORRELATOR";

	public static String uniqueID = null;

	/**
	 * Must be called before the first getUniqueID, which opens preferences through this context.
	 */
	public static void setApplicationContext(Context _applicationContext) {
		applicationContext = _applicationContext;
	}

	public static Context getApplicationContext() {
		if (applicationContext == null) {
		}
		return applicationContext;
	}

	public synchronized static String getClientCorrelator(String clientId)
			throws MobileException {
		// Non-alphanumerics are stripped after joining; for example, ID "ab-12" and client "joe.s"
		// give "ab12joes".
		String id = getUniqueID() + clientId;
		return id.replaceAll("[^A-Za-z0-9]", "");
	}

	/**
	 * Synchronized on the class, so concurrent first calls create at most one ID per process. The
	 * value is cached here, read back from preferences on later launches, and only generated as a
	 * random UUID when none is stored.
	 */
	public synchronized static String getUniqueID() {
		if (uniqueID == null) {
			SharedPreferences sharedPrefs = getApplicationContext()
					.getSharedPreferences(PREF_CLIENT_CORRELATOR,
							Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_CLIENT_CORRELATOR, null);
			if (uniqueID == null) {
				uniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_CLIENT_CORRELATOR, uniqueID);
				editor.apply();
			}
		}
		return uniqueID;
	}
}

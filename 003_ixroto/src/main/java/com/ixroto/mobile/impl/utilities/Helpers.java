/*
 * Static helpers: hashing a file, and building internal-error notifications whose error message
 * names the failing component. createInternalErrorJson relies on addComponentTagToMobileError to
 * add that tag.
 */
package com.ixroto.mobile.impl.utilities;

import com.ixroto.mobile.api.utilities.MobileError;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers shared by the services.
 */
public class Helpers {

	/**
	 * The MD5 hash of a file's content as lower-case hex.
	 */
	public static String calculateMD5Hash(String path) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream input = new FileInputStream(path);
		try {
			// Reads 8 KB at a time so a large file is hashed without being loaded whole; update
			// takes only the bytes actually read.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			// Closing in finally releases the file even when read throws.
			input.close();
		}
		StringBuilder hash = new StringBuilder();
		for (byte b : digest.digest()) {
			// %02x keeps leading zeros, so every byte gives exactly two hex digits and the 16-byte
			// MD5 becomes 32 characters.
			hash.append(String.format("%02x", b));
		}
		return hash.toString();
	}

	/**
	 * Builds the notification published under the "internalError" event type: the error, tagged
	 * with the component that failed, is kept under KEY_INTERNAL_ERROR_MOBILE_ERROR.
	 */
	public static JSONObject createInternalErrorJson(String component, MobileError error) throws JSONException {
		JSONObject message = new JSONObject();
		message.put(ImplementationConstants.EventType.KEY, ImplementationConstants.EventType.EVENT_TYPE_INTERNAL_ERROR);
		message.put(ImplementationConstants.KEY_INTERNAL_ERROR_MOBILE_ERROR, addComponentTagToMobileError(error, component));
		JSONObject json = new JSONObject();
		// The event sits under notificationMessage, one level below the returned object.
		json.put("notificationMessage", message);
		return json;
	}

	/**
	 * A copy of the error whose message names the component it came from, e.g. "[Component] text".
	 */
	public static MobileError addComponentTagToMobileError(MobileError error, String component) {
		// Builds a new MobileError instead of changing the given one. retryAfter is copied by hand
		// because the constructor takes only the code and message. For example, "timeout" tagged
		// with component "Call" becomes "[Call] timeout" under the same code.
		MobileError tagged = new MobileError(error.getErrorCode(), "[" + component + "] " + error.getErrorMessage());
		tagged.retryAfter = error.retryAfter;
		return tagged;
	}
}

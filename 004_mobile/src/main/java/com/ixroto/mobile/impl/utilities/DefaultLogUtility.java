/*
 * Default LoggingInterface that writes SDK log lines to Android Log, mapping ERROR, WARNING and
 * INFO to e, w and i.
 */
package com.ixroto.mobile.impl.utilities;

import android.util.Log;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;

public class DefaultLogUtility implements LoggingInterface {

	@Override
	public void log(Constants.LogLevel loglevel, String tag, String message) {
		if (loglevel == Constants.LogLevel.ERROR) {
			Log.e(tag, message);
		} else if (loglevel == Constants.LogLevel.WARNING) {
			Log.w(tag, message);
		} else if (loglevel == Constants.LogLevel.INFO) {
			Log.i(tag, message);
		} else {
			// Every other level, including TRACE_WEBRTC, is logged at debug priority.
			Log.d(tag, message);
		}
	}

	@Override
	public void log(Constants.LogLevel loglevel, String tag, String message, Exception ex) {
		// Same level mapping as the overload above, but the exception is passed along so its stack
		// trace is logged too.
		if (loglevel == Constants.LogLevel.ERROR) {
			Log.e(tag, message, ex);
		} else if (loglevel == Constants.LogLevel.WARNING) {
			Log.w(tag, message, ex);
		} else if (loglevel == Constants.LogLevel.INFO) {
			Log.i(tag, message, ex);
		} else {
			Log.d(tag, message, ex);
		}
	}

}

/*
 * Android logging implementation that installs itself as Config.log when constructed and maps SDK
 * log levels onto android.util.Log calls.
 */
package com.ixroto.mobile.impl.utilities;

import android.util.Log;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;

public class DefaultLogUtility implements LoggingInterface {

	/**
	 * Constructing a second instance replaces the first as Config.log.
	 */
	public DefaultLogUtility() {
		Config.log = this;
	}
	
	@Override
	public void log(Constants.LogLevel loglevel, String tag, String message) {
		// ERROR, WARNING and INFO map to e, w and i; every other level, such as TRACE, is written
		// at debug level.
		if( loglevel == Constants.LogLevel.ERROR)
			Log.e(tag, message);
		else if(loglevel == Constants.LogLevel.WARNING)
			Log.w(tag, message);
		else if(loglevel == Constants.LogLevel.INFO)
			Log.i(tag, message);
		else
			Log.d(tag, message);

	}

	@Override
	public void log(Constants.LogLevel loglevel, String tag, String message, Exception ex) {
		if( loglevel == Constants.LogLevel.ERROR)
			Log.e(tag, message ,ex);
		else if(loglevel == Constants.LogLevel.WARNING)
			Log.w(tag, message, ex);
		else if(loglevel == Constants.LogLevel.INFO)
			Log.i(tag, message, ex);
		else
			Log.d(tag, message, ex);

	}

}

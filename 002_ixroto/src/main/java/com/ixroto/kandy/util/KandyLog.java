/*
 * Thin wrapper over android.util.Log that puts KANDY_ in front of every tag and filters messages
 * by a numeric level. The level is read once from KandyConfig.revision when the class loads. A
 * message passes only when the level is at least its threshold: error 1, warn 2, info 3, debug 4,
 * verbose 5. The one-letter methods forward to the full-name ones unchanged.
 */
package com.ixroto.kandy.util;

import android.util.Log;

import com.ixroto.kandy.config.KandyConfig;

public class KandyLog {

	/**
	 * Example: a level of 3 lets info, warn and error through and drops debug and verbose; a level
	 * of 0 or less silences everything.
	 */
	private static int logLevel = KandyConfig.revision;
	
	public static void verbose(String tag, String message) {
		// Verbose needs the highest level, so it is the first to be dropped when the level is
		// lowered.
		if (logLevel >= 5) {
			Log.v("KANDY_" + tag, message);
		}
	}

	public static void verbose(String tag, String message, Throwable e) {
		if (logLevel >= 5) {
			Log.v("KANDY_" + tag, message, e);
		}
	}


	public static void debug(String tag, String message) {
		if (logLevel >= 4) {
			Log.d("KANDY_" + tag, message);
		}
	}
	
	public static void debug(String tag, String message, Throwable e) {
		if (logLevel >= 4) {
			Log.d("KANDY_" + tag, message, e);
		}
	}

	public static void info(String tag, String message) {
		if (logLevel >= 3) {
			Log.i("KANDY_" + tag, message);
		}
	}
	
	public static void info(String tag, String message, Throwable e) {
		if (logLevel >= 3) {
			Log.i("KANDY_" +  tag, message, e);
		}
	}


	public static void warn(String tag, String message) {
		if (logLevel >= 2) {
			Log.w("KANDY_" + tag, message);
		}
	}
	
	public static void warn(String tag, String message, Throwable e) {
		if (logLevel >= 2) {
			Log.w("KANDY_" + tag, message, e);
		}
	}

	public static void error(String tag, String errorMessage) {
		if (logLevel >= 1) {
			Log.e("KANDY_" + tag, errorMessage);
		}
	}
	
	public static void error(String tag, String errorMessage, Throwable e) {
		if (logLevel >= 1) {
			Log.e("KANDY_" +  tag, errorMessage, e);
		}
	}

	/**
	 * Short forms of debug, info, warn and error.
	 */
	public static void d(String tag, String message) {
		debug(tag, message);
	}

	public static void i(String tag, String message) {
		info(tag, message);
	}

	public static void w(String tag, String message) {
		warn(tag, message);
	}

	public static void w(String tag, String message, Throwable e) {
		warn(tag, message, e);
	}

	public static void e(String tag, String errorMessage) {
		error(tag, errorMessage);
	}

	public static void e(String tag, String errorMessage, Throwable e) {
		error(tag, errorMessage, e);
	}

}

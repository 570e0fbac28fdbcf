package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

public class LogManager {

	private static ThreadDispatcher threadDispatcher = new ThreadDispatcher();

	/**
	 * Instantiates a new log.
	 */
	private LogManager() {
	}

	/**
	 * Will post only those messages that have a priority of at least level using the API Parameter. 
	 * All messages sent to the log are also sent to the connected logger specified in the configuration object.
	 * @param logLevel log level.
	 * @param tagName tag name
	 * @param msg message
	 */
	public static void log(final Constants.LogLevel logLevel, final String tagName, String msg) {

		// In TRACE mode, the calling thread's name is prefixed to the message; for example,
		// "main-Connected".
		if (Config.logLevel == Constants.LogLevel.TRACE) {
			msg = Thread.currentThread().getName() + "-" + msg;
		}
		// Nothing is logged without a logger. With the configured level set to INFO, ERROR,
		// WARNING and INFO pass, while TRACE and TRACE_WEBRTC are dropped.
		if (Configuration.getInstance().getLogger() != null && (Config.logLevel.compareTo(logLevel) >= 0)) {
			Configuration.getInstance().getLogger().log(logLevel, tagName, msg);
		}
	}
		
	/**
	 * Will post only those messages that have a priority of at least level using the API Parameter. 
	 * All messages sent to the log are also sent to the connected logger specified in the configuration object.
	 * @param logLevel log level.
	 * @param tagName tag name
	 * @param msg message
	 * @param exception exception
	 */
	public static void log(final Constants.LogLevel logLevel, final String tagName,
			String msg, Exception exception) {
		if (Config.logLevel == Constants.LogLevel.TRACE) {
			msg = Thread.currentThread().getName() + "-" + msg;
		}
		if (Configuration.getInstance().getLogger() != null && (Config.logLevel.compareTo(logLevel) >= 0)) {
			Configuration.getInstance()
					.getLogger()
					.log(logLevel, tagName, msg, exception);
		}
	}
	
	/**
	 * Will post the invoked class and method name at TRACE level. 
	 * @param tagName tag name
	 * @param invokerClass invoker class name
	 * @param invokerMethod invoker method name
	 */
	public static void logInvocation(final String tagName, final String invokerClass,
			final String invokerMethod) {
		// No level filter applies here. The message goes out as TRACE whenever a logger is set.
		// For example, class "a.b.Foo" and method "bar" give "Foo.bar is invoked!".
		if (Configuration.getInstance().getLogger() != null) {
			String msg = invokerClass.substring(invokerClass.lastIndexOf(".") + 1)
					+ "." + invokerMethod + " is invoked!";
			Configuration.getInstance().getLogger()
			.log(Constants.LogLevel.TRACE, tagName, msg);
		}
	}

	/*
	* Logger to log the messages from WebRTC native code, will log only if the log level is set to TRACE_WEBRTC
	* @param msg message.
	*/
	public static void logWebRTC(String msg) {
		// Passes only when the configured level is TRACE_WEBRTC, since that is the last level.
		log(Constants.LogLevel.TRACE_WEBRTC, "WebRTCNative", msg);
	}
}

/*
 * A callback contract with two log methods, one for a plain message and one that also carries the
 * exception that was caught.
 */
package com.ixroto.mobile.api.utilities;

/**
 * A logger the application hands to Configuration.setLogger. LogManager passes it every message
 * at or above the configured log level.
 */
public interface LoggingInterface {

	void log(Constants.LogLevel logLevel, String tag, String message);

	void log(Constants.LogLevel logLevel, String tag, String message, Exception exception);
}

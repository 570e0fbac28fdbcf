package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.impl.utilities.Config;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class is log manager for logging.
 * 
 *
 */
public class LogManager {
	
	private LogManager(){
	}
	
	/**
	 * Log the message.
	 * 
	 * @param logLevel
	 * @param classTag
	 * @param information
	 */
	public static void log(Constants.LogLevel logLevel,String classTag,String information){
		// When no logger is set, the message is dropped without any error.
		if(Configuration.getInstance().getLogger() != null)
			Configuration.getInstance().getLogger().log(logLevel, classTag, information);
	}


	/**
	 * Log the message with Exception.
	 * 
	 * @param logLevel
	 * @param classTag
	 * @param information
	 * @param exception
	 */
	public static void log(Constants.LogLevel logLevel,String classTag,String information,Exception exception){
		// The thread-name prefix is added only at TRACE and only in this overload. The plain
		// overload never adds it.
		if(Config.logLevel == Constants.LogLevel.TRACE)
			information = Thread.currentThread().getName()+"-"+information;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The exception must not be null, because its stack trace is printed here. The trace is
		// appended to the message with no separator, and the exception is also passed to the
		// logger.
		exception.printStackTrace(pw);
		String sStackTrace = sw.toString(); 
		information = information+sStackTrace;
		if(Configuration.getInstance().getLogger() != null)
			Configuration.getInstance().getLogger().log(logLevel, classTag, information,exception);
	}
}

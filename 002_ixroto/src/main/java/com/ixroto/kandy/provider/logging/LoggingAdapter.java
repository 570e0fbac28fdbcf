/*
 * Routes log calls from the mobile call layer into KandyLog. Each layer level is mapped to the
 * matching KandyLog method, and "SPiDR_" is prepended to the log type to form the tag.
 */
package com.ixroto.kandy.provider.logging;

import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;

public class LoggingAdapter implements LoggingInterface {

    @Override
    public void log(Constants.LogLevel level, String logType, String msg) {
        // TRACE maps to verbose, and INFO, WARNING and ERROR map to their KandyLog counterparts;
        // any other level goes to debug. Example: logType "Call" gives the tag "SPiDR_Call".
        switch (level) {
            case TRACE:
                KandyLog.verbose("SPiDR_" + logType, msg);
                break;
            case INFO:
                KandyLog.info("SPiDR_" + logType, msg);
                break;
            case WARNING:
                KandyLog.warn("SPiDR_" + logType, msg);
                break;
            case ERROR:
                KandyLog.error("SPiDR_" + logType, msg);
                break;
            default:
                KandyLog.debug("SPiDR_" + logType, msg);
                break;
        }
    }

    @Override
    public void log(Constants.LogLevel level, String logType, String msg, Exception e) {
        // Uses the same level mapping as the method above and passes the exception through to
        // KandyLog.
        switch (level) {
            case TRACE:
                KandyLog.verbose("SPiDR_" + logType, msg, e);
                break;
            case INFO:
                KandyLog.info("SPiDR_" + logType, msg, e);
                break;
            case WARNING:
                KandyLog.warn("SPiDR_" + logType, msg, e);
                break;
            case ERROR:
                KandyLog.error("SPiDR_" + logType, msg, e);
                break;
            default:
                KandyLog.debug("SPiDR_" + logType, msg, e);
                break;
        }
    }
}

/*
 * Checks that setters on the public Configuration reach the internal Config fields, and that
 * LogManager passes records to the caller's logger only at the levels it keeps, dropping INFO when
 * the level is WARNING. Configuration is a single shared instance, so restoreLogger puts back
 * DefaultLogUtility and TRACE_WEBRTC after each test; otherwise a later test would still log into
 * this test's list.
 */
package com.ixroto.mobile.api.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.DefaultLogUtility;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    private final List<String> logged = new ArrayList<String>();

    /**
     * Each call becomes one string, with the exception's message added in the four-argument form,
     * so the whole log can be checked with equals.
     */
    private final LoggingInterface logger = new LoggingInterface() {
        @Override
        public void log(Constants.LogLevel logLevel, String tag, String message) {
            logged.add(logLevel + " " + tag + " " + message);
        }

        @Override
        public void log(Constants.LogLevel logLevel, String tag, String message, Exception exception) {
            logged.add(logLevel + " " + tag + " " + message + " " + exception.getMessage());
        }
    };

    @After
    public void restoreLogger() {
        Configuration.getInstance().setLogger(new DefaultLogUtility());
        Configuration.getInstance().setLogLevel(Constants.LogLevel.TRACE_WEBRTC);
    }

    @Test
    public void settingsReachConfigAndLogsReachTheCallersLogger() {
        Configuration configuration = Configuration.getInstance();
        configuration.setRestServerIp("127.0.0.1");
        configuration.setRestServerPort(8080);
        // A negative WebSocket port is stored as 0, as the assertion below shows.
        configuration.setWebSocketServerPort(-1);
        configuration.setUsername("alice@example.com");
        configuration.setPassword("secret");
        configuration.setLogger(logger);
        configuration.setLogLevel(Constants.LogLevel.WARNING);

        // The base URL joins IP and port with a colon, and has no scheme.
        assertEquals("127.0.0.1:8080", Config.getBaseUrl());
        assertEquals(0, Config.webSocketServerPort);
        assertEquals("alice@example.com", Config.userName);
        assertEquals("secret", Config.password);
        // No WebSocket IP was set, so the REST server IP is returned for it.
        assertEquals("127.0.0.1", configuration.getWebSocketServerIp());

        LogManager.log(Constants.LogLevel.WARNING, "Tag", "kept");
        LogManager.log(Constants.LogLevel.INFO, "Tag", "dropped");
        LogManager.log(Constants.LogLevel.ERROR, "Tag", "failed", new Exception("cause"));
        // The list is passed as the message, so a failure shows what got through.
        assertEquals(logged.toString(), 2, logged.size());
        assertEquals("WARNING Tag kept", logged.get(0));
        assertEquals("ERROR Tag failed cause", logged.get(1));
    }

    @Test
    public void theDefaultLoggerWritesToTheAndroidLog() {
        // This holds because restoreLogger puts the default logger back after each test.
        assertTrue(Configuration.getInstance().getLogger() instanceof DefaultLogUtility);
        LogManager.log(Constants.LogLevel.WARNING, "DefaultTag", "to logcat");
        // endsWith rather than equals, since the default logger may put text before the message.
        assertTrue(ShadowLog.getLogsForTag("DefaultTag").get(0).msg.endsWith("to logcat"));
    }
}

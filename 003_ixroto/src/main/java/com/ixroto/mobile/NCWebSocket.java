/*
 * WebSocket client base that adds optional TLS setup and an idle watchdog on top of
 * Java-WebSocket's WebSocketClient. When the secured protocol is configured, the constructor
 * prepares a TLS socket. Each received ping restarts a timer that closes the connection if the
 * next ping does not come in time. Each ping also publishes a ping event message through
 * NotificationEngine. The timer starts only through a ping or an explicit resetTrafficTimer call.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.TLSSocketFactory;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.io.FileInputStream;
import java.net.URI;
import java.security.KeyStore;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.Framedata;
import org.json.JSONException;
import org.json.JSONObject;

abstract class NCWebSocket extends WebSocketClient {

    Integer WSID = null;
    private Timer socketTrafficWatcher = new Timer();

    NCWebSocket(URI serverUri) {

        // Uses the Draft_17 handshake, no extra headers and a 10000 ms connect timeout.
        super(serverUri, new Draft_17(), null,10000);

        // Used only to tell sockets apart in the ping log line. nextInt can be negative, so values
        // run from -99999 to 99999.
        WSID = new Random(System.currentTimeMillis()).nextInt() % 100000;

        if (Config.securedWSProtocol) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");

                // With certificate values, the same keystore supplies both the client key material
                // and the trusted certificates.
                if (Config.certificateValues != null) {
                    KeyStore ks;

                    ks = KeyStore.getInstance(Config.certificateValues.STORE_TYPE);

                    ks.load(new FileInputStream(Config.certificateValues.KEY_STORE_FILE),
                            Config.certificateValues.STORE_PASSWORD.toCharArray());

                    KeyManagerFactory kmf;
                    kmf = KeyManagerFactory.getInstance("X509");
                    kmf.init(ks, Config.certificateValues.KEY_PASSWORD.toCharArray());

                    TrustManagerFactory tmf;
                    tmf = TrustManagerFactory.getInstance("X509");
                    tmf.init(ks);

                    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                } else {
                    // Null managers make the context use the platform defaults.
                    context.init(null, null, null);
                }

                SSLSocketFactory factory = new TLSSocketFactory(
                        context.getSocketFactory());
                // The unconnected TLS socket is installed before any connect, so the client
                // connects through it.
                setSocket(factory.createSocket());
            } catch (Exception ex) {
                // A failure is only logged; no socket is installed and construction still
                // succeeds.
                LogManager.log(Constants.LogLevel.ERROR, "ContentValues",
                        "Secure WebSocket connection can not be established: "
                                + ex.getLocalizedMessage());
            }
        }
    }

    void resetTrafficTimer() {
        // Adds a grace period to the configured idle timeout. At 15 or less the value is doubled,
        // so 10 becomes 20; above 15 it gets 15 more, so 30 becomes 45. A timeout of 0 gives 0,
        // which stops the watchdog.
        if (Config.webSocketIdleTimeout <= 15) {
            resetTrafficTimer(2 * Config.webSocketIdleTimeout);
        } else {
            resetTrafficTimer(Config.webSocketIdleTimeout + 15);
        }
    }

    void resetTrafficTimer(long secDelay) {
        try {
            socketTrafficWatcher.cancel();

            // A cancelled Timer cannot schedule new tasks, so a fresh one replaces it even when
            // the delay is 0.
            socketTrafficWatcher = new Timer();

            if (secDelay == 0) {
                LogManager.log(Constants.LogLevel.TRACE, "ContentValues", "Stopping traffic timer");
                return;
            }

            LogManager.log(Constants.LogLevel.TRACE, "ContentValues",
                    "Resetting traffic timer to:" + secDelay + " sec");

            // Fires once after secDelay seconds unless a later reset cancels it first, then closes
            // the connection with code 0.
            socketTrafficWatcher.schedule(new TimerTask() {

                @Override
                public void run() {
                    closeConnection(0,
                            "WebSocket closed because of not receiving ping");
                }
            }, secDelay * 1000);
        } catch (InternalError ie) {
            LogManager.log(Constants.LogLevel.ERROR, "ContentValues",
                    "Reset Traffic Timer Error occured: " + ie.getMessage());
            resetTrafficTimer(secDelay);
        }
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {

        // Keeps the library's default ping handling, which answers with a pong, before the
        // watchdog restarts.
        super.onWebsocketPing(conn, f);

        resetTrafficTimer();

        // The log and publish steps are handed to ThreadManager as a task instead of running
        // inside the socket callback. The message has the same notificationMessage/eventType shape
        // as the other event messages.
        ThreadManager.getInstance().dispatch(new Runnable() {

            @Override
            public void run() {

                LogManager.log(Constants.LogLevel.TRACE, "NotificationEngine.WebSocket.NCWebSocket",
                        "WebSocket(" + WSID + ") ping is received");

                String topicName = TopicMapper.getInstance()
                        .getTopicNameForEventType(
                                "webSocketEventPing");

                JSONObject jsonMessage = new JSONObject();
                JSONObject notificationMessage = new JSONObject();
                try {
                    notificationMessage.put(
                            "eventType",
                            "webSocketEventPing");
                    jsonMessage.put("notificationMessage",
                            notificationMessage);

                    NotificationEngine.getInstance().publishMessage(topicName,
                            new NotificationData(jsonMessage));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

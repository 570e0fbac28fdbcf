/*
 * Supplies the shared fixture for the SDK tests. As a JUnit rule it starts a SignallingServer
 * before each test and points Configuration at its HTTP and WebSocket ports. When the test ends it
 * unregisters the user it registered, closes any peer sockets and stops the server. Static helpers
 * do what an app must do first, chiefly installing the engine library and listing its hash before
 * ServiceProvider.getInstance, and await() polls a condition while idling the main looper. Peer is
 * a second user that works over plain REST and WebSocket, so tests can see what the server sends.
 */
package com.ixroto.mobile;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.IncomingImInterface;
import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants.SubscribeServices;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.Helpers;
import com.ixroto.stub.SignallingServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared test setup, as a rule around each test: the stub signalling server on 127.0.0.1, the
 * Configuration an app sets to reach it, a registered user, and waiting while the main looper
 * (where callbacks go) runs.
 */
public class StubSignalling extends ExternalResource {

    /**
     * A new rule instance is made for each test, so users and subscriptions never carry over from
     * one test to the next.
     */
    public final SignallingServer server = new SignallingServer();
    /**
     * Every peer made by peer() is kept here so after() can close its socket before the server
     * stops.
     */
    private final List<Peer> peers = new ArrayList<Peer>();
    /**
     * Set only by register(), so after() never unregisters a service a test obtained through
     * provider() directly.
     */
    private RegistrationService registration;

    /** The server will ping each notification socket every pingSeconds. */
    public StubSignalling(int pingSeconds) {
        server.setPingSeconds(pingSeconds);
    }

    /** Starts the server and points the Configuration at it. */
    @Override
    protected void before() throws Exception {
        server.start();
        // The ports are read only after start(), so they are the ones the running server listens
        // on.
        configure(server.httpPort(), server.webSocketPort());
    }

    /**
     * What an app does before it uses the SDK: its part for the media engine's library, and the
     * Configuration that points the SDK at the server.
     */
    public static void configure(int httpPort, int webSocketPort) throws Exception {
        Globals.setApplicationContext(RuntimeEnvironment.getApplication());
        Configuration configuration = Configuration.getInstance();
        configuration.setRestServerIp("127.0.0.1");
        configuration.setRestServerPort(httpPort);
        configuration.setWebSocketServerPort(webSocketPort);
        configuration.setRequestHttpProtocol(true);
        // The push server URL uses the same HTTP port, so one server answers both kinds of
        // request.
        configuration.setPushServerURL(new URL("http://127.0.0.1:" + httpPort));
    }

    /**
     * The content of the media engine's library here. An app ships the engine's native library,
     * and ServiceProvider.getInstance checks its hash against Config.nativeLibraryHashes; the
     * engine here is the org.webrtc stand-in, so its library is this placeholder, and the app's
     * part is to put it in the native library folder and list its hash.
     */
    public static final String ENGINE_LIBRARY = "Placeholder for libjingle_peerconnection_so.so: the media engine "
            + "is the org.webrtc stand-in in stubs/src/main/java.";

    /** Installs a library with the content in the app's native library folder, as installing the app does. */
    public static void installEngineLibrary(Context context, String content) throws Exception {
        ApplicationInfo info = context.getApplicationInfo();
        // When no native library folder is set, a lib folder under the data folder is used; the
        // field itself is set, so engineLibrary() later finds the same folder.
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = info.dataDir + "/lib";
        }
        File library = engineLibrary(context);
        // mkdirs creates any folders that are missing; its result is ignored, so an existing
        // folder is fine.
        library.getParentFile().mkdirs();
        // Files.write replaces earlier content, so writing different content gives the file a
        // different hash.
        Files.write(library.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static File engineLibrary(Context context) {
        // Installing and hashing both go through this method, so they always name the same file.
        return new File(context.getApplicationInfo().nativeLibraryDir, "libjingle_peerconnection_so.so");
    }

    /** The SDK's entry point, as the app gets it once it has done its part for the engine's library. */
    public static ServiceProvider provider() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            // The library is written again on every call, so a file left with other content by an
            // earlier test is put back before it is hashed.
            installEngineLibrary(app, ENGINE_LIBRARY);
            // The first call adds the hash of ENGINE_LIBRARY to the list; later calls find it
            // there and add nothing, so this method never adds the same hash twice.
            String hash = Helpers.calculateMD5Hash(engineLibrary(app).getPath());
            if (!Config.nativeLibraryHashes.contains(hash)) {
                Config.nativeLibraryHashes.add(hash);
            }
        } catch (Exception e) {
            // A failure to write or hash becomes unchecked, so callers of provider() need no
            // throws clause.
            throw new IllegalStateException(e);
        }
        // getInstance is reached only after the hash is listed, because it checks the library
        // against that list.
        return ServiceProvider.getInstance(app);
    }

    /** The user's credentials, as an app sets them before it uses a service. */
    public void login(String user, String password) {
        // The user must exist on the server before the SDK sends these credentials; Configuration
        // then supplies them to every later request.
        server.addUser(user, password);
        Configuration.getInstance().setUsername(user);
        Configuration.getInstance().setPassword(password);
    }

    /** Logs the user in and registers it through ServiceProvider, until the channel is up. */
    public RegistrationService register(String user, String password, int expires,
                                        RegistrationApplicationListener listener) {
        login(user, password);
        registration = provider().getRegistrationService();
        registration.setRegistrationApplicationListener(listener);
        Completion completion = new Completion();
        // All three services are subscribed, so one registration serves the call, IM and presence
        // tests alike.
        registration.registerToServer(new SubscribeServices[] {SubscribeServices.Call, SubscribeServices.IM,
                SubscribeServices.Presence}, expires, completion);
        completion.await();
        // A refused registration fails the test here, rather than in some later step.
        assertNull(completion.error);
        return registration;
    }

    /** Unregisters a registered user, closes the peers and stops the server. */
    @Override
    protected void after() {
        try {
            // Only a service that is still REGISTERED is unregistered; one that a test already
            // unregistered leaves nothing to undo.
            if (registration != null && registration.getRegistrationState() == RegistrationStates.REGISTERED) {
                Completion completion = new Completion();
                registration.unregisterFromServer(completion);
                // The server is stopped only after the unregister request has completed.
                completion.await();
            }
            for (Peer peer : peers) {
                // closeBlocking waits for each close to finish, so no peer socket is still closing
                // when the server stops.
                peer.socket.closeBlocking();
            }
            server.stop();
        } catch (InterruptedException e) {
            // An interrupt during teardown becomes a test failure.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is ten seconds from the first check; a condition that turns true after 3 s
        // takes about 300 rounds of idling and a 10 ms sleep.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Each round runs whatever has been posted to the main looper, so a condition that
            // waits on a listener called there can become true.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            try {
                // The short sleep lets the server and socket threads make progress between polls
                // instead of spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The result of a registration request. */
    public static class Completion implements OnCompletionListener {
        /**
         * Volatile, because onSuccess or onFail may be called on another thread than the one
         * polling in await().
         */
        public volatile boolean done;
        public volatile MobileError error;

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onFail(MobileError error) {
            // The error is written before done, so once await() sees done the error is there too;
            // a null error after completion means success.
            this.error = error;
            done = true;
        }

        public void await() {
            StubSignalling.await(() -> done);
        }
    }

    /** Keeps what the IM service reports. */
    public static class ImRecorder implements ImApplicationListener {
        /**
         * The lists are synchronized because the listener and the test may touch them from
         * different threads; for a failed send only the error is kept.
         */
        public final List<IncomingImInterface> incoming = Collections.synchronizedList(new ArrayList<IncomingImInterface>());
        public final List<OutgoingImInterface> sent = Collections.synchronizedList(new ArrayList<OutgoingImInterface>());
        public final List<MobileError> failed = Collections.synchronizedList(new ArrayList<MobileError>());

        @Override
        public void incomingIM(IncomingImInterface incomingIM) {
            incoming.add(incomingIM);
        }

        @Override
        public void sendSucceeded(OutgoingImInterface outgoingIM) {
            sent.add(outgoingIM);
        }

        @Override
        public void sendFailure(OutgoingImInterface outgoingIM, MobileError error) {
            failed.add(error);
        }
    }

    /** Another user, known to the server, that talks to it directly rather than through the SDK. */
    public Peer peer(String user, String password) throws Exception {
        // The user is added to the server first, since the Peer constructor sends its credentials
        // at once.
        server.addUser(user, password);
        Peer peer = new Peer(user, password);
        peers.add(peer);
        return peer;
    }

    public class Peer {
        private final String user;
        private final String authorization;
        private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
        private final WebSocketClient socket;

        Peer(String user, String password) throws Exception {
            this.user = user;
            // The header value is the word basic followed by the Base64 of user:password, and
            // every request this peer makes sends it.
            authorization = "basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
            // Subscribes for IM and Presence with WebSocket notifications; the answer's
            // notificationChannel is the path the socket then opens on the WebSocket port.
            JSONObject subscribe = new JSONObject("{\"subscribeRequest\":{\"expires\":3600,"
                    + "\"service\":[\"IM\",\"Presence\"],\"notificationType\":\"WebSocket\"}}");
            String channel = request("POST", "subscription", subscribe).getJSONObject("subscribeResponse")
                    .getJSONObject("subscriptionParams").getString("notificationChannel");
            socket = new WebSocketClient(URI.create("ws://127.0.0.1:" + server.webSocketPort() + channel)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                }

                @Override
                public void onMessage(String message) {
                    try {
                        // Only the notificationMessage object of each message is kept; a message
                        // that is not JSON, or lacks that object, throws on the socket's thread.
                        received.add(new JSONObject(message).getJSONObject("notificationMessage"));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception e) {
                }
            };
            // connectBlocking returns once the handshake is done.
            socket.connectBlocking();
            // The constructor also waits until the server marks the user's first subscription
            // connected, so a new Peer can be sent notifications at once.
            await(() -> server.subscriptions(user).get(0).isConnected());
        }

        /** Sends a REST request below /rest/version/1/user/{user}/ and returns the JSON answer. */
        public JSONObject request(String method, String path, JSONObject body) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort()
                    + SignallingServer.USER_BASE + user + "/" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", authorization);
            // A body is always written, so every request carries the JSON body whatever its
            // method.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws an IOException when the server answers with an error status,
            // so a refused request reaches the caller as an exception rather than as JSON.
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        /** Waits for a notification of the type, and takes it from those received. */
        public JSONObject awaitEvent(String eventType) {
            // A one-element array, because a lambda cannot assign to a local variable.
            JSONObject[] found = new JSONObject[1];
            await(() -> {
                // The list is locked for the whole scan, since iterating a synchronized list needs
                // its lock and onMessage may add to it meanwhile.
                synchronized (received) {
                    for (JSONObject event : received) {
                        if (eventType.equals(event.optString("eventType"))) {
                            // The loop returns right after the removal, so iteration never goes on
                            // past it; taking the event lets a later awaitEvent of the same type
                            // find the next one.
                            received.remove(event);
                            found[0] = event;
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }
    }
}

/*
 * Stand-in for the signalling server that the base layer (com.ixroto.mobile) talks to: its REST
 * interface on the JDK's HttpServer and its notification channel on a Java-WebSocket server, both
 * on 127.0.0.1 with free ports, in the caller's process. State is kept in memory.
 *
 * This class holds the users, the subscriptions with one notification socket each, the routing of
 * REST requests and notify(), which sends a notification to a user's sockets. The services sit in
 * sibling classes that add their routes in their constructors: Messaging (IM and presence),
 * Directory (address book and directory) and PushRegistry (push devices; the same server acts as
 * the push server) and CallControl (calls between the subscribers). Anonymous users subscribe
 * below /rest/version/1/anonymous/{user}/ without credentials.
 */
package com.ixroto.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignallingServer {

    /** The path every base-layer request starts with; the segment after it names the user. */
    public static final String USER_BASE = "/rest/version/1/user/";
    /** The same for anonymous users, who send no credentials. */
    public static final String ANONYMOUS_BASE = "/rest/version/1/anonymous/";

    /** Server status codes the services answer with. */
    public static final int USER_NOT_FOUND = 10;
    public static final int BAD_NOTIFICATION_TYPE = 12;
    public static final int BAD_DATA_FORMAT = 16;
    public static final int SESSION_DOES_NOT_EXIST = 39;
    public static final int RESOURCE_DOES_NOT_EXIST = 42;

    /** Answers one routed request. */
    public interface Handler {
        Reply handle(Request request) throws JSONException;
    }

    /** One REST request that passed authentication. */
    public static class Request {
        /** The authenticated user the path names. */
        public final String user;
        /** The path segments matched by the route's '*', the user first. */
        public final List<String> params;
        public final Map<String, String> query;
        /** The JSON body, or an empty object when there is none. */
        public final JSONObject body;
        private final List<Runnable> afterReply = new ArrayList<Runnable>();

        Request(List<String> params, Map<String, String> query, JSONObject body) {
            this.user = params.get(0);
            this.params = params;
            this.query = query;
            this.body = body;
        }

        /** Runs the action once the reply has been sent, as notifications that follow it must. */
        public void afterReply(Runnable action) {
            afterReply.add(action);
        }
    }

    /** The HTTP status and JSON body of an answer; a null body sends none. */
    public static class Reply {
        final int status;
        final JSONObject body;

        public Reply(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }

        /** 200 with {wrapper:{statusCode:0, ...content}}. */
        public static Reply ok(String wrapper, JSONObject content) throws JSONException {
            return new Reply(200, new JSONObject().put(wrapper, content.put("statusCode", 0)));
        }

        /** 200 with {wrapper:{statusCode, description}}, as the server reports a refused request. */
        public static Reply error(String wrapper, int statusCode, String description) throws JSONException {
            return new Reply(200, new JSONObject().put(wrapper,
                    new JSONObject().put("statusCode", statusCode).put("description", description)));
        }
    }

    /** A user the server knows, with what the directory shows of it. */
    public static class User {
        public final String name;
        final String password;
        public String firstName = "";
        public String lastName = "";
        public String phone = "";
        /** The user's address book entries. */
        final List<JSONObject> addressBook = new ArrayList<JSONObject>();
        /** The user's push devices by registration id. */
        public final Map<String, JSONObject> pushDevices = new LinkedHashMap<String, JSONObject>();

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }

        public User named(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
            return this;
        }

        /** Adds an entry to the user's address book; it gets the next entryId. */
        public User addContact(JSONObject entry) throws JSONException {
            addressBook.add(entry.put("entryId", addressBook.size() + 1));
            return this;
        }
    }

    /** One subscription, which is also its notification channel. */
    public static class Subscription {
        public final String id;
        public final String user;
        int expires;
        JSONArray services;
        long refreshedAt = System.currentTimeMillis();
        public int refreshes;
        WebSocket socket;

        Subscription(String id, String user, int expires, JSONArray services) {
            this.id = id;
            this.user = user;
            this.expires = expires;
            this.services = services;
        }

        public boolean isConnected() {
            return socket != null && socket.isOpen();
        }

        boolean serves(String service) {
            for (int i = 0; service != null && i < services.length(); i++) {
                if (service.equalsIgnoreCase(services.optString(i))) {
                    return true;
                }
            }
            return service == null;
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final boolean anonymous;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.segments = split(path);
            this.handler = handler;
            this.anonymous = path.startsWith(ANONYMOUS_BASE);
        }

        /** The segments matched by '*', or null when the path is not this route's. */
        List<String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return null;
            }
            List<String> params = new ArrayList<String>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].equals("*")) {
                    params.add(path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Subscription> subscriptions = new LinkedHashMap<String, Subscription>();
    private final List<Route> routes = new ArrayList<Route>();
    /** Ids stay unique across the servers of one run, as a client that outlives a server expects. */
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private int pingSeconds = 20;

    private HttpServer http;
    private ExecutorService httpThreads;
    private Channels channels;
    private CallControl callControl;
    private ScheduledExecutorService pinger;

    /** Starts both servers on free ports of 127.0.0.1 and returns when they accept connections. */
    public void start() throws IOException, InterruptedException {
        route("POST", "subscription", this::subscribe);
        route("PUT", "subscription/*", this::refresh);
        route("DELETE", "subscription/*", this::unsubscribe);
        routeAnonymous("POST", "subscription", this::subscribe);
        routeAnonymous("PUT", "subscription/*", this::refresh);
        routeAnonymous("DELETE", "subscription/*", this::unsubscribe);
        new Messaging(this);
        new Directory(this);
        new PushRegistry(this);
        callControl = new CallControl(this);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        httpThreads = Executors.newCachedThreadPool();
        http.setExecutor(httpThreads);
        http.start();

        channels = new Channels();
        channels.start();
        channels.started.await();

        pinger = Executors.newSingleThreadScheduledExecutor();
        pinger.scheduleAtFixedRate(this::pingAll, pingSeconds, pingSeconds, TimeUnit.SECONDS);
    }

    public void stop() throws InterruptedException {
        pinger.shutdownNow();
        http.stop(0);
        httpThreads.shutdownNow();
        channels.stop(1000);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int webSocketPort() {
        return channels.getPort();
    }

    /** Seconds between the WebSocket pings the server sends; set before start. */
    public void setPingSeconds(int seconds) {
        pingSeconds = seconds;
    }

    public synchronized User addUser(String name, String password) {
        User user = new User(name, password);
        users.put(name, user);
        return user;
    }

    public synchronized User user(String name) {
        return users.get(name);
    }

    synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    /**
     * Adds a REST route below /rest/version/1/user/{user}/; '*' in the path matches one segment,
     * and a trailing '/' is ignored.
     */
    public synchronized void route(String method, String pathBelowUser, Handler handler) {
        routes.add(new Route(method, USER_BASE + "*/" + pathBelowUser, handler));
    }

    /** Adds a route below /rest/version/1/anonymous/{user}/, which takes no credentials. */
    public synchronized void routeAnonymous(String method, String pathBelowUser, Handler handler) {
        routes.add(new Route(method, ANONYMOUS_BASE + "*/" + pathBelowUser, handler));
    }

    /** The call control, which keeps the calls between the subscribers. */
    public CallControl callControl() {
        return callControl;
    }

    /** A new id, unique across the servers of one run, that starts with the prefix. */
    String nextId(String prefix) {
        return prefix + nextId.getAndIncrement();
    }

    /** The user's subscriptions that have not expired. */
    public synchronized List<Subscription> subscriptions(String user) {
        List<Subscription> list = new ArrayList<Subscription>();
        for (Subscription subscription : new ArrayList<Subscription>(subscriptions.values())) {
            if (subscription.user.equals(user) && live(subscription.id) != null) {
                list.add(subscription);
            }
        }
        return list;
    }

    /**
     * Sends {"notificationMessage":{eventType, ...fields}} to each socket of the user's
     * subscriptions that take the service (null: all of them). Returns how many got it.
     */
    public synchronized int notify(String user, String service, String eventType, JSONObject fields) {
        String text;
        try {
            JSONObject message = new JSONObject(fields.toString()).put("eventType", eventType);
            text = new JSONObject().put("notificationMessage", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        int sent = 0;
        for (Subscription subscription : subscriptions(user)) {
            if (subscription.serves(service) && subscription.isConnected()) {
                subscription.socket.send(text);
                sent++;
            }
        }
        return sent;
    }

    /** Ends the user's subscriptions as the server does when it drops them: a "gone" on each socket. */
    public synchronized void endSubscriptions(String user) {
        notify(user, null, "gone", new JSONObject());
        for (Subscription subscription : subscriptions(user)) {
            subscriptions.remove(subscription.id);
        }
    }

    /** Cuts the user's sockets without a closing handshake, as a lost network does. */
    public synchronized void dropConnections(String user) {
        for (Subscription subscription : subscriptions(user)) {
            if (subscription.socket != null) {
                subscription.socket.closeConnection(1006, "connection lost");
            }
        }
    }

    private Subscription live(String id) {
        Subscription subscription = subscriptions.get(id);
        if (subscription != null
                && System.currentTimeMillis() - subscription.refreshedAt > subscription.expires * 1000L) {
            subscriptions.remove(id);
            if (subscription.socket != null) {
                subscription.socket.close(1000, "subscription expired");
            }
            return null;
        }
        return subscription;
    }

    private Subscription owned(Request request) {
        Subscription subscription = live(request.params.get(1));
        return subscription != null && subscription.user.equals(request.user) ? subscription : null;
    }

    private Reply subscribe(Request request) throws JSONException {
        JSONObject ask = request.body.optJSONObject("subscribeRequest");
        if (ask == null) {
            return Reply.error("subscribeResponse", BAD_DATA_FORMAT, "subscribeRequest is missing");
        }
        if (!"WebSocket".equals(ask.optString("notificationType", "WebSocket"))) {
            return Reply.error("subscribeResponse", BAD_NOTIFICATION_TYPE, "Only WebSocket notifications are served");
        }
        JSONArray services = ask.optJSONArray("service");
        Subscription subscription = new Subscription(nextId("S"), request.user, ask.optInt("expires", 3600),
                services == null ? new JSONArray() : services);
        subscriptions.put(subscription.id, subscription);

        String base = USER_BASE + request.user;
        JSONObject params = new JSONObject()
                .put("notificationChannel", base + "/websocket/" + subscription.id)
                .put("expires", subscription.expires)
                .put("notificationType", "WebSocket")
                .put("service", subscription.services)
                .put("assignedService", subscription.services)
                .put("localization", ask.optString("localization", "English_US"));
        Reply reply = Reply.ok("subscribeResponse", new JSONObject()
                .put("subscription", base + "/subscription/" + subscription.id)
                .put("subscriptionParams", params));
        return new Reply(201, reply.body);
    }

    private Reply refresh(Request request) throws JSONException {
        Subscription subscription = owned(request);
        if (subscription == null) {
            return Reply.error("subscribeResponse", SESSION_DOES_NOT_EXIST, "Subscription does not exist");
        }
        JSONObject ask = request.body.optJSONObject("subscribeRequest");
        if (ask != null) {
            subscription.expires = ask.optInt("expires", subscription.expires);
            subscription.services = ask.optJSONArray("service") == null ? subscription.services : ask.getJSONArray("service");
        }
        subscription.refreshedAt = System.currentTimeMillis();
        subscription.refreshes++;
        return Reply.ok("subscribeResponse", new JSONObject());
    }

    private Reply unsubscribe(Request request) throws JSONException {
        Subscription subscription = owned(request);
        if (subscription == null) {
            return Reply.error("subscribeResponse", SESSION_DOES_NOT_EXIST, "Subscription does not exist");
        }
        subscriptions.remove(subscription.id);
        if (subscription.socket != null) {
            subscription.socket.close(1000, "unsubscribed");
        }
        return Reply.ok("subscribeResponse", new JSONObject());
    }

    private synchronized void pingAll() {
        for (Subscription subscription : subscriptions.values()) {
            if (subscription.isConnected()) {
                subscription.socket.sendPing();
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Request request = null;
        try {
            URI uri = exchange.getRequestURI();
            String[] path = split(uri.getPath());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            synchronized (this) {
                reply = new Reply(404, new JSONObject().put("message", "No such resource"));
                for (Route route : routes) {
                    List<String> params = route.match(exchange.getRequestMethod(), path);
                    if (params != null) {
                        request = new Request(params, query(uri.getRawQuery()), body);
                        reply = route.anonymous || authenticated(exchange, request.user) ? route.handler.handle(request)
                                : new Reply(401, new JSONObject().put("message", "Authentication failed"));
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            reply = new Reply(400, null);
        }

        exchange.getResponseHeaders().set("Content-Type", "application/json");
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        if (request != null && reply.status < 300) {
            synchronized (this) {
                for (Runnable action : request.afterReply) {
                    action.run();
                }
            }
        }
    }

    /** Basic credentials of a known user, who must be the user the path names. */
    private synchronized boolean authenticated(HttpExchange exchange, String pathUser) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.toLowerCase().startsWith("basic ")) {
            return false;
        }
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                StandardCharsets.UTF_8).split(":", 2);
        User user = users.get(credentials[0]);
        return user != null && credentials.length == 2 && user.password.equals(credentials[1])
                && user.name.equals(pathUser);
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String[] split(String path) {
        return (path.endsWith("/") ? path.substring(0, path.length() - 1) : path).split("/");
    }

    /** The notification channels: /rest/version/1/user/{user}/websocket/{subscription id}. */
    private class Channels extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Channels() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            synchronized (SignallingServer.this) {
                String[] path = split(socket.getResourceDescriptor());
                Subscription subscription = path.length == 8 && path[6].equals("websocket") ? live(path[7]) : null;
                if (subscription == null || !subscription.user.equals(path[5])) {
                    socket.close(1008, "No such notification channel");
                    return;
                }
                if (subscription.isConnected()) {
                    subscription.socket.close(1000, "Replaced by a new connection");
                }
                subscription.socket = socket;
            }
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
            // Clients send "ping" to test the channel; it needs no answer.
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            // A closed socket stays with its subscription until a new one replaces it; isConnected
            // tells. No lock is taken here: the socket calls this under its own lock, which the
            // server's calls on that socket take too.
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            // A failed socket is closed and reported to onClose.
        }
    }
}

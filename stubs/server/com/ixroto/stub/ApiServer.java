/*
 * Stand-in for the upper layer's API server, which can't be had: the JDK's HttpServer on
 * 127.0.0.1 and a free port, in the test's process, with its state in memory.
 * It serves what the upper layer sends for provisioning (domain access tokens, activation codes
 * sent by "SMS", validation of a code, deactivation of a device) and for the API login, whose
 * configuration points the base layer at the signalling server it is given. ApiChat, ApiMedia,
 * ApiGroups and ApiDirectory serve the chat events, the media files, the groups, and the
 * directory, last seen and country codes.
 */
package com.ixroto.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    /** Envelope status of a success. */
    public static final int OK = 0;
    /** Envelope status of a request that lacks a parameter. */
    public static final int MISSING_PARAMETER = 400;
    /** Envelope status of a request the server refuses: unknown key, token, user or code. */
    public static final int REFUSED = 401;

    private static final String VERSION = "/v1.2/";

    interface Handler {
        JSONObject handle(Map<String, String> query, JSONObject body) throws ApiException, JSONException;
    }

    /** A request whose body or answer is a file: the answer is the file, or null for an empty JSON result. */
    interface FileHandler {
        Content handle(Map<String, String> query, Content body) throws ApiException;
    }

    /** A file and its Content-Type. */
    static class Content {
        final String type;
        final byte[] bytes;

        Content(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static class ApiException extends Exception {
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Domain {
        final String name;
        final String apiSecret;

        Domain(String name, String apiSecret) {
            this.name = name;
            this.apiSecret = apiSecret;
        }
    }

    static class User {
        final Domain domain;
        final String name;
        final String password;
        String firstName;
        String lastName;
        String phoneNumber;
        /** When the user last used the server, 0 if never. */
        long lastSeen;
        final String apiKey = UUID.randomUUID().toString();
        final String apiSecret = UUID.randomUUID().toString();
        /** Device id to native device id. */
        final Map<String, String> devices = new HashMap<String, String>();

        User(Domain domain, String name, String password) {
            this.domain = domain;
            this.name = name;
            this.password = password;
        }

        String fullId() {
            return name + "@" + domain.name;
        }
    }

    /** A user access token: the user and the device it was given to. */
    static class Session {
        final User user;
        final String deviceId;

        Session(User user, String deviceId) {
            this.user = user;
            this.deviceId = deviceId;
        }
    }

    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, FileHandler> fileRoutes = new HashMap<String, FileHandler>();
    private final Map<String, Domain> domainsByKey = new HashMap<String, Domain>();
    private final Map<String, Domain> domainTokens = new HashMap<String, Domain>();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Session> userTokens = new HashMap<String, Session>();
    /** Pending activation code per domain and phone number. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** The last activation code "sent" to each phone number. */
    private final Map<String, String> sms = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    private SignallingServer signalling;

    private HttpServer server;
    private ExecutorService executor;

    private final ApiChat chat;

    public ApiServer() {
        routes.put("GET domains/accesstokens", this::domainAccessToken);
        routes.put("POST domains/verifications/smss", this::sendCode);
        routes.put("POST api_wrappers/registrations", this::register);
        routes.put("DELETE users/devices", this::deactivate);
        routes.put("GET api_wrappers/connection/domain", this::connectWithDomainSecret);
        routes.put("GET api_wrappers/connection/user", this::connectWithPassword);
        routes.put("GET api_wrappers/login/user", this::login);
        chat = new ApiChat(this);
        new ApiGroups(this, chat, new ApiMedia(this));
        new ApiDirectory(this);
    }

    /** Serves "METHOD path" (the path after the version) with a handler of JSON requests. */
    void route(String request, Handler handler) {
        routes.put(request, handler);
    }

    /** Serves "METHOD path" with a handler of files. */
    void fileRoute(String request, FileHandler handler) {
        fileRoutes.put(request, handler);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** @return the host URL to give Kandy.getGlobalSettings().setKandyHostURL */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The server the configuration returned at login points the base layer at; every user of
     * this server is a user of that one too, with the full user id and the same password.
     */
    public synchronized void setSignallingServer(SignallingServer signalling) {
        this.signalling = signalling;
    }

    private void addUser(User user) {
        users.put(user.fullId(), user);
        if (signalling != null) {
            signalling.addUser(user.fullId(), user.password);
        }
    }

    public synchronized void addDomain(String name, String apiKey, String apiSecret) {
        domainsByKey.put(apiKey, new Domain(name, apiSecret));
    }

    public synchronized void addUser(String domainName, String userName, String password) {
        Domain domain = null;
        for (Domain candidate : domainsByKey.values()) {
            if (candidate.name.equals(domainName)) {
                domain = candidate;
            }
        }
        if (domain == null) {
            throw new IllegalArgumentException("no domain " + domainName);
        }
        addUser(new User(domain, userName, password));
    }

    /** @return the last activation code sent to the phone number, or null */
    public synchronized String lastCode(String phoneNumber) {
        return sms.get(phoneNumber);
    }

    /** Sets the directory details of a user. */
    public synchronized void setUserDetails(String fullUserId, String firstName, String lastName, String phoneNumber) {
        User user = users.get(fullUserId);
        if (user == null) {
            throw new IllegalArgumentException("no user " + fullUserId);
        }
        user.firstName = firstName;
        user.lastName = lastName;
        user.phoneNumber = phoneNumber;
    }

    /** @return the texts of the SMS users sent to the number, oldest first */
    public synchronized List<String> smsTo(String number) {
        return new ArrayList<String>(chat.smsTo(number));
    }

    /** @return the events pushed to the device with the push token, oldest first, as push message texts */
    public synchronized List<String> pushedTo(String pushToken) {
        return new ArrayList<String>(chat.pushedTo(pushToken));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        int httpCode = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            String request = path.startsWith(VERSION) ? exchange.getRequestMethod() + " " + path.substring(VERSION.length()) : "";
            Handler handler = routes.get(request);
            if (fileRoutes.containsKey(request)) {
                exchangeFile(exchange, fileRoutes.get(request));
                return;
            }
            if (handler == null) {
                httpCode = 404;
                reply.put("status", 404).put("message", "no such request: " + exchange.getRequestMethod() + " " + path);
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                Map<String, String> query = SignallingServer.query(exchange.getRequestURI().getRawQuery());
                JSONObject result;
                synchronized (this) {
                    result = handler.handle(query, body);
                }
                reply.put("status", OK).put("message", "").put("result", result);
            }
        } catch (ApiException e) {
            putError(reply, e.status, e.getMessage());
        } catch (JSONException e) {
            putError(reply, MISSING_PARAMETER, "malformed request: " + e.getMessage());
        }
        send(exchange, httpCode, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A file request. A failure is answered with an HTTP error, as the client streams any 200
     * answer of a media download to the file.
     */
    private void exchangeFile(HttpExchange exchange, FileHandler handler) throws IOException {
        Content body = new Content(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
        Content answer;
        try {
            synchronized (this) {
                answer = handler.handle(SignallingServer.query(exchange.getRequestURI().getRawQuery()), body);
            }
        } catch (ApiException e) {
            JSONObject reply = new JSONObject();
            putError(reply, e.status, e.getMessage());
            send(exchange, 404, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (answer == null) {
            send(exchange, 200, "application/json", ("{\"status\":" + OK + ",\"message\":\"\"}").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, answer.type, answer.bytes);
        }
    }

    private static void send(HttpExchange exchange, int httpCode, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(httpCode, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void putError(JSONObject reply, int status, String message) {
        try {
            reply.put("status", status).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String required(Map<String, String> values, String name) throws ApiException {
        String value = values.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiException(MISSING_PARAMETER, "missing parameter " + name);
        }
        return value;
    }

    static String required(JSONObject body, String name) throws ApiException {
        String value = body.optString(name);
        if (value.isEmpty()) {
            throw new ApiException(MISSING_PARAMETER, "missing parameter " + name);
        }
        return value;
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    Domain domainByKey(Map<String, String> query) throws ApiException {
        Domain domain = domainsByKey.get(required(query, "key"));
        if (domain == null) {
            throw new ApiException(REFUSED, "unknown API key");
        }
        return domain;
    }

    /** The domain of the API key, whose secret the query must give. */
    private Domain domainBySecret(Map<String, String> query) throws ApiException {
        Domain domain = domainByKey(query);
        if (!domain.apiSecret.equals(required(query, "domain_api_secret"))) {
            throw new ApiException(REFUSED, "wrong domain API secret");
        }
        return domain;
    }

    Domain domainByToken(Map<String, String> query) throws ApiException {
        Domain domain = domainTokens.get(required(query, "key"));
        if (domain == null) {
            throw new ApiException(REFUSED, "invalid domain access token");
        }
        return domain;
    }

    private JSONObject domainAccessToken(Map<String, String> query, JSONObject body)
            throws ApiException, JSONException {
        Domain domain = domainBySecret(query);
        String token = newToken();
        domainTokens.put(token, domain);
        return new JSONObject().put("domain_access_token", token);
    }

    private JSONObject sendCode(Map<String, String> query, JSONObject body) throws ApiException {
        Domain domain = domainByToken(query);
        required(body, "user_country_code");
        String phone = required(body, "user_phone_number");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(domain.name + "|" + phone, code);
        sms.put(phone, code);
        return new JSONObject();
    }

    /** Validates the activation code and registers the device, creating the user on first use. */
    private JSONObject register(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Domain domain = domainByToken(query);
        required(query, "client_sw_version");
        required(query, "client_sw_type");
        String phone = required(body, "user_phone_number");
        String code = codes.get(domain.name + "|" + phone);
        if (code == null || !code.equals(required(body, "validation_code"))) {
            throw new ApiException(REFUSED, "invalid validation code");
        }
        codes.remove(domain.name + "|" + phone);
        User user = users.get(phone + "@" + domain.name);
        if (user == null) {
            user = new User(domain, phone, newToken().substring(0, 12));
            addUser(user);
        }
        Session session = newSession(user, body.optString("device_native_id"));
        return new JSONObject().put("user_access_token", sessionToken(session))
                .put("user_api_key", user.apiKey).put("user_api_secret", user.apiSecret)
                .put("device_id", session.deviceId).put("full_user_id", user.fullId())
                .put("user_id", user.name).put("user_password", user.password).put("domain_name", domain.name);
    }

    /** A session on the user's device with the native id, or on any of its devices when that is null. */
    private Session newSession(User user, String nativeDeviceId) {
        String deviceId = null;
        for (Map.Entry<String, String> device : user.devices.entrySet()) {
            if (nativeDeviceId == null || device.getValue().equals(nativeDeviceId)) {
                deviceId = device.getKey();
            }
        }
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            user.devices.put(deviceId, nativeDeviceId == null ? "" : nativeDeviceId);
        }
        return new Session(user, deviceId);
    }

    private String sessionToken(Session session) {
        String token = newToken();
        userTokens.put(token, session);
        return token;
    }

    /** The session of the user access token "key"; the user is seen now. */
    Session session(Map<String, String> query) throws ApiException {
        Session session = userTokens.get(required(query, "key"));
        if (session == null) {
            throw new ApiException(REFUSED, "invalid user access token");
        }
        session.user.lastSeen = System.currentTimeMillis();
        return session;
    }

    /** @return the users of the domain */
    List<User> usersOf(Domain domain) {
        List<User> members = new ArrayList<User>();
        for (User user : users.values()) {
            if (user.domain == domain) {
                members.add(user);
            }
        }
        return members;
    }

    private JSONObject deactivate(Map<String, String> query, JSONObject body) throws ApiException {
        Session session = session(query);
        String deviceId = required(query, "device_id");
        if (session.user.devices.remove(deviceId) == null) {
            throw new ApiException(REFUSED, "unknown device " + deviceId);
        }
        userTokens.values().removeIf(s -> s.user == session.user && s.deviceId.equals(deviceId));
        return new JSONObject();
    }

    private JSONObject connectWithDomainSecret(Map<String, String> query, JSONObject body)
            throws ApiException, JSONException {
        Domain domain = domainBySecret(query);
        return connected(user(required(query, "user_id") + "@" + domain.name));
    }

    private JSONObject connectWithPassword(Map<String, String> query, JSONObject body)
            throws ApiException, JSONException {
        Domain domain = domainByKey(query);
        return connected(checkPassword(user(required(query, "user_id") + "@" + domain.name), query));
    }

    /** The login by full user id, which sends no usable API key. */
    private JSONObject login(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        return connected(checkPassword(user(required(query, "full_user_id")), query));
    }

    User user(String fullId) throws ApiException {
        User user = users.get(fullId);
        if (user == null) {
            throw new ApiException(REFUSED, "unknown user " + fullId);
        }
        return user;
    }

    private static User checkPassword(User user, Map<String, String> query) throws ApiException {
        if (!user.password.equals(required(query, "user_password"))) {
            throw new ApiException(REFUSED, "wrong password");
        }
        return user;
    }

    /** The connection data of a login: tokens, the device, and the signalling server to use. */
    private JSONObject connected(User user) throws JSONException {
        String domainToken = newToken();
        domainTokens.put(domainToken, user.domain);
        Session session = newSession(user, null);
        user.lastSeen = System.currentTimeMillis();
        JSONObject result = new JSONObject().put("domain_name", user.domain.name)
                .put("domain_access_token", domainToken).put("device_id", session.deviceId)
                .put("user_access_token", sessionToken(session));
        if (signalling != null) {
            result.put("spidr_configuration", new JSONObject()
                    .put("REST_server_address", "127.0.0.1").put("REST_server_port", signalling.httpPort())
                    .put("webSocket_server_address", "127.0.0.1")
                    .put("webSocket_server_port", signalling.webSocketPort()).put("webSocket_secure", false)
                    .put("REST_protocol", "http").put("ICE_servers", new JSONArray())
                    .put("subscription_expire_time_seconds", 3600).put("use_DTLS", false)
                    .put("audit_enable", false));
        }
        return result;
    }
}

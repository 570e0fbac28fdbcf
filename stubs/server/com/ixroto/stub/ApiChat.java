/*
 * Part of the API server stand-in (see ApiServer): chat messages and SMS, each user's pending
 * events with their acknowledgement (a received chat is acknowledged to its sender), and the push
 * credentials of the devices, to which every new event is "pushed".
 */
package com.ixroto.stub;

import com.ixroto.stub.ApiServer.ApiException;
import com.ixroto.stub.ApiServer.Session;
import com.ixroto.stub.ApiServer.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApiChat {

    private final ApiServer server;
    /** The events each user has not acknowledged yet, oldest first. */
    private final Map<User, List<JSONObject>> pending = new HashMap<User, List<JSONObject>>();
    /** The sender of each chat message, by the message's UUID, for the acknowledgement. */
    private final Map<String, User> senders = new HashMap<String, User>();
    /** The texts sent by SMS to each number. */
    private final Map<String, List<String>> sms = new HashMap<String, List<String>>();
    /** The push token of each device, by user and device id. */
    private final Map<User, Map<String, String>> pushTokens = new HashMap<User, Map<String, String>>();
    /** The events pushed to each push token. */
    private final Map<String, List<String>> pushed = new HashMap<String, List<String>>();

    ApiChat(ApiServer server) {
        this.server = server;
        server.route("POST devices/messages", this::send);
        server.route("GET devices/messages", this::pull);
        server.route("DELETE devices/messages", this::acknowledge);
        server.route("POST devices/smss", this::sendSms);
        server.route("POST devices/credentials/push", this::pushCredentials);
    }

    List<String> smsTo(String number) {
        List<String> texts = sms.get(number);
        return texts != null ? texts : new ArrayList<String>();
    }

    List<String> pushedTo(String pushToken) {
        List<String> events = pushed.get(pushToken);
        return events != null ? events : new ArrayList<String>();
    }

    /**
     * The event of a message for its recipient: the message as sent, of the given type, from the
     * session's user. The sender is remembered for the acknowledgement.
     */
    JSONObject messageEvent(JSONObject message, String type, Session from) throws ApiException, JSONException {
        String uuid = ApiServer.required(message, "UUID");
        JSONObject event = new JSONObject(message.toString());
        event.remove("destination");
        event.put("messageType", type).put("sender", new JSONObject().put("full_user_id", from.user.fullId()));
        if (!event.has("timestamp")) {
            event.put("timestamp", System.currentTimeMillis());
        }
        senders.put(uuid, from.user);
        return event;
    }

    /** Adds the event to the user's pending events and pushes it to the user's devices. */
    void deliver(User to, JSONObject event) {
        List<JSONObject> events = pending.get(to);
        if (events == null) {
            events = new ArrayList<JSONObject>();
            pending.put(to, events);
        }
        events.add(event);
        Map<String, String> tokens = pushTokens.get(to);
        if (tokens != null) {
            for (String token : tokens.values()) {
                List<String> texts = pushed.get(token);
                if (texts == null) {
                    texts = new ArrayList<String>();
                    pushed.put(token, texts);
                }
                texts.add(event.toString());
            }
        }
    }

    private JSONObject send(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = deviceSession(query);
        JSONObject message = body.getJSONObject("message");
        User to = server.user(ApiServer.required(message, "destination"));
        deliver(to, messageEvent(message, "chat", session));
        return new JSONObject();
    }

    private JSONObject sendSms(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        deviceSession(query);
        JSONObject message = body.getJSONObject("message");
        ApiServer.required(message, "UUID");
        String destination = ApiServer.required(message, "destination");
        String text = ApiServer.required(message.getJSONObject("message"), "text");
        List<String> texts = sms.get(destination);
        if (texts == null) {
            texts = new ArrayList<String>();
            sms.put(destination, texts);
        }
        texts.add(text);
        return new JSONObject();
    }

    private JSONObject pull(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = deviceSession(query);
        List<JSONObject> events = pending.get(session.user);
        return new JSONObject().put("messages", new JSONArray(events != null ? events : new ArrayList<JSONObject>()));
    }

    /** Drops the acknowledged events; a chat message acknowledged is reported to its sender. */
    private JSONObject acknowledge(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = deviceSession(query);
        JSONArray uuids = new JSONArray(ApiServer.required(query, "messages"));
        List<JSONObject> events = pending.get(session.user);
        for (int i = 0; i < uuids.length() && events != null; i++) {
            String uuid = uuids.getString(i);
            for (Iterator<JSONObject> it = events.iterator(); it.hasNext();) {
                JSONObject event = it.next();
                if (uuid.equalsIgnoreCase(event.optString("UUID"))) {
                    it.remove();
                    User sender = senders.get(event.optString("UUID"));
                    if (sender != null) {
                        deliver(sender, new JSONObject().put("messageType", "chatRemoteAck")
                                .put("UUID", UUID.randomUUID().toString()).put("timestamp", System.currentTimeMillis())
                                .put("message_uuid", event.optString("UUID"))
                                .put("sender", new JSONObject().put("full_user_id", session.user.fullId())));
                    }
                }
            }
        }
        return new JSONObject();
    }

    private JSONObject pushCredentials(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = deviceSession(query);
        ApiServer.required(body, "push_platform");
        String token = ApiServer.required(body.getJSONObject("credentials"), "token");
        Map<String, String> tokens = pushTokens.get(session.user);
        if (tokens == null) {
            tokens = new HashMap<String, String>();
            pushTokens.put(session.user, tokens);
        }
        tokens.put(session.deviceId, token);
        return new JSONObject();
    }

    /** The session of the user token, which must be the device's. */
    Session deviceSession(Map<String, String> query) throws ApiException {
        Session session = server.session(query);
        if (!session.deviceId.equals(ApiServer.required(query, "device_id"))) {
            throw new ApiException(ApiServer.REFUSED, "the token is not the device's");
        }
        return session;
    }
}

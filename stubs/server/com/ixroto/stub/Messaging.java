/*
 * Part of the signalling server stand-in (see SignallingServer): instant messages routed to the
 * recipient's notification sockets, and presence stored per user and pushed to its watchers.
 */
package com.ixroto.stub;

import com.ixroto.stub.SignallingServer.Reply;
import com.ixroto.stub.SignallingServer.Request;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Messaging {

    private final SignallingServer server;
    /** Each user's last published presence: name, status, activity and note. */
    private final Map<String, JSONObject> presence = new HashMap<String, JSONObject>();
    /** For each user, the users watching its presence. */
    private final Map<String, Set<String>> watchers = new HashMap<String, Set<String>>();

    Messaging(SignallingServer server) {
        this.server = server;
        server.route("POST", "instantmessage", this::sendMessage);
        server.route("POST", "presence", this::publishPresence);
        server.route("POST", "presenceWatcher", this::watch);
    }

    /** Delivers the message to the recipient, then tells the sender under the message's id. */
    private Reply sendMessage(Request request) throws JSONException {
        JSONObject ask = request.body.optJSONObject("imRequest");
        if (ask == null) {
            return Reply.error("imResponse", SignallingServer.BAD_DATA_FORMAT, "imRequest is missing");
        }
        final String recipient = address(ask.optString("toUrl"));
        if (server.user(recipient) == null) {
            return Reply.error("imResponse", SignallingServer.USER_NOT_FOUND, "No such user: " + recipient);
        }
        String id = server.nextId("M");
        SignallingServer.User sender = server.user(request.user);
        final JSONObject message = new JSONObject().put("imnotificationParams", new JSONObject()
                .put("primaryContact", request.user)
                .put("remoteParty", request.user)
                .put("fullName", (sender.firstName + " " + sender.lastName).trim())
                .put("msgText", ask.optString("message"))
                .put("charset", ask.optString("charset", "UTF-8"))
                .put("type", ask.optString("type")));
        final JSONObject delivered = new JSONObject().put("imresponseNotificationParams",
                new JSONObject().put("callid", id));
        final String from = request.user;
        request.afterReply(() -> {
            server.notify(recipient, "IM", "IM", message);
            server.notify(from, "IM", "IMResponse", delivered);
        });
        return Reply.ok("imResponse", new JSONObject().put("messageId", id));
    }

    private Reply publishPresence(Request request) throws JSONException {
        JSONObject ask = request.body.optJSONObject("presenceRequest");
        if (ask == null) {
            return Reply.error("presenceResponse", SignallingServer.BAD_DATA_FORMAT, "presenceRequest is missing");
        }
        JSONObject state = new JSONObject()
                .put("name", request.user)
                .put("status", ask.optString("status", "closed"))
                .put("activity", ask.optString("activity", "unknown"));
        if (ask.has("note")) {
            state.put("note", ask.getString("note"));
        }
        presence.put(request.user, state);
        for (String watcher : watchersOf(request.user)) {
            tellAfterReply(request, watcher, state);
        }
        return Reply.ok("presenceResponse", new JSONObject());
    }

    /** "stop" ends watching the listed users; "watch" watches them and tells their state, any other action only tells it. */
    private Reply watch(Request request) throws JSONException {
        JSONObject ask = request.body.optJSONObject("presenceWatcherRequest");
        JSONArray userList = ask == null ? null : ask.optJSONArray("userList");
        if (userList == null) {
            return Reply.error("presenceWatcherResponse", SignallingServer.BAD_DATA_FORMAT, "userList is missing");
        }
        String action = ask.optString("action");
        for (int i = 0; i < userList.length(); i++) {
            String name = address(userList.getString(i));
            if ("stop".equals(action)) {
                watchersOf(name).remove(request.user);
            } else if (server.user(name) != null) {
                if ("watch".equals(action)) {
                    watchersOf(name).add(request.user);
                }
                JSONObject state = presence.get(name);
                tellAfterReply(request, request.user, state != null ? state
                        : new JSONObject().put("name", name).put("status", "closed").put("activity", "unknown"));
            }
        }
        return Reply.ok("presenceWatcherResponse", new JSONObject());
    }

    private void tellAfterReply(Request request, final String watcher, JSONObject state) throws JSONException {
        final JSONObject fields = new JSONObject().put("presenceWatcherNotificationParams", state);
        request.afterReply(() -> server.notify(watcher, "Presence", "presenceWatcher", fields));
    }

    private Set<String> watchersOf(String user) {
        Set<String> set = watchers.get(user);
        if (set == null) {
            set = new LinkedHashSet<String>();
            watchers.put(user, set);
        }
        return set;
    }

    /** "sip:b@d" and "<sip:b@d>" name the user b@d. */
    static String address(String uri) {
        return uri.replace("<", "").replace(">", "").replaceFirst("^sip:", "");
    }
}

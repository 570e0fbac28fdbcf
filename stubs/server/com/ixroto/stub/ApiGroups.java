/*
 * Part of the API server stand-in (see ApiServer): chat groups with their name, image, owner,
 * participants and mute state, group messages to the participants, and the group events (invite,
 * boot, leave, update, delete) that tell the other participants of each change.
 */
package com.ixroto.stub;

import com.ixroto.stub.ApiServer.ApiException;
import com.ixroto.stub.ApiServer.Domain;
import com.ixroto.stub.ApiServer.Session;
import com.ixroto.stub.ApiServer.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApiGroups {

    private static class Group {
        final String id;
        final Domain domain;
        final long created = System.currentTimeMillis();
        User owner;
        String name;
        JSONObject image;
        boolean muted;
        final List<User> members = new ArrayList<User>();
        final Set<User> mutedMembers = new HashSet<User>();

        Group(String id, User owner) {
            this.id = id;
            this.domain = owner.domain;
            this.owner = owner;
            members.add(owner);
        }

        String fullId() {
            return id + "@" + domain.name;
        }
    }

    private static final String GROUPS = "users/chatgroups";
    private static final String GROUP = GROUPS + "/chatgroup";

    private final ApiServer server;
    private final ApiChat chat;
    private final ApiMedia media;
    private final Map<String, Group> groups = new HashMap<String, Group>();

    ApiGroups(ApiServer server, ApiChat chat, ApiMedia media) {
        this.server = server;
        this.chat = chat;
        this.media = media;
        server.route("POST " + GROUPS, this::create);
        server.route("GET " + GROUPS, this::list);
        server.route("GET " + GROUP, this::get);
        server.route("PUT " + GROUP, this::update);
        server.route("DELETE " + GROUP, this::destroy);
        server.route("POST " + GROUP + "/members", this::addMembers);
        server.route("DELETE " + GROUP + "/members", this::removeMembers);
        server.route("PUT " + GROUP + "/mute", this::mute);
        server.route("PUT " + GROUP + "/members/mute", this::muteMembers);
        server.route("DELETE " + GROUP + "/members/membership", this::leave);
        server.route("POST " + GROUP + "/messages", this::message);
    }

    private JSONObject create(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = server.session(query);
        Group group = new Group("g" + server.newToken().substring(0, 12), session.user);
        group.name = body.optString("group_name", null);
        setImage(group, body);
        groups.put(group.id, group);
        return json(group);
    }

    private JSONObject list(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = server.session(query);
        JSONArray mine = new JSONArray();
        for (Group group : groups.values()) {
            if (group.members.contains(session.user)) {
                mine.put(json(group));
            }
        }
        return new JSONObject().put("groups", mine);
    }

    private JSONObject get(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = server.session(query);
        return json(group(ApiServer.required(query, "group_id"), session));
    }

    /** Sets the name and the image that the body holds; an image without content removes it. */
    private JSONObject update(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = server.session(query);
        Group group = group(ApiServer.required(body, "group_id"), session);
        JSONObject event = event("chatGroupUpdate", group, session);
        if (body.has("group_name")) {
            group.name = body.getString("group_name");
            event.put("group_name", group.name);
        }
        if (body.has("group_image")) {
            setImage(group, body);
            event.put("group_image", group.image != null ? group.image : new JSONObject());
        }
        tell(group, session.user, event);
        return json(group);
    }

    private JSONObject destroy(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = server.session(query);
        Group group = ownedGroup(ApiServer.required(query, "group_id"), session);
        groups.remove(group.id);
        tell(group, session.user, event("chatGroupDelete", group, session));
        return new JSONObject();
    }

    private JSONObject addMembers(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = server.session(query);
        Group group = group(ApiServer.required(body, "group_id"), session);
        JSONArray added = new JSONArray();
        for (User user : users(body.getJSONArray("members"))) {
            if (!group.members.contains(user)) {
                group.members.add(user);
                added.put(user.fullId());
            }
        }
        tell(group, session.user, event("chatGroupInvite", group, session).put("members", added));
        return json(group);
    }

    private JSONObject removeMembers(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = server.session(query);
        Group group = ownedGroup(ApiServer.required(query, "group_id"), session);
        List<User> booted = users(new JSONArray(ApiServer.required(query, "members")));
        JSONArray removed = new JSONArray();
        JSONObject event = event("chatGroupBoot", group, session).put("members", removed);
        for (User user : booted) {
            if (user != group.owner && group.members.remove(user)) {
                group.mutedMembers.remove(user);
                removed.put(user.fullId());
                chat.deliver(user, event);
            }
        }
        tell(group, session.user, event);
        return json(group);
    }

    private JSONObject mute(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = server.session(query);
        Group group = group(ApiServer.required(body, "group_id"), session);
        group.muted = body.getBoolean("mute");
        return json(group);
    }

    private JSONObject muteMembers(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = server.session(query);
        Group group = ownedGroup(ApiServer.required(body, "group_id"), session);
        boolean mute = body.getBoolean("mute");
        for (User user : users(body.getJSONArray("members"))) {
            if (!group.members.contains(user)) {
                throw new ApiException(ApiServer.REFUSED, user.fullId() + " is not a participant");
            }
            if (mute) {
                group.mutedMembers.add(user);
            } else {
                group.mutedMembers.remove(user);
            }
        }
        return json(group);
    }

    /** The user leaves; the group passes to the next participant, or is gone with the last. */
    private JSONObject leave(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = server.session(query);
        Group group = group(ApiServer.required(query, "group_id"), session);
        group.members.remove(session.user);
        group.mutedMembers.remove(session.user);
        if (group.members.isEmpty()) {
            groups.remove(group.id);
        } else {
            if (group.owner == session.user) {
                group.owner = group.members.get(0);
            }
            tell(group, session.user, event("chatGroupLeave", group, session));
        }
        return new JSONObject();
    }

    private JSONObject message(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        Session session = chat.deviceSession(query);
        JSONObject message = body.getJSONObject("message");
        Group group = group(ApiServer.required(message, "group_id"), session);
        JSONObject event = chat.messageEvent(message, "groupChat", session).put("group_id", group.fullId());
        tell(group, session.user, event);
        return new JSONObject();
    }

    /** Gives the event to every participant but the one who caused it. */
    private void tell(Group group, User actor, JSONObject event) {
        for (User member : group.members) {
            if (member != actor) {
                chat.deliver(member, event);
            }
        }
    }

    private JSONObject event(String type, Group group, Session session) throws JSONException {
        return new JSONObject().put("messageType", type).put("UUID", UUID.randomUUID().toString())
                .put("timestamp", System.currentTimeMillis()).put("group_id", group.fullId())
                .put("sender", new JSONObject().put("full_user_id", session.user.fullId()));
    }

    /** The group of the id (with or without its domain), of which the user is a participant. */
    private Group group(String groupId, Session session) throws ApiException {
        int at = groupId.indexOf('@');
        Group group = groups.get(at < 0 ? groupId : groupId.substring(0, at));
        if (group == null || !group.members.contains(session.user)) {
            throw new ApiException(ApiServer.REFUSED, "no such group of yours: " + groupId);
        }
        return group;
    }

    private Group ownedGroup(String groupId, Session session) throws ApiException {
        Group group = group(groupId, session);
        if (group.owner != session.user) {
            throw new ApiException(ApiServer.REFUSED, "only the group's owner may do this");
        }
        return group;
    }

    private List<User> users(JSONArray uris) throws ApiException, JSONException {
        if (uris.length() == 0) {
            throw new ApiException(ApiServer.MISSING_PARAMETER, "no members");
        }
        List<User> users = new ArrayList<User>();
        for (int i = 0; i < uris.length(); i++) {
            users.add(server.user(uris.getString(i)));
        }
        return users;
    }

    /** Takes the body's "group_image": its content must have been uploaded; without content it is removed. */
    private void setImage(Group group, JSONObject body) throws ApiException {
        JSONObject image = body.optJSONObject("group_image");
        if (image == null || !image.has("content_uuid")) {
            group.image = null;
        } else if (!media.has(image.optString("content_uuid"))) {
            throw new ApiException(ApiServer.REFUSED, "the group image was not uploaded");
        } else {
            group.image = image;
        }
    }

    private static JSONObject json(Group group) throws JSONException {
        JSONArray members = new JSONArray();
        for (User member : group.members) {
            members.put(new JSONObject().put("full_user_id", member.fullId())
                    .put("is_muted", group.mutedMembers.contains(member)));
        }
        JSONObject json = new JSONObject().put("group_id", group.fullId()).put("group_owner", group.owner.fullId())
                .put("is_muted", group.muted).put("creation_date", group.created).put("members", members);
        if (group.name != null) {
            json.put("group_name", group.name);
        }
        if (group.image != null) {
            json.put("group_image", group.image);
        }
        return json;
    }
}

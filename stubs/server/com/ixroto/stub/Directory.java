/*
 * Part of the signalling server stand-in (see SignallingServer): each user's address book, and a
 * search of the users the server knows.
 */
package com.ixroto.stub;

import com.ixroto.stub.SignallingServer.Reply;
import com.ixroto.stub.SignallingServer.Request;
import com.ixroto.stub.SignallingServer.User;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Directory {

    private static final int INVALID_PARAMETER_VALUE = 37;

    private final SignallingServer server;

    Directory(SignallingServer server) {
        this.server = server;
        server.route("GET", "addressbook", this::addressBook);
        server.route("GET", "directory", this::search);
    }

    private Reply addressBook(Request request) throws JSONException {
        return Reply.ok("addressBookResponse", new JSONObject()
                .put("addressBookEntries", new JSONArray(server.user(request.user).addressBook)));
    }

    /** criteriaType: 1 first name, 2 last name, 3 either name, 4 phone number, 5 user name. */
    private Reply search(Request request) throws JSONException {
        String criteria = request.query.get("criteria");
        String type = request.query.get("criteriaType");
        if (criteria == null || criteria.isEmpty() || type == null || !type.matches("[1-5]")) {
            return Reply.error("directory", INVALID_PARAMETER_VALUE, "criteria and criteriaType 1 to 5 are needed");
        }
        JSONArray items = new JSONArray();
        for (User user : server.users()) {
            boolean found;
            switch (type) {
                case "1": found = contains(user.firstName, criteria); break;
                case "2": found = contains(user.lastName, criteria); break;
                case "3": found = contains(user.firstName, criteria) || contains(user.lastName, criteria); break;
                case "4": found = contains(user.phone, criteria); break;
                default: found = contains(user.name, criteria); break;
            }
            if (found) {
                items.put(new JSONObject().put("primaryContact", user.name).put("firstName", user.firstName)
                        .put("lastName", user.lastName).put("mobilePhone", user.phone));
            }
        }
        return Reply.ok("directory", new JSONObject().put("returnedDirectoryCount", items.length())
                .put("directoryItems", items));
    }

    private static boolean contains(String value, String criteria) {
        return value.toLowerCase(Locale.ROOT).contains(criteria.toLowerCase(Locale.ROOT));
    }
}

/*
 * Part of the API server stand-in (see ApiServer): the directory of a domain's users and its
 * searches, when users were last seen (their last request), and the country of a mobile country
 * code (MCC).
 */
package com.ixroto.stub;

import com.ixroto.stub.ApiServer.ApiException;
import com.ixroto.stub.ApiServer.Domain;
import com.ixroto.stub.ApiServer.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApiDirectory {

    private static final String DIRECTORY = "domains/directories/native";

    /** MCC to calling code, ISO code and name. */
    private static final Map<String, String[]> COUNTRIES = Map.of(
            "208", new String[] {"33", "FR", "France"},
            "234", new String[] {"44", "GB", "United Kingdom"},
            "262", new String[] {"49", "DE", "Germany"},
            "302", new String[] {"1", "CA", "Canada"},
            "310", new String[] {"1", "US", "United States"},
            "311", new String[] {"1", "US", "United States"},
            "404", new String[] {"91", "IN", "India"},
            "425", new String[] {"972", "IL", "Israel"},
            "440", new String[] {"81", "JP", "Japan"},
            "460", new String[] {"86", "CN", "China"});

    private final ApiServer server;

    ApiDirectory(ApiServer server) {
        this.server = server;
        server.route("GET " + DIRECTORY, this::domainDirectory);
        server.route("GET users/directories/native", this::userDirectory);
        server.route("GET " + DIRECTORY + "/search", (query, body) -> search(query, "all"));
        server.route("GET " + DIRECTORY + "/searches/name", (query, body) -> search(query, "name"));
        server.route("GET " + DIRECTORY + "/searches/phone_number", (query, body) -> search(query, "phone"));
        server.route("GET " + DIRECTORY + "/searches/user_id", (query, body) -> search(query, "user_id"));
        server.route("GET users/presence/last_seen", this::lastSeen);
        server.route("GET domains/countrycodes", this::countryCode);
    }

    private JSONObject domainDirectory(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        return contacts(server.usersOf(server.domainByToken(query)));
    }

    private JSONObject userDirectory(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        return contacts(server.usersOf(server.session(query).user.domain));
    }

    /** The users of the domain with the search string in the field (any field for "all"). */
    private JSONObject search(Map<String, String> query, String field) throws ApiException, JSONException {
        Domain domain = server.domainByToken(query);
        String search = query.get("search_string");
        if (search == null) {
            throw new ApiException(ApiServer.MISSING_PARAMETER, "missing parameter search_string");
        }
        boolean caseSensitive = "1".equals(query.get("case_sensitive"));
        List<User> found = new ArrayList<User>();
        for (User user : server.usersOf(domain)) {
            List<String> values = new ArrayList<String>();
            if (field.equals("all") || field.equals("user_id")) {
                values.add(user.name);
            }
            if (field.equals("all") || field.equals("name")) {
                values.add(user.firstName);
                values.add(user.lastName);
                values.add(user.firstName + " " + user.lastName);
            }
            if (field.equals("all") || field.equals("phone")) {
                values.add(user.phoneNumber);
            }
            for (String value : values) {
                if (value != null && contains(value, search, caseSensitive)) {
                    found.add(user);
                    break;
                }
            }
        }
        return contacts(found);
    }

    private static boolean contains(String value, String search, boolean caseSensitive) {
        return caseSensitive ? value.contains(search)
                : value.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT));
    }

    private static JSONObject contacts(List<User> users) throws JSONException {
        JSONArray contacts = new JSONArray();
        for (User user : users) {
            JSONObject contact = new JSONObject().put("user_id", user.name).put("domain_name", user.domain.name)
                    .put("full_user_id", user.fullId());
            if (user.firstName != null) {
                contact.put("user_first_name", user.firstName);
            }
            if (user.lastName != null) {
                contact.put("user_last_name", user.lastName);
            }
            if (user.phoneNumber != null) {
                contact.put("user_phone_number", user.phoneNumber);
            }
            contacts.put(contact);
        }
        return new JSONObject().put("contacts", contacts);
    }

    private JSONObject lastSeen(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        server.session(query);
        JSONArray uris = new JSONArray(ApiServer.required(query, "users"));
        JSONArray users = new JSONArray();
        for (int i = 0; i < uris.length(); i++) {
            User user = server.user(uris.getString(i));
            JSONObject presence = new JSONObject().put("full_user_id", user.fullId());
            if (user.lastSeen != 0) {
                presence.put("last_seen", user.lastSeen);
            }
            users.put(presence);
        }
        return new JSONObject().put("users", users);
    }

    private JSONObject countryCode(Map<String, String> query, JSONObject body) throws ApiException, JSONException {
        server.domainByKey(query);
        String mcc = query.get("MCC");
        if (mcc == null) {
            throw new ApiException(ApiServer.MISSING_PARAMETER, "no MCC, and no country known for the client's address");
        }
        String[] country = COUNTRIES.get(mcc);
        if (country == null) {
            throw new ApiException(ApiServer.REFUSED, "unknown MCC " + mcc);
        }
        return new JSONObject().put("country_code", country[0]).put("country_name_short", country[1])
                .put("country_name", country[2]);
    }
}

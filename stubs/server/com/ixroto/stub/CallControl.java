/*
 * Part of the signalling server stand-in (see SignallingServer): call control, routed between the
 * subscribers. Each party of a call has its own leg with its own call id (the "sessionData" it
 * sends and receives); the server pairs the legs and passes on what one party sends as a
 * notification to the other: an offer as "call" or "startCallUpdate", an answer as
 * "respondCallUpdate", an end or a refusal as "callEnd", ringing as "ringing" and ICE candidates as
 * "IceCandidate". Custom parameters a party sends go to the other party with the notifications
 * that follow.
 *
 * A transfer pairs the transferred party with the new one: the server asks the transferred party
 * for a new offer (a "startCallUpdate" without SDP), passes it on, and when the answer has come
 * back ends the transferring party's leg with "sessionComplete". A join makes the server the
 * conference focus: it answers the joining party's offer itself and asks the two other parties
 * for new offers, which it answers too, and ends the two joined legs with "sessionComplete". The
 * focus only writes SDP (it mirrors each offer's media lines with its own ICE credentials and a
 * loopback candidate); no media flows here.
 *
 * Anonymous (Call-Me) users subscribe and call below /rest/version/1/anonymous/{user}/ without
 * credentials; their legs are told on their "callMe" subscription.
 *
 * Phone numbers are called as users whose name is the PSTN prefix "71" and the number (with "73"
 * between them for a blocked caller id); the server routes such a call to its PSTN gateway, a
 * subscriber that is told of it as a call to the number's address.
 */
package com.ixroto.stub;

import com.ixroto.stub.SignallingServer.Reply;
import com.ixroto.stub.SignallingServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallControl {

    /** One party's side of a call. */
    private class Leg {
        final String id;
        final String user;
        final boolean anonymous;
        /** True for the party that placed the call. */
        final boolean outgoing;
        /** The address the party was called at, when it is not the party's own (a gateway's number). */
        String called;
        /** The address of the party this leg talks to, as its user is shown it. */
        String remote;
        String remoteName;
        Leg peer;
        /** The conference this leg belongs to; the focus is its peer. */
        Conference conference;
        /** False until the party has been told of the call. */
        boolean told;
        /** The leg whose offer this leg's party has to answer. */
        Leg answers;
        /** The transferring legs that end when this leg has answered. */
        final List<Leg> completes = new ArrayList<Leg>();
        /** What this leg's party sent last; it goes to the peer with the notifications that follow. */
        JSONArray customParameters;

        Leg(String user, boolean anonymous, boolean outgoing, String remote, String remoteName) {
            this.id = server.nextId("C");
            this.user = user;
            this.anonymous = anonymous;
            this.outgoing = outgoing;
            this.remote = remote;
            this.remoteName = remoteName;
            legs.put(id, this);
        }
    }

    /** A three-way call: the joining party's leg and the two others, all talking to the focus. */
    private static class Conference {
        final Leg host;
        final List<Leg> members = new ArrayList<Leg>();

        Conference(Leg host) {
            this.host = host;
        }
    }

    /** What the server does once it has replied, or later. */
    private interface Step {
        void run() throws JSONException;
    }

    /**
     * Time the conference focus takes before it answers the joining party. The client learns the
     * join's call id from the REST answer, and drops an answer that comes before it has read it.
     */
    private static final long FOCUS_DELAY_MILLIS = 300;
    private static final Timer FOCUS = new Timer("conference focus", true);

    private final SignallingServer server;
    private final Map<String, Leg> legs = new LinkedHashMap<String, Leg>();
    private static final Pattern PSTN_NUMBER = Pattern.compile("71(73)?\\+?[0-9]+@.*");
    private String pstnGateway;

    CallControl(SignallingServer server) {
        this.server = server;
        server.route("POST", "callControl", request -> start(request, false));
        server.route("PUT", "callControl/callSessions/*", request -> update(request, false));
        server.route("DELETE", "callControl/callSessions/*", request -> end(request, false));
        server.route("POST", "calldisposition", this::reject);
        server.routeAnonymous("POST", "callMe", request -> start(request, true));
        server.routeAnonymous("PUT", "callMe/callSessions/*", request -> update(request, true));
        server.routeAnonymous("DELETE", "callMe/callSessions/*", request -> end(request, true));
    }

    /** Routes the calls to phone numbers to the subscriber. */
    public synchronized void setPstnGateway(String user) {
        pstnGateway = user;
    }

    /** The custom parameters the party of the call id has sent, by name. */
    public synchronized Map<String, String> customParameters(String callId) throws JSONException {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        JSONArray sent = legs.containsKey(callId) ? legs.get(callId).customParameters : null;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            parameters.put(sent.getJSONObject(i).getString("name"), sent.getJSONObject(i).getString("value"));
        }
        return parameters;
    }

    private static String wrapper(boolean anonymous) {
        return anonymous ? "callMeResponse" : "callControlResponse";
    }

    private static JSONObject ask(Request request) {
        JSONObject ask = request.body.optJSONObject("callControlRequest");
        return ask != null ? ask : request.body.optJSONObject("callMeRequest");
    }

    /** The leg the path names, if it is the requesting user's. */
    private Leg owned(Request request) {
        Leg leg = legs.get(request.params.get(1));
        return leg != null && leg.user.equals(request.user) ? leg : null;
    }

    /** Whether the user can be told of a call: it has a connected subscription for calls. */
    private boolean reachable(String user) {
        for (SignallingServer.Subscription subscription : server.subscriptions(user)) {
            if (subscription.serves("call") && subscription.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /** POST callControl (a call or a join) and POST callMe (an anonymous call). */
    private Reply start(Request request, boolean anonymous) throws JSONException {
        JSONObject ask = ask(request);
        if (ask == null) {
            return Reply.error(wrapper(anonymous), SignallingServer.BAD_DATA_FORMAT, "The request is missing");
        }
        if ("join".equals(ask.optString("type"))) {
            return join(request, ask);
        }
        String callee = Messaging.address(ask.optString("to"));
        String party = pstnGateway != null && PSTN_NUMBER.matcher(callee).matches() ? pstnGateway : callee;
        if (!reachable(party)) {
            return Reply.error(wrapper(anonymous), SignallingServer.USER_NOT_FOUND, "Not reachable: " + callee);
        }
        // "Name<sip:a@d>": the display name, then the caller's address.
        String from = ask.optString("from");
        String callerName = from.contains("<") ? from.substring(0, from.indexOf('<')) : "";
        String caller = anonymous ? Messaging.address(from.substring(from.indexOf('<') + 1)) : request.user;
        Leg calling = new Leg(request.user, anonymous, true, callee, "");
        Leg called = new Leg(party, false, false, caller, callerName.isEmpty() ? caller : callerName);
        called.called = callee;
        pair(calling, called);
        calling.customParameters = ask.optJSONArray("customParameters");
        String offer = ask.optString("sdp");
        after(request, () -> offer(calling, called, offer));
        return Reply.ok(wrapper(anonymous), new JSONObject().put("sessionData", calling.id));
    }

    /** PUT .../callSessions/{id}: the party's answer, update, transfer and the like. */
    private Reply update(Request request, boolean anonymous) throws JSONException {
        final Leg leg = owned(request);
        JSONObject ask = ask(request);
        if (leg == null) {
            return Reply.error(wrapper(anonymous), SignallingServer.RESOURCE_DOES_NOT_EXIST, "No such call");
        }
        if (ask == null) {
            return Reply.error(wrapper(anonymous), SignallingServer.BAD_DATA_FORMAT, "The request is missing");
        }
        if (ask.has("customParameters")) {
            leg.customParameters = ask.getJSONArray("customParameters");
        }
        final String type = ask.optString("type");
        final String sdp = ask.optString("sdp");
        final String statusCode = ask.optString("statusCode", "200");
        if (type.equals("transfer")) {
            return transfer(request, leg, ask);
        }
        if (leg.peer == null && leg.conference == null && !type.equals("audit")) {
            return Reply.error(wrapper(anonymous), SignallingServer.RESOURCE_DOES_NOT_EXIST, "The call has ended");
        }
        after(request, () -> {
            if (type.equals("ringing") && leg.peer != null) {
                tell(leg.peer, "ringing", new JSONObject());
            } else if (type.equals("updateIceCandidate") && leg.peer != null) {
                tell(leg.peer, "IceCandidate", new JSONObject().put("iceCandidates", ask.getJSONArray("iceCandidates")));
            } else if ((type.equals("callAnswer") || type.equals("respondCallUpdate")) && leg.answers != null) {
                answer(leg, sdp, statusCode, ask.optString("reasonText"));
            } else if (type.equals("callAnswer") || type.equals("respondCallUpdate") || type.equals("startCallUpdate")) {
                // An offer: a new one, or the one the server asked for with an update without SDP.
                offer(leg, leg.peer, sdp);
            }
        });
        return Reply.ok(wrapper(anonymous), new JSONObject());
    }

    /** DELETE .../callSessions/{id}: the other party, or a conference's other parties, hear of the end. */
    private Reply end(Request request, boolean anonymous) throws JSONException {
        final Leg leg = owned(request);
        if (leg == null) {
            return Reply.error(wrapper(anonymous), SignallingServer.RESOURCE_DOES_NOT_EXIST, "No such call");
        }
        final String reason = request.query.containsKey("reasonText") ? request.query.get("reasonText") : "Ended by remote";
        after(request, () -> hangUp(leg, reason, "0"));
        return Reply.ok(wrapper(anonymous), new JSONObject());
    }

    /** POST calldisposition: the callee refuses the call. */
    private Reply reject(Request request) throws JSONException {
        JSONObject ask = request.body.optJSONObject("callDispositionRequest");
        final Leg leg = ask == null ? null : legs.get(ask.optString("sessionData"));
        if (leg == null || !leg.user.equals(request.user) || !"reject".equals(ask.optString("action"))) {
            return Reply.error("callDispositionResponse", SignallingServer.RESOURCE_DOES_NOT_EXIST, "No such call to reject");
        }
        after(request, () -> {
            for (Leg transferring : leg.completes) {
                tell(transferring, "sessionFail", new JSONObject());
            }
            hangUp(leg, "Rejected by remote", "603");
        });
        return Reply.ok("callDispositionResponse", new JSONObject());
    }

    /**
     * PUT type "transfer": to "address" (blind), or to the party of the user's call "sessionData"
     * (consultative). The transferred party is paired with the new one and asked for an offer.
     */
    private Reply transfer(Request request, Leg leg, JSONObject ask) throws JSONException {
        final Leg transferred = leg.peer;
        Leg other = ask.has("sessionData") ? legs.get(ask.getString("sessionData")) : null;
        String target = Messaging.address(ask.optString("address"));
        if (transferred == null || (ask.has("sessionData") && (other == null || other.peer == null || !other.user.equals(leg.user)))) {
            return Reply.error("callControlResponse", SignallingServer.RESOURCE_DOES_NOT_EXIST, "No such call to transfer");
        }
        if (other == null && !reachable(target)) {
            return Reply.error("callControlResponse", SignallingServer.USER_NOT_FOUND, "Not reachable: " + target);
        }
        final Leg joined = other == null ? new Leg(target, false, false, transferred.user, transferred.user) : other.peer;
        joined.completes.add(leg);
        if (other != null) {
            joined.completes.add(other);
            other.peer = null;
            joined.remote = transferred.user;
        }
        leg.peer = null;
        pair(transferred, joined);
        transferred.remote = joined.user;
        after(request, () -> tell(transferred, "startCallUpdate", new JSONObject()));
        return Reply.ok("callControlResponse", new JSONObject());
    }

    /**
     * POST type "join": a new leg for the user, answered by the conference focus; the parties of
     * the two joined calls are asked for new offers, and the joined legs are completed.
     */
    private Reply join(Request request, JSONObject ask) throws JSONException {
        final Leg first = legs.get(ask.optString("firstSessionData"));
        final Leg second = legs.get(ask.optString("secondSessionData"));
        for (Leg joinedLeg : new Leg[] {first, second}) {
            if (joinedLeg == null || !joinedLeg.user.equals(request.user) || joinedLeg.peer == null) {
                return Reply.error("callControlResponse", SignallingServer.RESOURCE_DOES_NOT_EXIST, "No such call to join");
            }
        }
        final Leg host = new Leg(request.user, false, true, "conference", "");
        final Conference conference = new Conference(host);
        host.conference = conference;
        host.customParameters = ask.optJSONArray("customParameters");
        for (Leg joinedLeg : new Leg[] {first, second}) {
            Leg member = joinedLeg.peer;
            member.peer = null;
            member.conference = conference;
            conference.members.add(member);
            joinedLeg.peer = null;
        }
        String offer = ask.optString("sdp");
        after(request, () -> {
            FOCUS.schedule(task(() -> offer(host, null, offer)), FOCUS_DELAY_MILLIS);
            for (Leg joinedLeg : new Leg[] {first, second}) {
                tell(joinedLeg, "sessionComplete", new JSONObject());
                legs.remove(joinedLeg.id);
            }
            for (Leg member : conference.members) {
                tell(member, "startCallUpdate", new JSONObject());
            }
        });
        return Reply.ok("callControlResponse", new JSONObject().put("sessionData", host.id));
    }

    private void after(Request request, Step step) {
        request.afterReply(() -> task(step).run());
    }

    /** The step as a task that runs under the server's lock, as its requests do. */
    private TimerTask task(Step step) {
        return new TimerTask() {
            @Override
            public void run() {
                synchronized (server) {
                    try {
                        step.run();
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
    }

    private static void pair(Leg one, Leg other) {
        one.peer = other;
        other.peer = one;
    }

    /**
     * Passes an offer from a party on: to a party not yet told of the call as "call", to one in the
     * call as "startCallUpdate"; a conference's focus answers it at once.
     */
    private void offer(Leg from, Leg to, String sdp) throws JSONException {
        if (from.conference != null) {
            tell(from, "respondCallUpdate", new JSONObject().put("sdp", focusAnswer(sdp)).put("statusCode", "200"));
            from.answers = null;
            return;
        }
        to.answers = from;
        if (to.told) {
            tell(to, "startCallUpdate", new JSONObject().put("sdp", sdp));
            return;
        }
        to.told = true;
        JSONObject fields = new JSONObject()
                .put("callNotificationParams", new JSONObject()
                        .put("callerDisplayNumber", to.remote)
                        .put("callerName", to.remoteName)
                        .put("calleeDisplayNumber", to.called != null ? to.called : to.user))
                .put("callDispositionParams", new JSONObject().put("sessionData", to.id).put("actions", "reject"));
        tell(to, "call", new JSONObject().put("sdp", sdp), fields);
    }

    /** Passes a party's answer (or its refusal with a status code) to the party that offered. */
    private void answer(Leg from, String sdp, String statusCode, String reasonText) throws JSONException {
        Leg to = from.answers;
        from.answers = null;
        to.told = true;
        JSONObject session = new JSONObject().put("statusCode", statusCode).put("reasonText", reasonText);
        if (!sdp.isEmpty()) {
            session.put("sdp", sdp);
        }
        JSONObject fields = new JSONObject().put("callNotificationParams", new JSONObject()
                .put("callerDisplayNumber", to.outgoing ? to.user : to.remote)
                .put("calleeDisplayNumber", to.outgoing ? to.remote : to.user));
        tell(to, "respondCallUpdate", session, fields);
        for (Leg transferring : from.completes) {
            tell(transferring, "sessionComplete", new JSONObject());
            legs.remove(transferring.id);
        }
        from.completes.clear();
    }

    /** Ends the leg and tells the other party (a conference's focus ends the others when the host goes). */
    private void hangUp(Leg leg, String reason, String statusCode) throws JSONException {
        legs.remove(leg.id);
        List<Leg> toTell = new ArrayList<Leg>();
        if (leg.peer != null) {
            toTell.add(leg.peer);
        } else if (leg.conference != null && leg.conference.host == leg) {
            toTell.addAll(leg.conference.members);
        } else if (leg.conference != null) {
            leg.conference.members.remove(leg);
            if (leg.conference.members.isEmpty()) {
                toTell.add(leg.conference.host);
            }
        }
        for (Leg other : toTell) {
            legs.remove(other.id);
            other.peer = null;
            tell(other, "callEnd", new JSONObject().put("reasonText", reason).put("statusCode", statusCode));
        }
    }

    private void tell(Leg leg, String eventType, JSONObject sessionParams) throws JSONException {
        tell(leg, eventType, sessionParams, new JSONObject());
    }

    /**
     * Sends the notification to the leg's party, with the leg's call id in sessionParams and the
     * custom parameters its peer sent.
     */
    private void tell(Leg leg, String eventType, JSONObject sessionParams, JSONObject fields) throws JSONException {
        fields.put("eventId", server.nextId("E"))
                .put("statusCode", 0)
                .put("sessionParams", sessionParams.put("sessionData", leg.id));
        if (leg.peer != null && leg.peer.customParameters != null) {
            fields.put("customParameters", leg.peer.customParameters);
        }
        server.notify(leg.user, leg.anonymous ? "callMe" : "call", eventType, fields);
    }

    /**
     * The conference focus's answer to an offer: each media line of the offer, accepted with the
     * focus's own ICE credentials, DTLS role and a loopback candidate, in the mirrored direction.
     */
    static String focusAnswer(String offer) {
        StringBuilder answer = new StringBuilder("v=0\r\no=ixroto-focus 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        Map<String, String> mirrored = new HashMap<String, String>();
        mirrored.put("a=sendonly", "a=recvonly");
        mirrored.put("a=recvonly", "a=sendonly");
        mirrored.put("a=setup:actpass", "a=setup:active");
        boolean media = false;
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                media = true;
                answer.append(line).append("\r\nc=IN IP4 127.0.0.1\r\n")
                        .append("a=ice-ufrag:focus\r\na=ice-pwd:focusfocusfocusfocusfocus\r\n")
                        .append("a=candidate:1 1 udp 2122260223 127.0.0.1 9 typ host\r\n");
            } else if (media && (line.startsWith("a=rtpmap") || line.startsWith("a=fmtp") || line.startsWith("a=mid")
                    || line.startsWith("a=rtcp-mux") || line.startsWith("a=crypto") || line.startsWith("a=fingerprint")
                    || line.startsWith("a=setup") || mirrored.containsKey(line) || line.equals("a=sendrecv")
                    || line.equals("a=inactive"))) {
                answer.append(mirrored.containsKey(line) ? mirrored.get(line) : line).append("\r\n");
            }
        }
        return answer.toString();
    }
}

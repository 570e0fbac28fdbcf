/*
 * Part of the signalling server stand-in (see SignallingServer): the push server's device
 * subscriptions, kept per user. Delivering a push message to a device needs the mobile push
 * service, which is not here: an app hands what it receives to PushService.injectPushMessage.
 */
package com.ixroto.stub;

import com.ixroto.stub.SignallingServer.Reply;
import com.ixroto.stub.SignallingServer.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PushRegistry {

    private static final String PATH = "push/google/devices";

    private final SignallingServer server;

    PushRegistry(SignallingServer server) {
        this.server = server;
        server.route("POST", PATH, this::subscribe);
        server.route("PUT", PATH + "/*", this::update);
        server.route("DELETE", PATH + "/*", this::unsubscribe);
    }

    private Reply subscribe(Request request) throws JSONException {
        if (request.body.optString("deviceToken").isEmpty()) {
            return Reply.error("googleDeviceRegistrationResponse", SignallingServer.BAD_DATA_FORMAT, "deviceToken is missing");
        }
        String id = server.nextId("D");
        devices(request).put(id, request.body);
        return Reply.ok("googleDeviceRegistrationResponse", new JSONObject()
                .put("registration", SignallingServer.USER_BASE + request.user + "/" + PATH + "/" + id));
    }

    private Reply update(Request request) throws JSONException {
        JSONObject device = devices(request).get(request.params.get(1));
        if (device == null) {
            return Reply.error("googleDeviceRegistrationResponse", SignallingServer.RESOURCE_DOES_NOT_EXIST, "No such device");
        }
        for (String key : new String[] {"bundleID", "service", "deviceToken"}) {
            if (request.body.has(key)) {
                device.put(key, request.body.get(key));
            }
        }
        return Reply.ok("googleDeviceRegistrationResponse", new JSONObject());
    }

    private Reply unsubscribe(Request request) throws JSONException {
        if (devices(request).remove(request.params.get(1)) == null) {
            Reply refused = Reply.error("googleDeviceUnRegistrationResponse", SignallingServer.RESOURCE_DOES_NOT_EXIST, "No such device");
            return new Reply(404, refused.body);
        }
        return new Reply(204, null);
    }

    private Map<String, JSONObject> devices(Request request) {
        return server.user(request.user).pushDevices;
    }
}

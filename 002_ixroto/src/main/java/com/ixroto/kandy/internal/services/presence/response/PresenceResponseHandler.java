/*
 * Parses a last-seen answer into IKandyPresence objects and reports them to a
 * KandyPresenceResponseListener. Each entry becomes an anonymous presence holding its KandyRecord
 * and last-seen Date. The list is delivered only after the loop, so one bad entry fails the whole
 * request and no partial list is sent.
 */
package com.ixroto.kandy.internal.services.presence.response;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.services.access.BaseResponseHandler;
import com.ixroto.kandy.util.KandyLog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "users" of a last-seen answer, each a "full_user_id" with its "last_seen" time in
 * milliseconds (absent for a user never seen), into presences.
 */
public class PresenceResponseHandler extends BaseResponseHandler {

    private static final String TAG = PresenceResponseHandler.class.getSimpleName();

    public PresenceResponseHandler(KandyPresenceResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject result) {
        ArrayList<IKandyPresence> presences = new ArrayList<IKandyPresence>();
        try {
            // A null answer counts as one without users, so the listener gets an empty list rather
            // than a failure; a non-null answer without "users" throws and fails.
            JSONArray users = result != null ? result.getJSONArray("users") : new JSONArray();
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                // KandyRecord throws KandyIllegalArgumentException for an id it refuses, and that
                // is reported like a JSON error.
                final KandyRecord record = new KandyRecord(user.getString("full_user_id"));
                // The value is milliseconds since the epoch, so 0 gives the epoch itself; an
                // absent key leaves the date null.
                final Date lastSeen = user.has("last_seen") ? new Date(user.getLong("last_seen")) : null;
                presences.add(new IKandyPresence() {
                    @Override
                    public KandyRecord getUser() {
                        return record;
                    }

                    @Override
                    public Date getLastSeenDate() {
                        return lastSeen;
                    }
                });
            }
        } catch (JSONException e) {
            KandyLog.error(TAG, "parseResponse: " + e.getLocalizedMessage(), e);
            notifyFailure(KandyErrorCodes.JSON_PARSE_ERROR, e.getLocalizedMessage());
            return;
        } catch (KandyIllegalArgumentException e) {
            KandyLog.error(TAG, "parseResponse: " + e.getLocalizedMessage(), e);
            notifyFailure(KandyErrorCodes.JSON_PARSE_ERROR, e.getLocalizedMessage());
            return;
        }
        // A null listener skips the report, and the parsed list is then dropped.
        if (listener != null) {
            ((KandyPresenceResponseListener) listener).onRequestSucceded(presences);
        }
    }
}

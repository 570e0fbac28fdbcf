/*
 * The two constructors fix which listener type the handler serves, and parseResponse branches on
 * that type to decide how to read the JSON. Every group, whether alone or in the list, is built by
 * readGroup, which leaves all field reading to KandyGroup.initFromJson.
 */
package com.ixroto.kandy.core.modules.groups.handlers;

import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.services.access.BaseResponseHandler;
import com.ixroto.kandy.util.KandyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answer of a group request: the group for a KandyGroupResponseListener, the list of
 * "groups" for a KandyGroupsResponseListener.
 */
public class GroupResponseHandler extends BaseResponseHandler {

    private static final String TAG = GroupResponseHandler.class.getSimpleName();

    public GroupResponseHandler(KandyGroupResponseListener listener) {
        super(listener);
    }

    public GroupResponseHandler(KandyGroupsResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject result) {
        // A null body is reported as a parse failure rather than passed on as an empty group.
        if (result == null) {
            notifyFailure(KandyErrorCodes.ERROR_FAILED_TO_PARSE_GROUP_RESPONSE, "empty group response");
            return;
        }
        if (listener instanceof KandyGroupsResponseListener) {
            try {
                // getJSONArray throws when "groups" is missing or is not an array, and that lands
                // in the catch; for example, {"groups":[{..},{..}]} yields a list of two groups.
                JSONArray array = result.getJSONArray("groups");
                List<KandyGroup> groups = new ArrayList<KandyGroup>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    groups.add(readGroup(array.getJSONObject(i)));
                }
                ((KandyGroupsResponseListener) listener).onRequestSucceded(groups);
            } catch (JSONException e) {
                KandyLog.error(TAG, "parseResponse: " + e.getLocalizedMessage(), e);
                // Nothing reaches the success callback after a parse error, not even the groups
                // read before it failed.
                notifyFailure(KandyErrorCodes.ERROR_FAILED_TO_PARSE_GROUP_RESPONSE, e.getLocalizedMessage());
            }
        } else if (listener != null) {
            ((KandyGroupResponseListener) listener).onRequestSucceded(readGroup(result));
        }
    }

    private static KandyGroup readGroup(JSONObject json) {
        KandyGroup group = new KandyGroup();
        group.initFromJson(json);
        return group;
    }
}

/*
 * Built empty, then filled by initFromJson from the server's group JSON. Each field is read on its
 * own: a bad group_id or a bad member entry is logged and skipped. A partly malformed reply
 * therefore still yields a group holding whatever could be read.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.media.ImageMediaItem;
import com.ixroto.kandy.util.KandyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat group as the server holds it.
 */
public class KandyGroup {

    private static final String TAG = KandyGroup.class.getSimpleName();

    private KandyRecord groupId;
    private String groupName;
    private IKandyImageItem image;
    /**
     * Starts as an empty list, so getParticipants never returns null; initFromJson appends, so
     * calling it twice on one object duplicates the members.
     */
    private List<KandyRecord> participants = new ArrayList<KandyRecord>();
    private boolean groupMuted;

    /**
     * @return the group's record, of type GROUP
     */
    public KandyRecord getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * @return the group's image, or null when it has none
     */
    public IKandyImageItem getImage() {
        return image;
    }

    public List<KandyRecord> getParticipants() {
        return participants;
    }

    public boolean isGroupMuted() {
        return groupMuted;
    }

    /**
     * Reads the group from the server's JSON.
     */
    public void initFromJson(JSONObject json) {
        try {
            // On either failure groupId keeps its previous value, which is null for a new object.
            groupId = new KandyRecord(KandyRecord.normalize(json.getString("group_id")), KandyRecordType.GROUP);
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        // The null fallback makes a missing name null, rather than the empty string optString
        // gives by default.
        groupName = json.optString("group_name", null);
        // A missing is_muted reads as false.
        groupMuted = json.optBoolean("is_muted");
        JSONObject imageJson = json.optJSONObject("group_image");
        // image stays null when group_image is absent or not an object.
        if (imageJson != null) {
            ImageMediaItem item = new ImageMediaItem();
            item.initFromJson(imageJson);
            image = item;
        }
        JSONArray members = json.optJSONArray("members");
        // The null check in the condition covers a reply without members: the loop then runs zero
        // times.
        for (int i = 0; members != null && i < members.length(); i++) {
            try {
                // Members use the one-argument KandyRecord constructor, unlike groupId, which sets
                // the GROUP type explicitly.
                participants.add(new KandyRecord(members.getJSONObject(i).getString("full_user_id")));
            } catch (JSONException e) {
                // Catching per entry keeps one bad member from dropping the rest of the list.
                KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public String toString() {
        return "KandyGroup [groupId=" + groupId + " groupName=" + groupName + " participants=" + participants
                + " muted=" + groupMuted + "]";
    }
}

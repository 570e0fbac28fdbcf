/*
 * Parses group-change events from server JSON. The abstract base reads the fields every change
 * has, and each nested subclass fixes its EventType and exposes a shared field under the name its
 * interface expects. ParticipantJoined and ParticipantKicked both return members, while
 * ParticipantLeft returns sender. Updated adds parsing of the new name and image. initFromJson
 * must run before any getter; until then groupId and sender are null and members is empty.
 */
package com.ixroto.kandy.groups.notifications;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupMessage;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.media.ImageMediaItem;
import com.ixroto.kandy.internal.model.BaseEvent;
import com.ixroto.kandy.internal.model.EventType;
import com.ixroto.kandy.util.KandyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event about a change to a group made by one of its participants: the group ("group_id"), who
 * made the change ("sender") and the participants it concerns ("members"). The nested classes are
 * the kinds of change.
 */
public abstract class GroupMessage extends BaseEvent implements IKandyGroupMessage {

    private static final String TAG = GroupMessage.class.getSimpleName();

    /**
     * Set only by initFromJson. It stays null if group_id is missing or cannot be normalized.
     */
    protected KandyRecord groupId;
    protected KandyRecord sender;
    /**
     * Created empty per instance and only appended to, so calling initFromJson twice adds the
     * members a second time.
     */
    protected List<KandyRecord> members = new ArrayList<KandyRecord>();

    @Override
    public KandyRecord getGroupId() {
        return groupId;
    }

    @Override
    public void initFromJson(JSONObject json) {
        // The base event's own fields are read first, so a failure below still leaves them set.
        super.initFromJson(json);
        try {
            // group_id is required: getString throws if it is absent. That also skips sender and
            // members, since they come later in the same try.
            groupId = new KandyRecord(KandyRecord.normalize(json.getString("group_id")), KandyRecordType.GROUP);
            JSONObject from = json.optJSONObject("sender");
            // A missing sender, or one that is not an object, is allowed and leaves sender null.
            if (from != null) {
                sender = new KandyRecord(from.getString("full_user_id"));
            }
            JSONArray uris = json.optJSONArray("members");
            // The null check in the loop condition makes a missing members array mean no members.
            // An entry that fails to parse stops the loop, keeping the members read before it.
            for (int i = 0; uris != null && i < uris.length(); i++) {
                members.add(new KandyRecord(uris.getString(i)));
            }
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    /**
     * The group was destroyed.
     */
    public static class Destroyed extends GroupMessage implements IKandyGroupDestroyed {
        @Override
        public EventType getEventType() {
            return EventType.GROUP_CHAT_GROUP_DESTROYED_MESSAGE;
        }
    }

    /**
     * Participants were added to the group.
     */
    public static class ParticipantJoined extends GroupMessage implements IKandyGroupParticipantJoined {
        @Override
        public EventType getEventType() {
            return EventType.GROUP_CHAT_GROUP_INVITE_MESSAGE;
        }

        @Override
        public List<KandyRecord> getInvitees() {
            // Returns the live list, not a copy, so changes made by the caller show in this event.
            return members;
        }
    }

    /**
     * Participants were removed from the group.
     */
    public static class ParticipantKicked extends GroupMessage implements IKandyGroupParticipantKicked {
        @Override
        public EventType getEventType() {
            return EventType.GROUP_CHAT_GROUP_BOOT_MESSAGE;
        }

        @Override
        public List<KandyRecord> getBooted() {
            return members;
        }
    }

    /**
     * A participant left the group.
     */
    public static class ParticipantLeft extends GroupMessage implements IKandyGroupParticipantLeft {
        @Override
        public EventType getEventType() {
            return EventType.GROUP_CHAT_GROUP_LEAVE_MESSAGE;
        }

        @Override
        public KandyRecord getLeaver() {
            // The leaver is whoever sent the event, not an entry of members.
            return sender;
        }
    }

    /**
     * The name or the image of the group changed.
     */
    public static class Updated extends GroupMessage implements IKandyGroupUpdated {

        /**
         * Created once per event and filled in initFromJson. Fields absent from the JSON stay at
         * their KandyGroupParams defaults.
         */
        private final KandyGroupParams groupParams = new KandyGroupParams();

        @Override
        public EventType getEventType() {
            return EventType.GROUP_CHAT_GROUP_UPDATE_MESSAGE;
        }

        @Override
        public KandyGroupParams getGroupParams() {
            return groupParams;
        }

        @Override
        public void initFromJson(JSONObject json) {
            // The name and image are still read when base parsing failed, since the base catches
            // its own exceptions.
            super.initFromJson(json);
            // A null fallback keeps a missing name as null, so an update that changes only the
            // image does not report an empty name.
            groupParams.setGroupName(json.optString("group_name", null));
            JSONObject image = json.optJSONObject("group_image");
            // The image is set only when the JSON has one, so groupParams has no image when only
            // the name changed.
            if (image != null) {
                ImageMediaItem item = new ImageMediaItem();
                item.initFromJson(image);
                groupParams.setGroupImage(item);
            }
        }
    }
}

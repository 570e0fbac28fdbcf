/*
 * Represents a chat message as a recipient, a sender, an incoming flag and one media item, and
 * converts it to and from the JSON used by the chat service. Outgoing messages are built with a
 * constructor and serialized by toJson, which nests the media item's own JSON under "message"
 * inside an outer "message" wrapper. Incoming messages are filled by initFromJson, which takes the
 * recipient from "group_id" or the session user, reads the sender, and then uses "contentType" to
 * choose which media item subclass parses the inner "message" object. Both directions read the
 * current user from Kandy.getSession(), so a session with a user must exist before either is
 * called.
 */
package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMediaItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.internal.model.BaseEvent;
import com.ixroto.kandy.internal.model.EventType;
import com.ixroto.kandy.util.KandyLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for chat messages.
 */
public abstract class ChatMessage extends BaseEvent implements IKandyMessage {

    private static final String TAG = ChatMessage.class.getSimpleName();

    protected KandyRecord recipient;
    protected KandyRecord sender;
    protected BaseMediaItem mediaItem;
    /**
     * False for messages built by the constructors and set to true by initFromJson, so it
     * separates locally composed messages from received ones.
     */
    protected boolean isIncoming;

    /**
     * Initialize instance of ChatMessage with type of {@link TextItem}
     *
     * @param recipient {@link KandyRecord}
     * @param message
     */
    public ChatMessage(KandyRecord recipient, String message) {
        this.recipient = recipient;
        // Plain text is wrapped in a TextItem so that text goes through the same media-item path
        // as the other content types.
        this.mediaItem = new TextItem(message);
        isIncoming = false;
    }


    /**
     * Initialize instance of ChatMessage with the given media item
     *
     * @param recipient
     * @param mediaItem any subclass of {@link BaseMediaItem}
     */
    public ChatMessage(KandyRecord recipient, IKandyMediaItem mediaItem) {
        // Delegates to the text constructor so recipient and isIncoming are set in one place; the
        // temporary TextItem built from the item's message text is replaced on the next line. A
        // null item leaves mediaItem null.
        this(recipient, mediaItem != null ? mediaItem.getMessage() : null);
        // The cast means the argument must be a BaseMediaItem subclass; any other IKandyMediaItem
        // implementation fails here with ClassCastException.
        this.mediaItem = (BaseMediaItem) mediaItem;
    }

    @Override
    public KandyRecord getRecipient() {
        return recipient;
    }

    @Override
    public void setRecipient(KandyRecord recipient) {
        this.recipient = recipient;
    }


    @Override
    public KandyRecord getSender() {
        return sender;
    }

    public void setSender(KandyRecord sender) {
        this.sender = sender;
    }

    @Override
    public IKandyMediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public void setMediaItem(IKandyMediaItem data) {
        // Same cast rule as the constructor: data must be a BaseMediaItem subclass or null.
        this.mediaItem = (BaseMediaItem) data;
    }

    @Override
    public boolean isIncoming() {
        return isIncoming;
    }

    public void setIncoming(boolean isIncoming) {
        this.isIncoming = isIncoming;
    }

    @Override
    public EventType getEventType() {
        return EventType.CHAT_MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject message) {
        super.initFromJson(message);
        // The presence of "group_id" alone decides between a group message and a one-to-one
        // message.
        boolean isGroup = message.has("group_id");
        if (isGroup) {
            try {
                // The group id is normalized before the GROUP record is built; a malformed id is
                // logged and leaves recipient unchanged.
                String from = KandyRecord.normalize(message.getString("group_id"));
                recipient = new KandyRecord(from, KandyRecordType.GROUP);
            } catch (JSONException e) {
                KandyLog.warn(TAG, "initFromJson:  " + e.getLocalizedMessage());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.warn(TAG, "initFromJson: isGroup: " + isGroup + " " + e.getLocalizedMessage(), e);
            }
        } else {
            // For one-to-one messages the recipient is the logged-in user, because the parsed
            // message was addressed to them.
            String uid = Kandy.getSession().getKandyUser().getUserId();
            try {
                recipient = new KandyRecord(uid, KandyRecordType.CONTACT);
            } catch (KandyIllegalArgumentException e) {
                KandyLog.error(TAG, "initFromJson: isGroup: " + isGroup + " " + e.getLocalizedMessage(), e);
            }
        }

        try {
            // The sender comes from the nested "sender" object's "full_user_id"; if either is
            // missing, sender keeps its old value and parsing continues.
            String from = message.getJSONObject("sender").getString("full_user_id");
            sender = new KandyRecord(from, KandyRecordType.CONTACT);
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.warn(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        // Set before the content checks, so the message counts as incoming even when its content
        // cannot be parsed.
        isIncoming = true;

        String type = null;
        try {
            type = message.getString("contentType");
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        // Without a content type the media item is left untouched and the inner "message" object
        // is never read.
        if (type == null) {
            KandyLog.warn(TAG, "initFromJson:  no data type (contentType) in massage");
            return;
        }

        JSONObject mediaObject = null;
        try {
            mediaObject = message.getJSONObject("message");
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        KandyMessageMediaItemType mediaType = KandyMessageMediaItemType.UNKNOWN;
        try {
            // Upper-cased with a fixed locale so a value such as "image" maps to IMAGE whatever
            // the device locale; an unknown value makes valueOf throw, which is logged and leaves
            // UNKNOWN.
            mediaType = KandyMessageMediaItemType.valueOf(type.toUpperCase(Locale.US));
        } catch (Exception e) {
            KandyLog.error(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        switch (mediaType) {

            case TEXT:
                mediaItem = new TextItem("");
                break;
            case IMAGE:
                mediaItem = new ImageMediaItem();
                break;
            case VIDEO:
                mediaItem = new VideoItem();
                break;
            case AUDIO:
                mediaItem = new AudioItem();
                break;
            case CONTACT:
                mediaItem = new ContactItem();
                break;
            case LOCATION:
                mediaItem = new LocationMediaItem();
                break;
            case FILE:
                mediaItem = new FileMediaItem();
                break;
            // UNKNOWN and any unlisted type fall back to an empty TextItem and return early, so
            // the inner object is not parsed.
            default:
                KandyLog.warn(TAG, "initFromJson:  unknown mime type in massage");
                mediaItem = new TextItem("");
                return;
        }

        // Each listed type gets a fresh empty item that fills itself from the inner "message"
        // object, which is null if that key was missing.
        mediaItem.initFromJson(mediaObject);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            json.put("messageType", getMessageType());
        } catch (JSONException e) {
            KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        // The "sender" key holds the current session user's id, not the sender field, and is
        // omitted when that id is null.
        String fullUid = Kandy.getSession().getKandyUser().getUserId();
        if (fullUid != null) {
            try {
                json.put("sender", fullUid);
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // The recipient is written only when it has a URI; groups go out as "group_id" with the
        // user name, all other records as "destination" with the full URI.
        if (recipient != null && recipient.getUri()!= null) {
            if (KandyRecordType.GROUP.equals(recipient.getType())) {
                try {
                    json.put("group_id", recipient.getUserName());
                } catch (JSONException e) {
                    KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }

            } else {
                try {
                    json.put("destination", recipient.getUri());
                } catch (JSONException e) {
                    KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }
        JSONObject messageObject = null;
        if (mediaItem != null) {
            messageObject = mediaItem.toJson();
            try {
                // Lower-cased with a fixed locale, mirroring the upper-casing in initFromJson, so
                // FILE is written as "file" and parses back to FILE.
                json.put("contentType", mediaItem.getMediaItemType().toString().toLowerCase(Locale.ENGLISH));
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        JSONObject wrapper = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a message without a media
            // item has no inner "message" field.
            json.put("message", messageObject);      // inner add
        } catch (JSONException e) {
            KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            // The finished object is wrapped once more, giving the shape {"message": {...,
            // "message": {media fields}}}.
            wrapper.put("message", json);           // outer add
        } catch (JSONException e) {
            KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return wrapper;
    }
}

/*
 * Holds the people to invite to a multi-party conference, split into four routes: chat and call as
 * KandyRecord lists, SMS and email as plain strings. toJson builds a request body by wrapping each
 * non-null list as an array of {"invitee": value} objects under an "invitees" key. initFromJson
 * reads the same per-route keys back from a flat object. Each route is parsed or written in its
 * own try block, so a missing or bad route is logged and skipped while the others still go
 * through. getAllInvetees flattens every route into one string list.
 */
package com.ixroto.kandy.api.services.mpv;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.internal.json.JsonConvertible;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceInvitees implements JsonConvertible {

    private static final String TAG = KandyMultiPartyConferenceInvitees.class.getSimpleName();

    /**
     * Any of these lists may be null. A null list is left out of toJson and getAllInvetees, while
     * an empty list is written as an empty array.
     */
    private ArrayList<KandyRecord> mInviteByChat;
    private ArrayList<KandyRecord> mInviteByCall;
    private ArrayList<String> mInviteBySMS;
    private ArrayList<String> mInviteByMail;

    /**
     * Keeps the caller's lists by reference, so later changes the caller makes to them show up
     * here. The argument order is chat, SMS, mail, call, which differs from the field order.
     */
    public KandyMultiPartyConferenceInvitees(ArrayList<KandyRecord> inviteByChat,
                                             ArrayList<String> inviteBySMS, ArrayList<String> inviteByMail,
                                             ArrayList<KandyRecord> inviteByCall) {
        mInviteByChat = inviteByChat;
        mInviteBySMS = inviteBySMS;
        mInviteByMail = inviteByMail;
        mInviteByCall = inviteByCall;
    }

    /**
     * Leaves all four lists null; fill them with the setters or initFromJson.
     */
    public KandyMultiPartyConferenceInvitees() {
    }

    /**
     * The result holds chat URIs, then SMS entries, then email entries, then call URIs, and
     * duplicates across routes are kept. For example, chat [A], SMS ["s1"] and call [B] give [A's
     * URI, "s1", B's URI].
     */
    public ArrayList<String> getAllInvetees() {
        ArrayList<String> inviteesList = new ArrayList<String>();

        if (null != mInviteByChat) {
            for (int i = 0; i < mInviteByChat.size(); i++) {
                inviteesList.add(mInviteByChat.get(i).getUri());
            }
        }

        if (null != mInviteBySMS) {
            inviteesList.addAll(mInviteBySMS);
        }

        if (null != mInviteByMail) {
            inviteesList.addAll(mInviteByMail);
        }

        if (null != mInviteByCall) {
            for (int i = 0; i < mInviteByCall.size(); i++) {
                inviteesList.add(mInviteByCall.get(i).getUri());
            }
        }

        return inviteesList;
    }

    public ArrayList<KandyRecord> getInviteByChat() {
        return mInviteByChat;
    }

    public ArrayList<KandyRecord> getInviteByCall() {
        return mInviteByCall;
    }

    public void setInviteByCall(ArrayList<KandyRecord> inviteByCall) {
        this.mInviteByCall = inviteByCall;
    }

    public void setInviteByChat(ArrayList<KandyRecord> inviteByChat) {
        this.mInviteByChat = inviteByChat;
    }

    public ArrayList<String> getInviteBySMS() {
        return mInviteBySMS;
    }

    public void setInviteBySMS(ArrayList<String> inviteBySMS) {
        this.mInviteBySMS = inviteBySMS;
    }

    public ArrayList<String> getInviteByMail() {
        return mInviteByMail;
    }

    public void setInviteByMail(ArrayList<String> inviteByMail) {
        this.mInviteByMail = inviteByMail;
    }

    /**
     * Expects the route arrays at the top level of the given object, not under the "invitees"
     * wrapper that toJson adds. An absent key makes getJSONArray throw JSONException, which is
     * logged and leaves that field unchanged.
     */
    @Override
    public void initFromJson(JSONObject jsonObject) {
        JSONArray array;
        KandyLog.d(TAG, "initFromJson:  " + jsonObject);

        // SMS and email entries are appended to any existing list rather than replacing it, so
        // calling this twice on one object duplicates those entries.
        try {
            array = jsonObject.getJSONArray("invite_by_sms");
            if (mInviteBySMS == null) {
                mInviteBySMS = new ArrayList<String>();
            }
            convertInviteByOtherRoute(array, mInviteBySMS);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try {
            array = jsonObject.getJSONArray("invite_by_email");
            if (mInviteByMail == null) {
                mInviteByMail = new ArrayList<String>();
            }
            convertInviteByOtherRoute(array, mInviteByMail);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        // Chat and call, by contrast, are replaced with a freshly built list whenever their key is
        // present.
        try {
            array = jsonObject.getJSONArray("invite_by_chat");
            mInviteByChat = convertInviteByChatOrCall(array);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try {
            array = jsonObject.getJSONArray("invite_by_call");
            mInviteByCall = convertInviteByChatOrCall(array);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    /**
     * Builds a new list from objects carrying an "invitee" string. An entry that is not an object,
     * lacks the key, has an empty value or is refused by the KandyRecord constructor is logged or
     * skipped, and the loop moves on.
     */
    private ArrayList<KandyRecord> convertInviteByChatOrCall(JSONArray array) {
        JSONObject object;
        ArrayList<KandyRecord> inviteByChatOrCall = new ArrayList<KandyRecord>();
        if (null != array) {
            for (int i = 0; i < array.length(); i++) {
                // Reset for each entry, so a failed lookup leaves it null and the isEmpty check
                // skips it instead of reusing the previous id.
                String id = null;
                try {
                    object = array.getJSONObject(i);
                    id = object.getString("invitee");
                } catch (JSONException e) {
                    KandyLog.w(TAG, "convertInviteByChat:  " + e.getLocalizedMessage());
                }

                try {
                    if (!TextUtils.isEmpty(id)) {
                        inviteByChatOrCall.add(new KandyRecord(id));
                    }
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.w(TAG, "convertInviteByChat:  " + e.getLocalizedMessage());
                }
            }
        }

        return inviteByChatOrCall;
    }

    /**
     * Appends to the given list in place, so that list must not be null; initFromJson creates it
     * first when needed.
     */
    private void convertInviteByOtherRoute(JSONArray array, ArrayList<String> arrayToUpdate) {
        JSONObject object;
        String id;

        if (null != array) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    object = array.getJSONObject(i);
                    id = object.getString("invitee");
                    if (!TextUtils.isEmpty(id)) {
                        arrayToUpdate.add(id);
                    }
                } catch (JSONException e) {
                    KandyLog.w(TAG, "convertInviteByOtherRoute:  " + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * For chat [A] and SMS ["s1"] this gives {"invitees":{"invite_by_chat":[{"invitee":A's
     * URI}],"invite_by_sms":[{"invitee":"s1"}]}}. Null routes produce no key.
     */
    @Override
    public JSONObject toJson() {
        JSONObject inviteesDetails = new JSONObject();
        if (null != mInviteByChat) {
            try {
                inviteesDetails.put("invite_by_chat", parseInviteByUserId(mInviteByChat));
            } catch (JSONException e) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
            }
        }

        if (null != mInviteByCall) {
            try {
                inviteesDetails.put("invite_by_call", parseInviteByUserId(mInviteByCall));
            } catch (JSONException e) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
            }
        }

        if (null != mInviteBySMS) {
            JSONArray jsonSmsArray = parseInviteWithStringValue(mInviteBySMS);
            try {
                inviteesDetails.put("invite_by_sms", jsonSmsArray);
            } catch (JSONException e) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
            }
        }

        if (null != mInviteByMail) {
            JSONArray jsonMailArray = parseInviteWithStringValue(mInviteByMail);
            try {
                inviteesDetails.put("invite_by_email", jsonMailArray);
            } catch (JSONException e) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
            }
        }

        JSONObject inviteesLevel = new JSONObject();
        try {
            inviteesLevel.put("invitees", inviteesDetails);
        } catch (JSONException e) {
            KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
        }
        return inviteesLevel;
    }

    /**
     * Writes each record's URI rather than the record itself, which is the same identifier that
     * getAllInvetees returns.
     */
    private JSONArray parseInviteByUserId(ArrayList<KandyRecord> inviteList) {
        JSONArray jsonArray = new JSONArray();

        for (KandyRecord kandyAddress : inviteList) {
            JSONObject jsonObject = parseInvitee(kandyAddress.getUri());
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }

        return jsonArray;
    }

    private JSONArray parseInviteWithStringValue(ArrayList<String> inviteList) {
        JSONArray jsonArray = new JSONArray();
        for (String curString : inviteList) {
            JSONObject jsonObject = parseInvitee(curString);
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Returns the object even when put fails, leaving it without the key.
     */
    private JSONObject parseInvitee(String invitee) {
        JSONObject inviteeJson = new JSONObject();
        try {
            inviteeJson.put("invitee", invitee);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseInvitee:  " + e.getLocalizedMessage());
        }
        return inviteeJson;
    }

    @Override
    public String toString() {
        return "KandyMultiPartyConferenceInvitees [" +
                "mInviteByChat=" + mInviteByChat +
                ", mInviteByCall=" + mInviteByCall +
                ", mInviteBySMS=" + mInviteBySMS +
                ", mInviteByMail=" + mInviteByMail +
                ']';
    }
}

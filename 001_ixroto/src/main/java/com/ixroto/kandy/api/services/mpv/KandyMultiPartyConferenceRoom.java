/*
 * Describes a conference room by its conference id, room number, PSTN number, PIN code and invite
 * method, read from and written to a "conference_details" object. initFromString parses text and
 * hands it to initFromJson, and toJson writes the same keys back, so a room can round-trip.
 * Parsing is tolerant: each field is read in its own try block, so a missing key is logged and the
 * rest still load. Only the conference id has a public setter; the other values come from JSON.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.internal.json.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceRoom implements JsonConvertible {

    private final static String TAG = "KandyMultiPartyConferenceRoom";

    /**
     * These map to the JSON keys ip_access, pin_code, pstn_access and conference_id. Each stays
     * null until initFromJson finds its key.
     */
    private String mRoomNumber;
    private String mRoomPinCode;
    private String mRoomPSTNNumber;
    private String mConferenceId;
    private KandyMultiPartyConferenceInviteMethod mInviteMethod;

    public KandyMultiPartyConferenceRoom() {
        mInviteMethod = KandyMultiPartyConferenceInviteMethod.CHAT; //default value for the invite method is chat
    }

    /**
     * Method to set the conference identification
     *
     * @param conferenceId The conference identification
     */
    public void setConferenceId(String conferenceId) {
        this.mConferenceId = conferenceId;
    }

    /**
     * Gets conference room ID
     *
     * @return Conference room ID
     */
    public String getConferenceId() {
        return mConferenceId;
    }

    /**
     * Gets conference room number
     *
     * @return Conference room number
     */
    public String getRoomNumber() {
        return mRoomNumber;
    }

    /**
     * Gets pin code
     *
     * @return Conference room pin code
     */
    public String getRoomPinCode() {
        return mRoomPinCode;
    }

    /**
     * Gets conference room outer number
     *
     * @return Outer number
     */
    public String getRoomPSTNNumber() {
        return mRoomPSTNNumber;
    }

    /**
     * Returns CHAT unless initFromJson has read an invite_method of call.
     */
    public KandyMultiPartyConferenceInviteMethod getInviteMethod() {
        return mInviteMethod;
    }

    /**
     * mInviteMethod is only ever set to CHAT or CALL, so getName here always has a value.
     */
    @Override
    public String toString() {
        return "KandyMultiPartyConferenceRoom [" +
                "mRoomNumber=" + mRoomNumber +
                ", mRoomPinCode=" + mRoomPinCode +
                ", mRoomPSTNNumber=" + mRoomPSTNNumber +
                ", mConferenceId=" + mConferenceId +
                ", mInviteMethod=" + mInviteMethod.getName() +
                ']';
    }

    /**
     * Malformed text is logged and leaves every field unchanged.
     */
    public void initFromString(String jsonString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            initFromJson(jsonObject);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    /**
     * If "conference_details" is absent, getJSONObject throws and the outer catch skips every
     * field.
     */
    @Override
    public void initFromJson(JSONObject jsonObject) {
        JSONObject curJsonObject = null;
        try {
            // The room fields live one level down, inside this nested object.
            curJsonObject = jsonObject.getJSONObject("conference_details");
            if (null != curJsonObject) {

                try {
                    mConferenceId = curJsonObject.getString("conference_id");
                } catch (Exception e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }

                try {
                    mRoomNumber = curJsonObject.getString("ip_access");
                } catch (Exception e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }

                try {
                    mRoomPSTNNumber = curJsonObject.getString("pstn_access");
                } catch (Exception e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }

                try {
                    mRoomPinCode = curJsonObject.getString("pin_code");
                } catch (Exception e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }

                // Only CALL changes the method. Chat, none or an unknown string map through
                // fromString to a value that hits the default branch, so the current value stays.
                // For example, "Call" sets CALL because fromString ignores case, while "sms"
                // becomes NONE and keeps CHAT on a fresh room.
                try {
                    if (curJsonObject.has("invite_method")) {
                        KandyMultiPartyConferenceInviteMethod inviteMethod = KandyMultiPartyConferenceInviteMethod.fromString(curJsonObject.getString("invite_method"));
                        switch (inviteMethod) {
                            case CALL: {
                                mInviteMethod = KandyMultiPartyConferenceInviteMethod.CALL;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        KandyLog.e(TAG, "initFromJson: inviteMethod: " + inviteMethod + " use default for invite method");
                    } else {
                        KandyLog.d(TAG, "initFromJson missing invite_method");
                    }
                } catch (Exception e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }

            }
        } catch (Exception e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

    }

    /**
     * Writes all five keys under "conference_details", matching what initFromJson reads. The
     * invite method goes out as its lowercase name, for example "call".
     */
    @Override
    public JSONObject toJson() {
        JSONObject roomDetails = new JSONObject();
        JSONObject conferenceDetails = new JSONObject();
        try {
            conferenceDetails.put("conference_id", mConferenceId);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        try {
            conferenceDetails.put("ip_access", mRoomNumber);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        try {
            conferenceDetails.put("pstn_access", mRoomPSTNNumber);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        try {
            conferenceDetails.put("pin_code", mRoomPinCode);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        try {
            conferenceDetails.put("invite_method", mInviteMethod.getName());
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        try {
            roomDetails.put("conference_details", conferenceDetails);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        return roomDetails;
    }
}

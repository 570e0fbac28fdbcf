/*
 * Pairs a starting orientation (landscape or portrait) with whether it may change (dynamic or
 * fixed). toJson serializes both into a small JSON body.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.util.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceOrientation {

    private static final String TAG = KandyMultiPartyConferenceOrientation.class.getSimpleName();

    /**
     * Each constant's toString gives the lowercase value that ends up in the JSON text when the
     * enum is placed into the object.
     */
    public enum Initial {
        LANDSCAPE("landscape"),
        PORTRAIT("portrait");

        private String name;

        Initial(String name) {
            this.name = name;
        }

        @Override
        public final String toString() {
            return name;
        }
    }

    public enum Status {
        DYNAMIC("dynamic"),
        FIXED("fixed");

        private String name;

        Status(String name) {
            this.name = name;
        }

        @Override
        public final String toString() {
            return name;
        }
    }

    private Initial initial;
    private Status status;

    /**
     * @param initial sets the initial orientation
     * @param status  sets the orientation status
     */
    public KandyMultiPartyConferenceOrientation(Initial initial, Status status) {
        this.initial = initial;
        this.status = status;
    }

    /**
     * LANDSCAPE and FIXED give {"initial":"landscape","status":"fixed"}. Any JSONException is only
     * logged, and the body built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            body.put("initial", initial);
            body.put("status", status);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        return body;
    }

    @Override
    public String toString() {
        return "KandyMultiPartyConferenceOrientation{" +
                "initial=" + initial +
                ", status=" + status +
                '}';
    }
}

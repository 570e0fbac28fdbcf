/*
 * Message types, each with a wire name and an integer value, plus lookups back from either one; an
 * unmatched value or name is logged and gives INVALID, never null.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.util.KandyLog;

/**
 * Kandy Message type.
 */
public enum KandyMessageType {

     INVALID("unknown", -1),
    CHAT("chat", 0),
    SMS("sms", 1),;

    private static final String TAG = KandyMessageType.class.getSimpleName();

    private String mName;
    private int mValue;

    KandyMessageType(String name, int val){
        mName = name;
        mValue = val;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Linear scan over values(): fromInt(1) returns SMS, while fromInt(5) matches nothing, logs an
     * error and returns INVALID.
     */
    public static KandyMessageType fromInt(int val) {
        for(KandyMessageType msgType: KandyMessageType.values()) {
            if(msgType.mValue == val) {
                return msgType;
            }
        }

        KandyLog.error(TAG, "fromInt:  not found value=" + val);
        return KandyMessageType.INVALID;
    }

    public static KandyMessageType fromString(String name) {
        for(KandyMessageType msgType: KandyMessageType.values()) {
            // The call is made on the constant's own name, so a null argument simply fails every
            // match and ends as INVALID.
            if(msgType.mName.equals(name)) {
                return msgType;
            }
        }

        KandyLog.error(TAG, "fromString:  not found name=" + name);
        return KandyMessageType.INVALID;
    }
}

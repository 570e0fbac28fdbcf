package com.ixroto.kandy.api.services.mpv;

/**
 * Each constant carries the wire string that getName, toString and fromString use.
 */
public enum KandyMultiPartyConferenceActionType {

    NONE("none"),
    MUTE("mute"),
    UNMUTE("unmute"),
    ENABLE_VIDEO("enableVideo"),
    DISABLE_VIDEO("disableVideo"),
    HOLD("hold"),
    UNHOLD("unhold"),
    REMOVE("remove"),
    ROTATE_LANDSCAPE("rotateLandscape"),
    ROTATE_PORTRAIT("rotatePortrait");

    private String name;

    private KandyMultiPartyConferenceActionType(String value) {
        name = value;
    }

    /**
     * Obtains the name of the KandyMultiPartyConferenceActionType
     */
    public final String getName() {
        return name;
    }

    /**
     * @return the string representation of this KandyMultiPartyConferenceActionType
     */
    @Override
    public final String toString() {
        return name;
    }

    /**
     * Returns the proper KandyMultiPartyConferenceActionType for the given string.
     *
     * @param value The string for which the KandyMultiPartyConferenceActionType is
     *              requested.
     */
    public static KandyMultiPartyConferenceActionType fromString(String value) {
        // Matching ignores case. Null or unknown input yields NONE rather than an exception, so an
        // explicit "none" and an unrecognised value look the same to callers.
        if (value != null) {
            for (KandyMultiPartyConferenceActionType actionType : KandyMultiPartyConferenceActionType.values()) {
                if (value.equalsIgnoreCase(actionType.name)) {
                    return actionType;
                }
            }
        }
        return NONE;
    }
}

package com.ixroto.kandy.api.services.mpv;

/**
 * Each constant carries the wire string that getName, toString and fromString use.
 */
public enum KandyMultiPartyConferenceInviteMethod {

    NONE("none"),
    CHAT("chat"),
    CALL("call");

    private String name;

    private KandyMultiPartyConferenceInviteMethod(String value) {
        name = value;
    }

    /**
     * Obtains the name of the KandyMultiPartyConferenceInviteMethod
     */
    public final String getName() {
        return name;
    }

    /**
     * @return the string representation of this KandyMultiPartyConferenceInviteMethod
     */
    @Override
    public final String toString() {
        return name;
    }

    /**
     * Returns the proper KandyMultiPartyConferenceInviteMethod for the given string.
     *
     * @param value The string for which the KandyMultiPartyConferenceInviteMethod is
     *              requested.
     */
    public static KandyMultiPartyConferenceInviteMethod fromString(String value) {
        // Comparison ignores case, so "Call" gives CALL. Null or unrecognised strings map to NONE.
        if (value != null) {
            for (KandyMultiPartyConferenceInviteMethod inviteMethod : KandyMultiPartyConferenceInviteMethod.values()) {
                if (value.equalsIgnoreCase(inviteMethod.name)) {
                    return inviteMethod;
                }
            }
        }
        return NONE;
    }
}

/*
 * Stateless static helpers: isPstnUri tests a user@domain string against the gateway pattern, and
 * extractNumber strips the prefixes from a user name.
 */
package com.ixroto.kandy.core.services.calls.utils;

import java.util.regex.Pattern;

/**
 * Phone numbers reach the phone network through the call server's gateway as users whose name is
 * the gateway prefix "71" (and "73" for a blocked caller id) followed by the number, as outgoing
 * PSTN calls are dialed. These helpers recognise such a user and take the number out of it.
 */
public class PstnHelper {

    private static final String PSTN_PREFIX = "71";
    private static final String BLOCKED_PREFIX = "73";
    /**
     * The prefix, an optional plus and at least one digit, matched against the whole user part;
     * for example, "71+15551234" matches and "7115a" does not.
     */
    private static final Pattern PSTN_USER = Pattern.compile(PSTN_PREFIX + "\\+?[0-9]+");

    /**
     * @return whether the user part of the uri ("user@domain") is a number behind the gateway prefix
     */
    public static boolean isPstnUri(String uri) {
        if (uri == null) {
            return false;
        }
        int at = uri.indexOf('@');
        // Without an '@' the whole string is tested as the user part.
        return PSTN_USER.matcher(at < 0 ? uri : uri.substring(0, at)).matches();
    }

    /**
     * @return the number, without the gateway prefixes, of a PSTN user name
     */
    public static String extractNumber(String userName) {
        // userName must not be null. "7173555" gives "555", a name that does not start with "71"
        // is returned as it is, and "73" on its own is not stripped.
        String number = userName;
        if (number.startsWith(PSTN_PREFIX)) {
            number = number.substring(PSTN_PREFIX.length());
            if (number.startsWith(BLOCKED_PREFIX)) {
                number = number.substring(BLOCKED_PREFIX.length());
            }
        }
        return number;
    }
}

/*
 * Each failure constant carries its error code from KandyErrorCodes, and getCode returns that code
 * for reporting.
 */
package com.ixroto.kandy.internal.services.chats.model;

import com.ixroto.kandy.api.services.common.KandyErrorCodes;

/**
 * Failures of reading the server's list of pending events.
 */
public enum ResponseCode {
    /** The response holds no "messages", or an entry lacks its type. */
    EMPTY_RESPONSE(KandyErrorCodes.SERVER_LOGIC_ERROR),
    /** The "messages" of the response are not an array. */
    NO_ARRAY_IN_RESPONSE_RESPONSE(KandyErrorCodes.JSON_PARSE_ERROR);

    /**
     * The code from KandyErrorCodes, passed on through getCode.
     */
    private final int code;

    private ResponseCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

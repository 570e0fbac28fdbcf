package com.ixroto.kandy.call.impl;

import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.impl.services.call.CallState;

public class CallStateMapper {

    private static final String logTag = null;

    /**
     * Several SDK states collapse into one: RINGING and ANSWERING become RINGING, IN_CALL and
     * JOINING become TALKING, SESSION_PROGRESS (early media) is DIALING, and ENDED becomes TERMINATED. Any state not listed is
     * logged and also treated as TERMINATED. A null state throws NullPointerException at the
     * switch.
     */
    public static final KandyCallState toKandyCallState(final CallState.Type spidrState) {

        final KandyCallState kandyCallState;

        switch (spidrState) {
            case INITIAL:
                kandyCallState = KandyCallState.INITIAL;
                break;

            case DIALING:
            case SESSION_PROGRESS:
                kandyCallState = KandyCallState.DIALING;
                break;

            case RINGING:
            case ANSWERING:
                kandyCallState = KandyCallState.RINGING;
                break;

            case IN_CALL:
            case JOINING:
                kandyCallState = KandyCallState.TALKING;
                break;

            case ON_HOLD:
                kandyCallState = KandyCallState.ON_HOLD;
                break;

            case REMOTELY_HELD:
                kandyCallState = KandyCallState.REMOTELY_HELD;
                break;

            case ON_DOUBLE_HOLD:
                kandyCallState = KandyCallState.ON_DOUBLE_HOLD;
                break;

            case ENDED:
                kandyCallState = KandyCallState.TERMINATED;
                break;

            default:
                KandyLog.error(logTag, "getState: default: UNKNOWN spidr state: "
                        + spidrState);
                kandyCallState = KandyCallState.TERMINATED;
                break;
        }
        return kandyCallState;
    }
}

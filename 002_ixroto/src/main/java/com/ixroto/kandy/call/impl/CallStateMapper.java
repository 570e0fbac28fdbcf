package com.ixroto.kandy.call.impl;

import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.api.utilities.CallStates;

public class CallStateMapper {

    private static final String logTag = null;

    /**
     * Several SDK states collapse into one: RINGING and ANSWERING become RINGING, IN_CALL and
     * JOINING become TALKING, and all four end states become TERMINATED. Any state not listed is
     * logged and also treated as TERMINATED. A null state throws NullPointerException at the
     * switch.
     */
    public static final KandyCallState toKandyCallState(final CallStates spidrState) {

        final KandyCallState kandyCallState;

        switch (spidrState) {
            case INITIAL:
                kandyCallState = KandyCallState.INITIAL;
                break;

            case DIALING:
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

            case CANCELLED:
            case IGNORED:
            case REJECTED:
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

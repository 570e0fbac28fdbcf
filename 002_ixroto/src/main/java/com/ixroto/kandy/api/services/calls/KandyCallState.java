package com.ixroto.kandy.api.services.calls;

public enum KandyCallState
{
    INITIAL, // Initial state when call manager is initialized
    RINGING, // An incoming call is being delivered to the user
    ANSWERING, // The user has answered an incoming call, which is being connected
    DIALING, // A call is being dialed or was dialed, early call progress may be ongoing
    TALKING, // Call is established
    TERMINATED, // Call terminated
    /**
     * Both sides hold at once, as opposed to REMOTELY_HELD or ON_HOLD alone.
     */
    ON_DOUBLE_HOLD, // Call is on double hold
    REMOTELY_HELD, // Other side has put the call on hold
    ON_HOLD // Self has put the call on hold
}

package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.internal.model.EventType;

/**
 * An event object which indicates that a call was answered from another device
 *
 */
public class KandyAnsweredByAnotherDeviceCallMessage extends KandyCallEvent {

    /**
     * Log tag taken from the class name, so log lines follow the class if it is renamed.
     */
    private static final String TAG = KandyAnsweredByAnotherDeviceCallMessage.class.getSimpleName();

    @Override
    public EventType getEventType() {
        return  EventType.CALL_ANSWERED_FROM_OTHER_DEVICE;
    }

    //======================================================================================================
    // VALIDITY
    //
    /**
     * Gives the validity period for call from other devices pending further use.
     */
    private static long CALL_ANSWERED_FROM_OTHER_DEVICE_VALIDITY_PERIOD = 5000; //  5 seconds

    /**
     * Check if the call event is expired. <br>
     * The call is considered expired if {@link #CALL_ANSWERED_FROM_OTHER_DEVICE_VALIDITY_PERIOD} time have
     * passed passed from that call received.
     *
     * @return if the call expired then return true, {@code false} otherwise.
     */
    public boolean isExpired() {
        // Measured from the local receipt time, not the server time. Received at 1,000,000 ms, the
        // event expires once now passes 1,005,000.
        long localTimestamp = getLocalTimestamp() + CALL_ANSWERED_FROM_OTHER_DEVICE_VALIDITY_PERIOD;
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - localTimestamp;
        // Strictly greater, so at exactly 5000 ms after receipt the event is still valid.
        boolean isExpired = diff > 0;

        KandyLog.d(TAG, "isExpired= " + isExpired + " " + "KandyAnsweredByAnotherDeviceCallMessage[CALL_ANSWERED_FROM_OTHER_DEVICE_VALIDITY_PERIOD="+CALL_ANSWERED_FROM_OTHER_DEVICE_VALIDITY_PERIOD+"]");

        return isExpired;
    }
}

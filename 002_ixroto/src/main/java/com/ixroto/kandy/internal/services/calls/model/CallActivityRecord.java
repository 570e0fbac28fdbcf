/*
 * An immutable snapshot of the call data that the call history needs, built by
 * BaseCall.getCallActivityRecord and read through plain getters.
 */
package com.ixroto.kandy.internal.services.calls.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.services.calls.api.CallType;

import java.util.Date;

/**
 * What a call leaves in the call history, taken from the call when it is asked for: the other
 * party, the direction, whether it was missed, when it started and how long it lasted.
 */
public class CallActivityRecord {

    private final String callId;
    private final KandyRecord remoteRecord;
    private final CallType callType;
    private final boolean incoming;
    private final boolean missed;
    private final Date startTime;
    private final long duration;

    public CallActivityRecord(BaseCall call) {
        // Every value is read once here, through the call's getters, so a handle yields its
        // wrapped call's data, and later changes to the call do not show in this record.
        callId = call.getCallId();
        // This is the callee from getCallee, that is sourceRecord, not the destination address.
        remoteRecord = call.getCallee();
        callType = call.getCallType();
        incoming = call.isIncomingCall();
        missed = call.isMissedCall();
        startTime = call.getStartTime();
        duration = call.getDuration();
    }

    public String getCallId() {
        return callId;
    }

    public KandyRecord getRemoteRecord() {
        return remoteRecord;
    }

    public CallType getCallType() {
        return callType;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public boolean isMissed() {
        return missed;
    }

    /**
     * @return when the call was answered, or null for a call never answered
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * @return the time from answer to end, in milliseconds
     */
    public long getDuration() {
        return duration;
    }
}

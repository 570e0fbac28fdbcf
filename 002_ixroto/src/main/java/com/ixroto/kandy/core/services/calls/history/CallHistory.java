/*
 * Holds the last call reported as started and, when onCallEnded comes, writes one row for it
 * through the static record method, falling back to the notifier's active call if no start was
 * reported. record builds the CallLog row from the call's CallActivityRecord and inserts it
 * through the content resolver.
 */
package com.ixroto.kandy.core.services.calls.history;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.internal.services.calls.model.CallActivityRecord;
import com.ixroto.kandy.services.calls.CallNotifier;
import com.ixroto.kandy.util.KandyLog;

/**
 * Writes each call that ends into the device's call history: the other party, incoming, outgoing
 * or missed, when it started and how long it lasted. The call is the one last started, else the
 * notifier's active call.
 */
public class CallHistory {

    private static final String TAG = CallHistory.class.getSimpleName();

    private final Context context;
    private final CallNotifier notifier;
    /**
     * Only the latest start is kept, so a second onCallStarted before onCallEnded replaces the
     * first call.
     */
    private IKandyCall startedCall;

    public CallHistory(Context context, CallNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
    }

    public void onCallStarted(IKandyCall call) {
        startedCall = call;
    }

    public void onCallEnded() {
        IKandyCall call = startedCall != null ? startedCall : notifier.getActiveCall();
        // Cleared before recording so that one start is written at most once; a later onCallEnded
        // without a new start uses the active call instead.
        startedCall = null;
        if (call != null) {
            record(context, call);
        }
    }

    /**
     * Writes the call that has ended into the device's call history.
     */
    public static void record(Context context, IKandyCall call) {
        CallActivityRecord record = call.getCallActivityRecord();
        ContentValues values = new ContentValues();
        // Without a remote record the number is written as an empty string, not null.
        values.put(CallLog.Calls.NUMBER,
                record.getRemoteRecord() == null ? "" : record.getRemoteRecord().getUserName());
        int type = CallLog.Calls.OUTGOING_TYPE;
        // Missed is checked before incoming, so a missed incoming call is written as MISSED_TYPE,
        // and a call that is neither missed nor incoming is OUTGOING_TYPE.
        if (record.isMissed()) {
            type = CallLog.Calls.MISSED_TYPE;
        } else if (record.isIncoming()) {
            type = CallLog.Calls.INCOMING_TYPE;
        }
        values.put(CallLog.Calls.TYPE, type);
        // Without a start time the row is dated at the moment it is written.
        values.put(CallLog.Calls.DATE, record.getStartTime() == null
                ? System.currentTimeMillis() : record.getStartTime().getTime());
        // CallLog stores durations in seconds, hence the division by 1000.
        values.put(CallLog.Calls.DURATION, record.getDuration() / 1000);
        try {
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (SecurityException e) {
            // The app may not hold the permission to write the call log.
            KandyLog.warn(TAG, "onCallEnded: " + e.getLocalizedMessage(), e);
        }
    }
}

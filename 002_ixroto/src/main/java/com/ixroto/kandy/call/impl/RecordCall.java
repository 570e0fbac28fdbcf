/*
 * Call model built from a KandyRecord alone; it passes the record to BaseCall and adds nothing
 * more.
 */
package com.ixroto.kandy.call.impl;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.internal.services.calls.model.BaseCall;

public class RecordCall extends BaseCall {

    private static final String logTag = RecordCall.class.getSimpleName();

    public RecordCall(KandyRecord calleeInfo) {
        super(calleeInfo);
    }
}

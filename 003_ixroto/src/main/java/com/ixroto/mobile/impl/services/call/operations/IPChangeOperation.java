/*
 * Configures CallUpdateOperation for an IP change. It only sets the description, id and log tag;
 * all behaviour is inherited.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.impl.services.call.Call;

/**
 * Queued on each active call when the device's IP address has changed: the call sends an offer
 * with new ICE credentials, so that media moves to the new address.
 */
public class IPChangeOperation extends CallUpdateOperation
{
    public IPChangeOperation(Call call)
    {
        super(call, true);
        operationDescription = "IP Change Operation";
        operationID = "IPChange";
        TAG = "IPChangeOperation";
    }
}

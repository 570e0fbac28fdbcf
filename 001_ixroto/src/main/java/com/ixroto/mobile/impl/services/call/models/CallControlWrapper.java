/*
 * Holds a single CallControlResponse behind a plain getter and setter with no checks, so the value
 * may be null, and prints it inside a bracketed label.
 */
package com.ixroto.mobile.impl.services.call.models;

public class CallControlWrapper {
    
    private CallControlResponse callControlResponse;

    public CallControlResponse getCallControlResponse() {
        return callControlResponse;
    }

    public void setCallControlResponse(CallControlResponse callControlResponse) {
        this.callControlResponse = callControlResponse;
    }
    
    @Override
    public String toString() {
        return new StringBuilder("CallControlWrapper [callControlResponse=")
                                            .append(callControlResponse).append("]").toString();
    }

}

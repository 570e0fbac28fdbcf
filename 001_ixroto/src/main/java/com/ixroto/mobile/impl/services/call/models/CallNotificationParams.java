/*
 * Carries three strings describing a call notification: the caller's display number, the caller's
 * name and the callee's display number. Values arrive either through the three-argument
 * constructor or through the setters after the no-argument constructor. Nothing validates them, so
 * any of them may be null.
 */
package com.ixroto.mobile.impl.services.call.models;

public class CallNotificationParams {
    
    /**
     * Each field holds whatever string is passed in, unchanged, with no trimming or formatting.
     */
    private String callerDisplayNumber;
    private String callerName;
    private String calleeDisplayNumber;
    
    /**
     * Leaves all three fields null until the setters run.
     */
    public CallNotificationParams() {}
    
    /**
     * Constructs CallNotificationParams
     * @param callerDisplayNumber the caller display number
     * @param callerName the caller name
     * @param calleeDisplayNumber the callee display number
     */
    public CallNotificationParams(final String callerDisplayNumber, 
                                  final String callerName, 
                                  final String calleeDisplayNumber) {
        this.callerDisplayNumber = callerDisplayNumber;
        this.callerName = callerName;
        this.calleeDisplayNumber = calleeDisplayNumber;
    }
    
    public String getCallerDisplayNumber() {
        return callerDisplayNumber;
    }
    
    public void setCallerDisplayNumber(String callerDisplayNumber) {
        this.callerDisplayNumber = callerDisplayNumber;
    }
    
    public String getCallerName() {
        return callerName;
    }
    
    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }
    
    public String getCalleeDisplayNumber() {
        return calleeDisplayNumber;
    }
    
    public void setCalleeDisplayNumber(String calleeDisplayNumber) {
        this.calleeDisplayNumber = calleeDisplayNumber;
    }
    
    @Override
    public String toString() {
        // Builds a one-line dump of all three fields in declaration order; StringBuilder appends a
        // null field as the text null, so a missing name prints as callerName=null.
        return new StringBuilder("CallDispositionParams [callerDisplayNumber=")
                                                    .append(callerDisplayNumber)
                                                    .append(", callerName=")
                                                    .append(callerName)
                                                    .append(", calleeDisplayNumber=")
                                                    .append(calleeDisplayNumber)
                                                    .append("]")
                                                    .toString();
    }

}

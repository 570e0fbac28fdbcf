/*
 * Describes why a call ended, holding a reduced and a full reason enum, a message and a numeric
 * status code. The enum-based constructors leave statusCode at 0, while the status-code
 * constructor leaves both enums null, so a reader should check which form it holds. Both reason
 * enums and the message can be changed after construction; the status code cannot.
 */
package com.ixroto.kandy.api.services.calls;

public class KandyCallTerminationReason {
    private KandyFullCallTerminationReason fullTerminationReason;
    private KandyReducedCallTerminationReason reducedTerminationReason;
    private String message;
    private int statusCode;

    public KandyCallTerminationReason(KandyReducedCallTerminationReason reducedTerminationReason, KandyFullCallTerminationReason fullTerminationReason) {
        this.reducedTerminationReason = reducedTerminationReason;
        this.fullTerminationReason = fullTerminationReason;
    }

    public KandyCallTerminationReason(KandyReducedCallTerminationReason reducedTerminationReason, KandyFullCallTerminationReason fullTerminationReason, String message) {
        this.reducedTerminationReason = reducedTerminationReason;
        this.fullTerminationReason = fullTerminationReason;
        this.message = message;
    }

    /**
     * The end as the base layer or the server gave it: its status code, and its reason as the
     * message.
     */
    public KandyCallTerminationReason(int statusCode, String reason) {
        this.statusCode = statusCode;
        this.message = reason;
    }

    /**
     * Returns 0 when the object was built by either enum-based constructor, because Java
     * initializes the int field to zero.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public KandyReducedCallTerminationReason getReducedTerminationReason() {
        return reducedTerminationReason;
    }

    public void setReducedTerminationReason(KandyReducedCallTerminationReason reducedTerminationReason) {
        this.reducedTerminationReason = reducedTerminationReason;
    }

    public KandyFullCallTerminationReason getFullTerminationReason() {
        return fullTerminationReason;
    }

    public void setFullTerminationReason(KandyFullCallTerminationReason fullTerminationReason) {
        this.fullTerminationReason = fullTerminationReason;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String error) {
        this.message = error;
    }

    @Override
    public String toString() {
        // Prints every field, including null for the parts the chosen constructor did not set; a
        // reason built from a status code prints reduced=null, full=null.
        return "KandyCallTerminationReason [reduced=" + reducedTerminationReason + ", full=" + fullTerminationReason
                + ", statusCode=" + statusCode + ", message=" + message + "]";
    }
}

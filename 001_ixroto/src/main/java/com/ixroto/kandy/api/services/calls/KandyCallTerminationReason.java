package com.ixroto.kandy.api.services.calls;

/**
 * The class contains reason for call termination<br>
 * If call terminated due to connection failure or internal API failure we
 * usually won't have access to valid status code. In that situations
 * {@link KandyCallTerminationReason#UNKNOWN_ERROR} will pass as status code and
 * {@link KandyCallTerminationReason#REASON_UNKNOWN_ERROR} as reason description.
 */
public class KandyCallTerminationReason {

    // ----------------------------------- Constants
    public static final int UNKNOWN_ERROR = 9951;

    /**
     * Reason text that goes with UNKNOWN_ERROR when no real status code is available.
     */
    public static final String REASON_UNKNOWN_ERROR = "Unknown error";
    
    /**
     * Its own code, separate from UNKNOWN_ERROR, with a matching reason text below.
     */
    public static final int GHOST_CALL_ERROR = 9952;

    public static final String REASON_GHOST_CALL_ERROR = "Ghost call error";

    // ----------------------------------- Members
	private int mStatusCode;
    private String mReason;

    // ----------------------------------- Constructor
    public KandyCallTerminationReason(int statusCode, String reason) {
        // No checks: any status code and a null reason are accepted.
        mStatusCode = statusCode;
        mReason = reason;
    }

    // ----------------------------------- Public Methods
    /**
     * Get the termination reason status code.
     * 
     * @return the reason status code.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Set the termination reason status code.
     */
    public void setStatusCode(int statusCode) {
        // The fields can change, so an instance shared between holders changes for all of them.
        mStatusCode = statusCode;
    }

    /**
     * Get the termination reason.
     * 
     * @return the reason.
     */
    public String getReason() {
        return mReason;
    }

    /**
     * Set the termination reason.
     */
    public void setReason(String reason) {
        mReason = reason;
    }

    // ----------------------------------- Overrides
    
    @Override
    public String toString() {
        // Prints the raw fields, so a null reason shows as "null".
        return "KandyCallTerminationReason [mStatusCode=" + mStatusCode + ", mReason=" + mReason + "]";
    }
}

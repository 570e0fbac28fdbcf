package com.ixroto.mobile.impl.services.call;

/**
 * POJO class that contains the CallState of the Call. It contains the Type of CallState,
 * the reason for it and the status code for the state transition.
 *
 */
public class CallState {

	/**
	 * Each code below is paired with the reason string or strings declared right after it.
	 */
	public static final int STATUS_CODE_NOT_PROVIDED = 9900;
	public static final String REASON_NOT_PROVIDED = "Reason not provided";

	public static final int ENDED_BY_LOCAL = 9901;
	public static final String REASON_ENDED_BY_LOCAL = "Ended by local user";

	public static final int REJECTED_BY_LOCAL = 9902;
	public static final String REASON_REJECTED_BY_LOCAL = "Rejected by local user";

	public static final int IGNORED_BY_LOCAL = 9903;
	public static final String REASON_IGNORED_BY_LOCAL = "Ignored by local user";

	public static final int RESPONDED_FROM_ANOTHER_DEVICE = 9904;
	public static final String REASON_RESPONDED_FROM_ANOTHER_DEVICE = "Responded from another device";

	public static final int SESSION_COMPLETED = 9905;
	public static final String REASON_SESSION_COMPLETED = "Session completed";
	/**
	 * SESSION_COMPLETED has two reasons, one for completion and one for a failed transfer, so only
	 * the reason tells them apart.
	 */
	public static final String REASON_SESSION_FAILED = "Transfer Session failed";

	/**
	 * One code is shared by three reasons: generic error, failed audit, and a call missing on the
	 * server.
	 */
	public static final int ENDED_BY_ERROR = 9906;
	public static final String REASON_ENDED_BY_ERROR_GENERIC = "Error occurred";
	public static final String REASON_ENDED_BY_ERROR_AUDIT = "Audit could not be sent within interval";
	public static final String REASON_ENDED_BY_REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST = "Call does not exist on server";

	public static final int ENDED_BY_UNREGISTER = 9907;
	public static final String REASON_ENDED_BY_UNREGISTER = "Unregister cause call end";

    /**
	 * enum for the state type of the Call.
	 * INITIAL state denotes the first state of the Call.
	 * SESSION_PROGRESS is for call which is outgoing and waiting for call to be picked up by remote endpoint
	 * IN_CALL state for when the call is active and media is in progress.
	 * IN_CALL also denotes when the user has resumed the call
	 * ON_HOLD is for when the user puts the call on hold.
	 * ON_DOUBLE_HOLD is for two call session where both calls are in on_hold state
	 * REMOTELY_HELD denotes the state when remote user has put the call on hold
	 * ENDED is for when the call has ended. there is a reason accompanying each status code
	 *
	 */
    public enum Type {
        INITIAL,
		SESSION_PROGRESS, // OPTIONAL
		IN_CALL, // ACTIVE
		RINGING,
		ON_HOLD,
		REMOTELY_HELD,
		ON_DOUBLE_HOLD,
		JOINING, // for transfer
		ENDED,
		DIALING, // for call me confirming
		ANSWERING, // callme
		/**
		 * UNKNOWN is also what the default constructor and setType(null) produce.
		 */
		UNKNOWN; // placeholder for initial state
    }

    private String reason;
    private int statusCode;
	private CallState.Type type;
    
    /**
     * The package-private default starts with UNKNOWN, 9900 and REASON_NOT_PROVIDED, so none of
     * the getters return null from this path.
     */
    CallState(){
    	this.type = CallState.Type.UNKNOWN;
		this.statusCode = STATUS_CODE_NOT_PROVIDED;
    	this.reason = REASON_NOT_PROVIDED;
    }
    
    
    /**
	 * Constructor for CallState POJO.
     
	 * @param newState is the new state of the Call object.
	 * @param reason is the reason string for the given status code
	 * @param statusCodeInt is the status code for the state transition
	 */
    public CallState(CallState.Type newState, String reason, int statusCodeInt){
    	// Unlike the setters, this constructor stores a null type or a blank reason as given.
    	this.type = newState;
		this.statusCode = statusCodeInt;
    	this.reason = reason;
    	
	}

    /**
	 * Get the reason for the call status code.
	 * It will be set at the start or at every new state like 'call ended locally' or 'answered from other device'
     * @return reason string for the call status code
     */
	public String getReason() {
		return reason;
	}
	
    void setReason(String reason) {
		// Whitespace is stripped before the check, so null, "" and "  \t" all become
		// REASON_NOT_PROVIDED.
		this.reason = (reason == null || reason.replaceAll("\\s", "").equals("")) ? REASON_NOT_PROVIDED : reason;
	}

    /**
	 * Get the status code of the Call.
	 * It will be set at the start or at every new state like 'call ended locally' or 'answered from other device'
     * @return status code corresponding to the call state
     */
    public int getStatusCode() {
		return statusCode;
	}
    
    /**
     * No range check is done, so any int is kept.
     */
    void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Get the type (CallState.Type) of Call.
	 * @return type corresponding to the call state
	 */
    public CallState.Type getType() {
		return type;
	}
    
    void setType(CallState.Type type) {
		this.type = type == null ? CallState.Type.UNKNOWN : type;
	}
}

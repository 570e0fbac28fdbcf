/*
 * Turns a call's session map into typed values. The map constructor reads each known key and
 * substitutes defaults for missing actions, sdp, reasonText, statusCode and retryAfter. It parses
 * retryAfter text as an English-locale number and derives a one-entry custom SIP header map from
 * the conversation value. The second constructor takes the values directly; it uses "" instead of
 * "0" for a missing status code and leaves custom headers and ICE candidates null.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Contains session data related to a call
 * 
 */                                          
public class SessionParams {

	/**
	 * Key names looked up in the session map passed to the first constructor.
	 */
	private final String ACTIONS_KEY = "actions";

	private final String SESSION_DATA_KEY = "sessionData";

	private final String SDP_KEY = "sdp";

	private final String REASON_TEXT_CODE_KEY = "reasonText";

	private final String RETRY_AFTER_KEY = "retryAfter";

	private final String STATUS_CODE_KEY = "statusCode";

	private final String ICE_CANDIDATES_KEY = "iceCandidates";
	
	private final String CONVERSATION_KEY = "conversation";
	
    /**
     * Header name under which the conversation value appears in getCustomSIPHeaders.
     */
    private final String X_NT_SERVICE_KEY = "x-nt-service";

	private String actions;

	private String sessionData;

	private String sdp;
	
	/**
	 * Empty map when the session map has no conversation value; null when built with the value
	 * constructor.
	 */
	private Map<String, String> customSIPHeaders;

	private String statusCode;

	private String reasonText;

	/**
	 * Zero when the value is absent or cannot be parsed.
	 */
	private double retryAfter;

	/**
	 * Stays null unless the session map contains the iceCandidates key at all.
	 */
	private ArrayList<HashMap<String, Object>> iceCandidates;

	public SessionParams(HashMap<String, Object> sessionDict) {

		String action = (String) sessionDict.get(ACTIONS_KEY);
		this.actions = action == null ? "" : action;

		// sessionData is the one string copied as-is, so it stays null when missing.
		this.sessionData = (String) sessionDict.get(SESSION_DATA_KEY);

		String sdpString = (String) sessionDict.get(SDP_KEY);
		this.sdp = sdpString == null ? "" : sdpString;

		String reason = (String) sessionDict.get(REASON_TEXT_CODE_KEY);
		this.reasonText = reason == null ? "" : reason;

        this.customSIPHeaders = parseCustomSIPHeaders(sessionDict);
        
		// "0" applies only when the key is absent; a key present with a null value leaves
		// statusCode null.
		this.statusCode = "0";
		if (sessionDict.containsKey(STATUS_CODE_KEY))
			this.statusCode = (String) sessionDict.get(STATUS_CODE_KEY);

		String retryAfterValue = (String) sessionDict.get(RETRY_AFTER_KEY);
		// Locale.ENGLISH fixes '.' as the decimal separator, so "2.5" parses to 2.5 whatever the
		// device locale. parse reads only the leading number, so "30s" gives 30.0, while text with
		// no leading number throws ParseException.
		NumberFormat format = DecimalFormat.getInstance(Locale.ENGLISH);
		// Set before the try so the catch path leaves retryAfter at 0.0.
		this.retryAfter = 0.0;
		try {
			this.retryAfter = retryAfterValue == null ? 0.0
					: format.parse(retryAfterValue).doubleValue();
		} catch (ParseException e) {
			LogManager.log(Constants.LogLevel.ERROR, "Session Params",
					"retry after value could not be parsed : "
							+ retryAfterValue);
		}

		if (sessionDict.containsKey(ICE_CANDIDATES_KEY)) {
			this.iceCandidates = (ArrayList<HashMap<String, Object>>) sessionDict
					.get(ICE_CANDIDATES_KEY);
			// A key present but mapped to null becomes an empty list, so getIceCandidates is
			// non-null whenever the key was sent.
			if (this.iceCandidates == null)
				this.iceCandidates = new ArrayList<HashMap<String, Object>>();
		}
	}

	public SessionParams(String actions, String sessionData, String sdp,
			String reasonText, float retryAfter, String statusCode) {

		this.actions = actions;
		this.sessionData = sessionData;
		this.sdp = sdp;
		// Only reasonText and statusCode are null-guarded on this path; actions and sdp keep
		// whatever is passed.
		this.reasonText = reasonText == null ? "" : reasonText;
		this.statusCode = statusCode == null ? "" : statusCode;
		this.retryAfter = retryAfter;
	}

	public String getActions() {
		return this.actions;
	}

	public void setActions(String actions) {
		this.actions = actions;
	}

	public String getSessionData() {
		return this.sessionData;
	}

	public void setSessionData(String sessionData) {
		this.sessionData = sessionData;
	}

	public String getSdp() {
		return this.sdp;
	}

	public void setSdp(String sdp) {
		this.sdp = sdp;
	}

	public Map<String, String> getCustomSIPHeaders() {
        return customSIPHeaders;
    }
	
	public String getReasonText() {
		return this.reasonText;
	}

	public double getRetryAfter() {
		return this.retryAfter;
	}

	public String getStatusCode() {
		return this.statusCode;
	}

	public ArrayList<HashMap<String, Object>> getIceCandidates() {
		return this.iceCandidates;
	}

	public void setIceCandidates(
			ArrayList<HashMap<String, Object>> iceCandidates) {
		this.iceCandidates = iceCandidates;
	}

    /**
     * Example: conversation "abc" gives {x-nt-service=abc}. Null or "" gives
     * Collections.emptyMap(), which is immutable, so callers must not add to the result in that
     * case.
     */
    private Map<String, String> parseCustomSIPHeaders(
            Map<String, Object> sessionDictionary) {
        
        Object value = sessionDictionary.get(CONVERSATION_KEY);
        String conversation = (String) value;
        Map<String, String> headers = null;;
        if(conversation != null && !conversation.isEmpty()){
            headers = new HashMap<String, String>(1);
            headers.put(X_NT_SERVICE_KEY, conversation);
        }
        else {
            headers = Collections.emptyMap();
        }
        return headers;
    }
	
}

/*
 * Holds the session part of a call notification, either parsed from a loosely typed map or given
 * field by field. The map constructor casts each entry to String and fills defaults: "" for
 * missing actions, sdp and reasonText, "text" for sdpFormat, and "0" for statusCode when its key
 * is absent. It parses retryAfter as an English-locale number, falling back to 0.0, and turns the
 * conversation entry into a single x-nt-service custom header. The field-by-field constructor only
 * guards reasonText and statusCode against null, leaving sdpFormat, customSIPHeaders and
 * iceCandidates null.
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

public class SessionParams {
	/**
	 * Map keys read by the map constructor; the same names are used by the notifications that
	 * embed a sessionParams map.
	 */
	private final String ACTIONS_KEY = "actions";
    private final String SESSION_DATA_KEY = "sessionData";
    private final String SDP_KEY = "sdp";
    private final String REASON_TEXT_CODE_KEY = "reasonText";
    private final String RETRY_AFTER_KEY = "retryAfter";
    private final String STATUS_CODE_KEY = "statusCode";
    private final String ICE_CANDIDATES_KEY = "iceCandidates";
    private final String CONVERSATION_KEY = "conversation";
    private final String X_NT_SERVICE_KEY = "x-nt-service";
    private static final String SDP_FORMAT = "sdpFormat";
	
	private String actions;
	private String sessionData;
	private String sdp;
	private String reasonText;
	/**
	 * Kept as 0.0 both when the key is missing and when its text cannot be parsed.
	 */
	private double retryAfter; 
	private String statusCode;
	private ArrayList<HashMap<String, Object>> iceCandidates;
	/**
	 * Either an immutable empty map or a one-entry map built by parseCustomSIPHeaders; null when
	 * the field-by-field constructor is used.
	 */
	private Map<String, String> customSIPHeaders;
	private String sdpFormat;
	
	public SessionParams(HashMap<String, Object> sessionDict) {
		
		// Each entry is cast to String, so a value of any other type throws ClassCastException
		// here.
		String action = (String)sessionDict.get(ACTIONS_KEY);
		this.actions = action == null ? "" : action;
		// No default is applied, so this is null when the key is missing; the receiver uses this
		// value as the call id for lookups.
		this.sessionData = (String)sessionDict.get(SESSION_DATA_KEY);
		
		String sdpString = (String) sessionDict.get(SDP_KEY);
		this.sdp = sdpString == null ? "" : sdpString;
		
		String reason = (String)sessionDict.get(REASON_TEXT_CODE_KEY);
		this.reasonText = reason == null ? "" : reason;
		
		String sdpFormat = (String)sessionDict.get(SDP_FORMAT);
		this.sdpFormat = sdpFormat == null ? "text" : sdpFormat;
		
		this.customSIPHeaders = parseCustomSIPHeaders(sessionDict);
		
		// The "0" default only covers an absent key; a key that is present with a null value
		// leaves statusCode null.
		this.statusCode = "0";
		if (sessionDict.containsKey(STATUS_CODE_KEY)) {
			this.statusCode = (String)sessionDict.get(STATUS_CODE_KEY);
		}
		
		String retryAfterValue = (String)sessionDict.get(RETRY_AFTER_KEY);
		// Locale.ENGLISH fixes '.' as the decimal separator whatever the device locale, so "1.5"
		// gives 1.5. NumberFormat.parse reads only a leading number, so "30s" gives 30.0, while
		// "abc" throws ParseException.
		NumberFormat format = DecimalFormat.getInstance(Locale.ENGLISH);
		// Set before the try so that the ParseException path keeps 0.0 instead of an unset value.
		this.retryAfter = 0.0;
		try {
			this.retryAfter = retryAfterValue == null ? 0.0 : format.parse(retryAfterValue).doubleValue();
		} catch (ParseException e) {
			LogManager.log(Constants.LogLevel.ERROR, "Session Params", "retry after value could not be parsed : " + retryAfterValue);
		}
		
		// Gives three outcomes: null when the key is absent, an empty list when the key maps to
		// null, otherwise the list as stored in the map.
		if (sessionDict.containsKey(ICE_CANDIDATES_KEY)) {
			this.iceCandidates = (ArrayList<HashMap<String, Object>>) sessionDict.get(ICE_CANDIDATES_KEY);
			if (this.iceCandidates == null) {
                this.iceCandidates = new ArrayList<HashMap<String,Object>>();
            }
		}
	}	
	
	/**
	 * The float retryAfter is widened to the double field; actions, sessionData and sdp are stored
	 * as given, null included.
	 */
	public SessionParams(String actions, String sessionData, String sdp, String reasonText, float retryAfter, String statusCode) {
		this.actions = actions;
		this.sessionData = sessionData;
		this.sdp = sdp;
		this.reasonText = reasonText == null ? "" : reasonText;
		this.statusCode = statusCode == null ? "" : statusCode;
		this.retryAfter = retryAfter;
	}
	
	/**
	 * @return the actions
	 */
	public String getActions() {
		return actions;
	}
	/**
	 * @param actions the actions to set
	 */
	public void setActions(String actions) {
		this.actions = actions;
	}
	/**
	 * @return the sessionData
	 */
	public String getSessionData() {
		return sessionData;
	}
	/**
	 * @param sessionData the sessionData to set
	 */
	public void setSessionData(String sessionData) {
		this.sessionData = sessionData;
	}
	/**
	 * @return the sdp
	 */
	public String getSdp() {
		return sdp;
	}
	/**
	 * @param sdp the sdp to set
	 */
	public void setSdp(String sdp) {
		this.sdp = sdp;
	}
	
	/**
	 * @return the customSIPHeaders
	 */
	public Map<String, String> getCustomSIPHeaders() {
		return customSIPHeaders;
	}

	/**
	 * @return the reasonText
	 */
	public String getReasonText() {
		return reasonText;
	}

	/**
	 * @return the retryAfter
	 */
	public double getRetryAfter() {
		return retryAfter;
	}

	/**
	 * @return the statusCode
	 */
	public String getStatusCode() {
		return statusCode;
	}


	/**
	 * @return the iceCandidates
	 */
	public ArrayList<HashMap<String, Object>> getIceCandidates() {
		return iceCandidates;
	}
	
	/**
	 * @param iceCandidates the iceCandidates to set
	 */
	public void setIceCandidates(ArrayList<HashMap<String, Object>> iceCandidates) {
		this.iceCandidates = iceCandidates;
	}

	/**
	 * Only a non-empty conversation string produces a header. Example: conversation "abc" gives
	 * {x-nt-service=abc}; null or "" gives the shared empty map.
	 */
	private Map<String, String> parseCustomSIPHeaders(Map<String, Object> sessionDictionary) {
		String conversation = (String)sessionDictionary.get(CONVERSATION_KEY);
		if (conversation == null || conversation.isEmpty()) {
		    // Collections.EMPTY_MAP is immutable, so callers that try to put into the returned
		    // headers get UnsupportedOperationException in this case.
		    return Collections.EMPTY_MAP;
		}
		
		Map<String,String> headersDict = new HashMap<String, String>(1);
		headersDict.put(X_NT_SERVICE_KEY, conversation);
		return headersDict;
	}
	
	/**
     * @return the sdpFormat
     */
    public String getSdpFormat() {
        return sdpFormat;
    }

    /**
     * @param sdpFormat the sdpFormat to set
     */
    public void setSdpFormat(String sdpFormat) {
        this.sdpFormat = sdpFormat;
    }
}

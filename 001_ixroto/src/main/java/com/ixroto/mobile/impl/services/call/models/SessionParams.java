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
 * Session details for a call, built either from explicit values or from a call route map. The map
 * constructor turns a missing actions, sdp or reasonText into an empty string, but leaves
 * sessionData null when it is absent.
 */
public class SessionParams {
    
    private final String ACTIONS_KEY = "actions";
    private final String SESSION_DATA_KEY = "sessionData";
    private final String SDP_KEY = "sdp";
    private final String REASON_TEXT_CODE_KEY = "reasonText";
    private final String RETRY_AFTER_KEY = "retryAfter";
	private final String STATUS_CODE_KEY = "statusCode";
    private final String ICE_CANDIDATES_KEY = "iceCandidates";
    private final String CONVERSATION_KEY = "conversation";
    private final String X_NT_SERVICE_KEY = "x-nt-service";
	
    private String actions;
    private String sessionData;
    private String sdp;
    private String reasonText;
    private double retryAfter;
    private String statusCode;
    private Map<String, String> customSIPHeaders;
    private ArrayList<HashMap<String, Object>> iceCandidates;
    
    /**
     * Constructs SessionParams
     * 
     * @param actions the session actions
     * @param sessionData the session data
     * @param sdp the session sdp
     * @param reasonText the reason text
     * @param retryAfter the retry after value
     * @param statusCode the status code
     */
    public SessionParams(final String actions, final String sessionData,
            final String sdp, final String reasonText, final float retryAfter,final String statusCode) {
        this.actions = actions;
        this.sessionData = sessionData;
        this.sdp = sdp;
        // Only reasonText and statusCode are defaulted to empty strings here. actions, sdp and
        // sessionData are stored as given, null included.
        this.reasonText = reasonText != null ? reasonText : "";
		this.statusCode = statusCode != null ? statusCode : "";
        this.retryAfter = retryAfter;
    }
    
    /**
     * Constructs SessionParams
     * 
     * @param callRouteDetails the map
     */
    public SessionParams(final HashMap<String, Object> callRouteDetails) {
        // Every value read from the map is cast to String, so a non-String value under any of
        // these keys throws ClassCastException.
        final String actions = (String)callRouteDetails.get(ACTIONS_KEY);
        this.actions = actions != null ? actions : "";
        
        sessionData = (String)callRouteDetails.get(SESSION_DATA_KEY);
        final String sdp = (String)callRouteDetails.get(SDP_KEY);
        this.sdp = sdp != null ? sdp : "";
        final String reasonText = (String)callRouteDetails.get(REASON_TEXT_CODE_KEY);
        this.reasonText = reasonText != null ? reasonText : "";
        customSIPHeaders = parseCustomSIPHeaders(callRouteDetails);
        // "0" is kept only when the key is missing. If the key is present with a null value,
        // statusCode becomes null.
        this.statusCode="0";
        if(callRouteDetails.containsKey(STATUS_CODE_KEY)){
          this.statusCode = (String)callRouteDetails.get(STATUS_CODE_KEY);
        }
        
        final String retryAfter = (String)callRouteDetails.get(RETRY_AFTER_KEY);
        // Locale.ENGLISH fixes "." as the decimal separator, so "1.5" parses to 1.5 whatever the
        // device locale. parse reads only the leading number, so "2.5s" also gives 2.5.
        NumberFormat format = DecimalFormat.getInstance(Locale.ENGLISH);
        try {
            this.retryAfter = retryAfter != null ? format.parse(retryAfter).doubleValue() : 0;
        } catch (ParseException e) {
            // Text with no leading number, such as "abc", falls back to 0 and is logged instead of
            // failing construction.
            this.retryAfter = 0;
            LogManager.log(Constants.LogLevel.ERROR, "Session Params", "retry after value could not be parsed : " + retryAfter);
        }
        
        // iceCandidates stays null when the key is absent. If the key is present with a null value
        // it becomes an empty list, so null means the candidates were not sent at all.
        if(callRouteDetails.containsKey(ICE_CANDIDATES_KEY)) {
            // The cast is unchecked, so the element types are only verified when the elements are
            // read.
            iceCandidates = (ArrayList<HashMap<String, Object>>) callRouteDetails.get(ICE_CANDIDATES_KEY);
            if(iceCandidates == null) {
                iceCandidates = new ArrayList<HashMap<String, Object>>();
            }
        }
    }
    
    /**
     * Sets the actions
     * 
     * @param actions the session actions
     */
    public void setActions(final String actions) {
        this.actions = actions;
    }
    
    /**
     * Gets the actions
     * 
     * @return this.actions 
     */
    public String getActions() {
        return actions;
    }
    
    /**
     * Sets the sessionData
     * 
     * @param sessionData the session data
     */
    public void setSessionData(final String sessionData) {
        this.sessionData = sessionData;
    }
    
    /**
     * Gets the sessionData
     * 
     * @return this.sessionData
     */
    public String getSessionData() {
        return sessionData;
    }
    
    /**
     * Sets the sdp
     * 
     * @param sdp the session sdp
     */
    public void setSdp(final String sdp) {
        this.sdp = sdp;
    }
    
    /**
     * Gets the sdp
     * 
     * @return the sdp
     */
    public String getSdp() {
        return sdp;
    }
    
    /**
     * Null for objects built by the value constructor. From the map constructor it is either an
     * empty map or a map with a single x-nt-service entry.
     */
    public Map<String, String> getCustomSIPHeaders() {
        return customSIPHeaders;
    }
    
    
    
    /**
     * Gets Reason Text from response.
     *  @return the reason Text
     */
    public String getReasonText(){
    	return reasonText;
    }
    
    public double getRetryAfter() {
        return retryAfter;
    }
    
    /**
     * Gets status code from response.
     * @return status code
     */
    public String getStatusCode(){
    	return statusCode;
    }
    
    /**
     * Gets ice candidates if any on response.
     * @return ice candidates list if present
     */
    public ArrayList<HashMap<String, Object>> getIceCandidates(){
        return iceCandidates;
    }
    
    /**
     * Sets ice candidates
     * @param iceCandidates the ice candidates
     */
    public void setIceCandidates(ArrayList<HashMap<String, Object>> iceCandidates){
        this.iceCandidates = iceCandidates;
    }
    
    /**
     * Retrieves the x-nt-service header from callRouteDetails if present
     * 
     * @param callRouteDetails map from which desired value is to be extracted
     * @return map containing x-nt-service key and corresponding value set only if present else empty map is returned
     */
    private Map<String, String> parseCustomSIPHeaders(final Map<String, Object> callRouteDetails){
        final String conversation = (String)callRouteDetails.get(CONVERSATION_KEY);
        if(conversation != null && !conversation.isEmpty()) {
            // Capacity 1 because this map only ever holds the x-nt-service entry.
            Map<String, String> customHeaders = new HashMap<String, String>(1); 
            customHeaders.put(X_NT_SERVICE_KEY, conversation);
            return customHeaders;
        }
        // Collections.emptyMap is immutable, so callers cannot add headers to the result in this
        // case.
        return Collections.emptyMap();
    }
}

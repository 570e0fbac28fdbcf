package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.core.model.PushType;
import com.ixroto.kandy.internal.model.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an event object representing an incoming call to the KandyUser.
 *
 */
public class KandyIncomingCallMessage extends KandyCallEvent implements Comparable<KandyIncomingCallMessage>  {
	
	private static final String TAG = KandyIncomingCallMessage.class.getSimpleName();
	
	private String mSDP;
	private PushType mPushType = PushType.ACTIVE_PUSH;

	/**
	 * How the push of this call is handled; see PushType.
	 */
	public PushType getPushType() {
		return mPushType;
	}

	@Override
	public EventType getEventType() {
		return EventType.INCOMING_CALL;
	}

	/**
	 * Get the SDP of this incoming call.
	 * 
	 * @return SDP
	 */
	public String getSDP() {
		return mSDP;
	}

	/**
	 * Set the SDP of this incoming call
	 * 
	 * @param sdp - SDP string
	 */
	public void setSDP(String sdp) {
		this.mSDP = sdp;
	}

	@Override
	public void initFromJson(JSONObject jsonObj) {
		// The base fields, including "session_data", are filled first so that the nested session
		// data below can take precedence.
		super.initFromJson(jsonObj);
		
		try
		{ 
			 mSDP = jsonObj.getString("sdp");
		}
		catch(JSONException e) 
		{
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());

		}

		try
		{
			// Reads "sdp" as a nested object. When the full path exists, its value replaces the
			// base "session_data". If any level is missing, the base value stays.
			String sessionData = jsonObj.getJSONObject("sdp")
					.getJSONObject("notificationMessage")
					.getJSONObject("sessionParams")
					.getString("sessionData");
			KandyLog.d(TAG, "initFromJson: session data  " + sessionData);
			setSessionData(sessionData);
		}
		catch(JSONException e)
		{
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());

		}
	}
	
	@Override
	public String toString() {
		
		if(this.mSDP!=null) {
			return "KandyIncomingCallMessage [mCallId=" + getCallId() + " SDP :" + mSDP + "]";
		} else {
			return "KandyIncomingCallMessage [mCallId=" + getCallId() + " no SDP]";
		}
	}

	//======================================================================================================
	// VALIDITY
	//
	/**
	 * Gives the validity period for pending further use.
	 */
	private static long INCOMING_CALL_VALIDITY_PERIOD = 30 * 1000; // 30 seconds

	/**
	 * Check if the incoming call is expired. <br>
	 * The call is considered expired if {@link #INCOMING_CALL_VALIDITY_PERIOD} time have
	 * passed passed from that call received.
	 * 
	 * @return if the call expired then return true, {@code false} otherwise.
	 */
	public boolean isExpired() {
		// Measured from the server-corrected timestamp, not local receipt. Received at 1,000,000
		// ms, the call expires once now passes 1,030,000.
		long incomingCallValidityTimestemp = getUTCCorrectionTimestemp() + INCOMING_CALL_VALIDITY_PERIOD;
		long currentTime = System.currentTimeMillis();
		long diff = currentTime - incomingCallValidityTimestemp;
		
		KandyLog.d(TAG, "KandyIncomingCallMessage[INCOMING_CALL_VALIDITY_PERIOD="+INCOMING_CALL_VALIDITY_PERIOD+"]");

		// Strictly greater, so a call exactly 30 seconds old is still valid.
		if (diff > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int compareTo(KandyIncomingCallMessage another) {
		// Sorts ascending by corrected timestamp, so older calls come first.
		return (int) (this.getUTCCorrectionTimestemp() - another.getUTCCorrectionTimestemp());
	}

    @Override
    public int hashCode() {
        // Derived from the raw timestamp plus the session's current UTC correction, so the hash
        // changes if that correction changes and needs an active session.
        return Long.valueOf(timestamp + Kandy.getSession().getUTCTimestampCorrection()).hashCode();
    }
}

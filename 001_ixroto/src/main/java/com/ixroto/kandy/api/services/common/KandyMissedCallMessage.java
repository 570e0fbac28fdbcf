package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.internal.model.EventType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event object which encapsulates a missed call notification.
 */
public class KandyMissedCallMessage extends KandyCallEvent 
{
	private static final String TAG = KandyMissedCallMessage.class.getSimpleName();

	private String didIn;
    private boolean isConferenceCall = Boolean.FALSE;

	@Override
	public EventType getEventType() {
		return EventType.MISSED_CALL;
	}
	
	
	//======================================================================================================
	// VALIDITY
	//
	/**
	 * Gives the validity period for pending further use.
	 */
	private static long MISSED_CALL_VALIDITY_PERIOD = 5000; // 5 seconds

	/**
	 * Check if the missed call event is expired. <br>
	 * The call is considered expired if {@link #MISSED_CALL_VALIDITY_PERIOD} time have
	 * passed passed from that call received.
	 * 
	 * @return if the call expired then return true, {@code false} otherwise.
	 */
	public boolean isExpired() {
		// Measured from local receipt time. Received at 1,000,000 ms, the event expires once now
		// passes 1,005,000.
		long localTimestamp = getLocalTimestamp() + MISSED_CALL_VALIDITY_PERIOD;
		long currentTime = System.currentTimeMillis();
		long diff = currentTime - localTimestamp;
		boolean isExpired = diff > 0;
		
		KandyLog.d(TAG, "isExpired= " + isExpired + " " + "KandyMissedCallMessage[MISSED_CALL_VALIDITY_PERIOD="+MISSED_CALL_VALIDITY_PERIOD+"]");
		
		return isExpired;
	}

	@Override
	public void initFromJson(JSONObject jsonObj) {
		super.initFromJson(jsonObj);
		try
		{
			// Both values stay at their defaults when "conversation" is absent.
			if ((jsonObj != null) && jsonObj.has("conversation")) {
				String conversation = jsonObj.getString("conversation");
				KandyLog.d(TAG, "initFromJson: conversation: " + conversation);
				if (conversation.contains("didindata")) {
					// Strips escaping backslashes so the embedded object parses as JSON. For
					// example, didindata={\"did\":\"1\"} becomes didindata={"did":"1"}.
					conversation = conversation.replaceAll("\\\\", "");
					// Non-greedy up to the first closing brace, so the embedded object must not
					// contain nested braces.
					Pattern p = Pattern.compile("didindata+\\=\\{(.*?)\\}");
					Matcher m = p.matcher(conversation);
					if(m.find()) {
						try {
							// skip the "didindata=" prefix
							String output = m.group();
							// Drops the 10 characters of "didindata=", leaving the braces and
							// their contents for JSONObject.
							output = output.substring(10);
							KandyLog.d(TAG, "parseResponse:  " + output);
							KandyDidInInfo kandyDidInInfo = new KandyDidInInfo();
							kandyDidInInfo.initFromJson(new JSONObject(output));
							// If the object lacks "did", didIn stays null.
							didIn = kandyDidInInfo.getDid();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
                // Checked on the stripped text whether or not didindata was present; any
                // occurrence of the substring marks a conference call.
                if (conversation.contains("mpv")){
                    isConferenceCall = true;
                }
			}
		} catch(JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * DID IN information.
     */
	public String getDidIn(){
		return didIn;
	}

    /**
     *
     * @return true if missed call is conference MPV call
     */
	public boolean isConferenceCall(){ return isConferenceCall;}
}

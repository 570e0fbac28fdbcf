/*
 * An incoming-call event that reports INCOMING_CALL as its type. It adds a call id read from
 * "call_id" after KandyCallEvent has parsed the shared call fields.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.internal.model.EventType;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyIncomingCallMessage extends KandyCallEvent {

	private static final String TAG = KandyIncomingCallMessage.class.getSimpleName();

	private String mCallId;

	@Override
	public EventType getEventType() {
		return EventType.INCOMING_CALL;
	}

	/**
	 * Get call ID
	 *
	 * @return String call Id that was received earlier
	 */
	public String getCallId() {
		return mCallId;
	}

	public void setCallId(String callId) {
		mCallId = callId;
	}

	@Override
	public void initFromJson(JSONObject data) {
		super.initFromJson(data);

		try {
			// A missing "call_id" is logged as an error and leaves mCallId at its previous value,
			// null on a new object.
			mCallId = data.getString("call_id");
		} catch (JSONException e) {
			KandyLog.error(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
	}

}

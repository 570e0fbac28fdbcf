/*
 * Parses the reply to a user-existence check into a UserExistenceResult for the listener. A null
 * reply or a missing "exists" key is routed to sendError with code 10501.
 */
package com.ixroto.kandy.provisioning.handlers;

import com.ixroto.kandy.api.provisioning.KandyUserExistenceResponseListener;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.core.services.common.ResponseCallback;
import com.ixroto.kandy.core.services.provisioning.results.UserExistenceResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Special handler for provisioning request that checks if user exists
 * 
 */
public final class UserExistenceResponseHandler extends ResponseCallback {

	public UserExistenceResponseHandler(KandyUserExistenceResponseListener listener) {
		super(listener);
	}

	@Override
	public void parseResponse(JSONObject result) {
		
		try {

			KandyLog.d(LOG_TAG, "parseResponse: " + result);
			
			if (result == null) {
			    sendError(10501, " empty response");
				return;
			}

			boolean userExists = false;
			// Boolean.parseBoolean yields true only for "true" in any letter case, so "false",
			// "yes" or "1" all report that the user does not exist. A missing key throws and lands
			// in the catch below.
			String userExistsStr = result.getString("exists");
			userExists = Boolean.parseBoolean(userExistsStr);

			KandyUserExistenceResponseListener provisionDataSccessResponseListener = 
					(KandyUserExistenceResponseListener) listener;
			
			provisionDataSccessResponseListener.onRequestSuccess(new UserExistenceResult(userExists));
		} catch (JSONException e) {
			KandyLog.d(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
			sendError(10501, e.getLocalizedMessage());
		}
	}

	private static final String LOG_TAG = "KandyUserExistenceDataResponseHandler";
}

/*
 * Turns a provisioning response into the session user. parseResponse checks the JSON, reads each
 * field on its own and writes the values onto the user held by KandySession. It then passes that
 * same user object to the listener's success callback. A null response, or one without a
 * "user_data" object, goes to sendError with code 10501 before anything is changed. Any other
 * absent field is only logged and stays null, so a partial response still ends in success.
 */
package com.ixroto.kandy.provisioning.handlers;

import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.core.KandySession;
import com.ixroto.kandy.core.services.common.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles responses of user provisioning requests <BR>
 * It parses the server response and passes the user data to the listener
 * 
 */
public final class ProvisionResponseHandler extends ResponseCallback {
	
	/**
	 * Only a KandyProvsionResponseListener is accepted, which is what lets parseResponse cast the
	 * inherited listener back to that type.
	 */
	public ProvisionResponseHandler(KandyProvsionResponseListener listener) {
		super(listener);
	}

	@Override
	public void parseResponse(JSONObject result) {
		
		// Data parsing
		String user = null; 
		String userId = null;
		String password = null;
		String company = null;
		String phoneNumber = null;  
		String virtualPhoneNumber = null;
		String token = null;
		String apiKey = null;
		String apiSecret = null;
		String countryCode = null;
		
		// The response holds credentials, so only its presence is logged
		KandyLog.d(LOG_TAG, "parseResponse: " + (result == null ? "null" : "received"));
		
		if (result == null) {
		    sendError(10501, " empty response");
			return;
		}
		
		// getJSONObject throws when the key is absent or not an object, which leaves this null, so
		// the response is rejected here.
		JSONObject jsonUserData = null;
		try {
			jsonUserData = result.getJSONObject("user_data");
		} catch (JSONException e) {
			KandyLog.d(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
		}
		
		if (jsonUserData == null) {
		    sendError(10501, " empty response");
			return;
		}
		
		// Keys live at two levels: user_id, full_user_id, the access token, the API key and
		// secret, domain_name and user_password are read from the root, while the phone numbers
		// and country code come from user_data. For example, a root with only user_id and an empty
		// user_data ends with user set and every other field null.
		try {
			user = result.getString("user_id");
		} catch (JSONException e) {
			KandyLog.d(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
		}
		try {
			virtualPhoneNumber = jsonUserData.getString("user_virtual_phone_number");
		} catch (JSONException e) {
			KandyLog.d(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
		}
		try {
			countryCode = jsonUserData.getString("user_country_code");
		} catch (JSONException e) {
			KandyLog.d(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
		}
		try {
			userId = result.getString("full_user_id");
		} catch (JSONException e) {
			KandyLog.d(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
		}
		try {
			phoneNumber = jsonUserData.getString("user_phone_number");
		} catch (JSONException e) {
			KandyLog.d(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
		}
		try {
			token = result.getString("user_access_token");
		} catch (JSONException e) {
			KandyLog.d(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
		}
		try {
			apiKey = result.getString("user_api_key");
		} catch (JSONException e) {
			KandyLog.d(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
		}
		try {
			apiSecret = result.getString("user_api_secret");
		} catch (JSONException e) {
			KandyLog.d(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
		}
		try {
			company = result.getString("domain_name");
		} catch (JSONException e) {
			KandyLog.d(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
		}
		try {
			password = result.getString("user_password");
		} catch (JSONException e) {
			KandyLog.d(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
		}

		// Apply the result to the Session user
		KandyUser kandyUser = KandySession.getInstance().getUserSession().getUser();
		
		KandyLog.d(LOG_TAG, "parseResponse: userId: " + userId);
		// setUserId receives "full_user_id" and setUser receives "user_id". Every setter runs even
		// with null, so a field absent from this response overwrites the session user's earlier
		// value.
		kandyUser.setUserId(userId);
		kandyUser.setUser(user);
		kandyUser.setPassword(password);
		kandyUser.setPhoneNumber(phoneNumber);
		kandyUser.setVirtualPhoneNumber(virtualPhoneNumber);
		kandyUser.setAccessToken(token);
		kandyUser.setCountryCode(countryCode);
		// set api key and secret
		kandyUser.setUserApiKey(apiKey);
		kandyUser.setUserApiSecret(apiSecret);

		KandySession.getInstance().getUserSession().getDomain().setName(company);
		
		KandyProvsionResponseListener provisionSccessResponseListener = (KandyProvsionResponseListener) listener;
		provisionSccessResponseListener.onRequestSuccess(kandyUser);
		
	}

	private static final String LOG_TAG = "KandyProvisionResponseHandler";
}

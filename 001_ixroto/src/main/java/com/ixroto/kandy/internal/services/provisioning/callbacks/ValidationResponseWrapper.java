/*
 * Turns the server's reply to a validation request into stored credentials. It reads the fields
 * from the JSON, writes them onto the session's user and domain, then hands the same values to the
 * listener as a ValidationResult. A null reply or a missing required field ends in notifyFailure
 * with code 10501 instead, and the listener's success callback is not called.
 */
package com.ixroto.kandy.internal.services.provisioning.callbacks;

import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.core.KandySession;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.services.access.BaseResponseHandler;
import com.ixroto.kandy.core.services.provisioning.results.ValidationResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Special handler for the validation process. It applies the returned credentials to the session user
 * and passes the validation result to the listener
 * 
 */
public final class ValidationResponseWrapper extends BaseResponseHandler {

	public ValidationResponseWrapper(KandyValidationResponseListener listener) {
		super(listener);
	}

	@Override
	public void parseResponse(JSONObject result) {
		// The response holds credentials, so only its presence is logged
		KandyLog.d(LOG_TAG, "parseResponse: result: " + (result == null ? "null" : "received"));
		if(result == null) {
		    // This is the same code the JSON failure below reports, so a listener can't tell an
		    // empty reply from a malformed one by code alone.
		    notifyFailure(10501, " empty response");
			return;
		}

		try {
			// Data parsing
			String token, userId, password, user, company, deviceId;
			String apiKey, apiSecret;

			// optString gives an empty string, not null, for a missing key, so these values are
			// stored as "".
			token = result.optString("user_access_token");
			apiKey = result.optString("user_api_key");
			apiSecret = result.optString("user_api_secret");
			deviceId = result.optString("device_id");

			// User ID
			userId = result.getString("full_user_id");
			// User
			user = result.optString("user_id");
			// Password
			// When login with out password is enabled - we do not read password from the response 
			password = null;
			// When a password is expected, it is required too. Both required reads come before any
			// session change, so a failure leaves the session user as it was.
			if (!KandySettings.getInstance().getEnableLoginWithoutPassword()) {
				password = result.getString("user_password");
			}
			
			// Domain
			company = result.optString("domain_name");

			// Apply the result to the Session user
			KandyUser kandyUser = KandySession.getInstance().getUserSession().getUser();
			KandyLog.d(LOG_TAG, "parseResponse: userId: " + userId);
			kandyUser.setKandyDeviceId(deviceId);
			kandyUser.setAccessToken(token);
			kandyUser.setUserApiKey(apiKey);
			kandyUser.setUserApiSecret(apiSecret);
			kandyUser.setUserId(userId);
			kandyUser.setUser(user);
			// When login without password is enabled, setPassword receives null here.
			kandyUser.setPassword(password);

			// The domain name is stored on the session's domain, not on the user.
			KandySession.getInstance().getUserSession().getDomain().setName(company);

			// Validation result passed to the listener
			final ValidationResult validationResult = new ValidationResult();
			validationResult.setDeviceId(deviceId);
			validationResult.setAccessToken(token);
			validationResult.setUserApiKey(apiKey);
			validationResult.setUserApiSecret(apiSecret);
			validationResult.setUserId(userId);
			validationResult.setUser(user);
			validationResult.setPassword(password);
			validationResult.setDomainName(company);
			
			// The listener passed to the constructor must be a KandyValidationResponseListener, or
			// this cast throws ClassCastException.
			KandyValidationResponseListener validationSccessResponseListener = (KandyValidationResponseListener) listener;
			// The session was fully updated before this call, so the listener can already read the
			// new credentials from the session.
			validationSccessResponseListener.onRequestSuccess(validationResult);
		} catch (JSONException exception) {
			// Only JSONException is caught; anything else, such as a failing cast, propagates to
			// the caller.
			notifyFailure(10501, exception.getLocalizedMessage());
		}

	}

	private static final String LOG_TAG = "KandyValidationResponseHandler";
}

/*
 * Four getters only; getJsonObject gives the settings as JSON and declares JSONException, so every
 * caller must handle a failed build.
 */
package com.ixroto.mobile.api.utilities;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subscription settings sent to the server when registering.
 */
public interface SubscriptionParametersInterface {

	int getExpireTime();

	JSONObject getJsonObject() throws JSONException;

	Constants.NotificationType getNotificationType();

	List<String> getServices();
}

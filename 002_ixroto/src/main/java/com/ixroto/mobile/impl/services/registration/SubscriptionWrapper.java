/*
 * Turns the JSON body of a subscribe response into a value object and, as a side effect, refreshes
 * the global default ICE username and password in Config. All the work happens in the constructor:
 * it reads the subscribeResponse object, then its subscriptionParams object, copies scalar fields
 * through the setters and fills both service lists in array order. Any required key that is
 * missing or has the wrong type makes org.json throw JSONException, and no object is returned.
 * Only turnCredentials is optional.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionWrapper {

	private String subscription;
	private int statusCode;
	private String notificationType;
	private int expires;
	/**
	 * Filled only by the constructor. The getter returns this same list, so a caller who changes
	 * it changes this object.
	 */
	private List<String> serviceList;
	private List<String> assignedServiceList;
	private String localization;
	private String notificationChannel;
	
	private String TAG = "SubscriptionWrapper";

	/**
	 * Example: a body of
	 * {"subscribeResponse":{"subscription":"s","statusCode":0,"subscriptionParams":{...}}} needs
	 * subscription, statusCode, notificationType, expires, service, assignedService, localization
	 * and notificationChannel. Otherwise parsing stops with JSONException.
	 */
	public SubscriptionWrapper(String strResponse) throws JSONException {

		serviceList = new ArrayList<String>();
		assignedServiceList = new ArrayList<String>();

		// parse response
		JSONObject jsonObject = new JSONObject(strResponse);

		JSONObject jsonTokenResponse = jsonObject
				.getJSONObject("subscribeResponse");

		// fill subscription entity
		setSubscription(jsonTokenResponse.getString("subscription"));
		setStatusCode(jsonTokenResponse.getInt("statusCode"));

		// get subscription params object
		JSONObject jsonSubParams = jsonTokenResponse
				.getJSONObject("subscriptionParams");

		// fill subscription params entity
		setNotificationType(jsonSubParams.getString("notificationType"));
		setExpires(jsonSubParams.getInt("expires"));

		// get service list
		JSONArray jsonArrayService = jsonSubParams.getJSONArray("service");

		// Array order is kept. An empty "service" array gives an empty list, not null.
		for (int count = 0; count < jsonArrayService.length(); count++) {
			serviceList.add(jsonArrayService.getString(count));
		}

		// get assigned service list
		JSONArray jsonArrayAssignedService = jsonSubParams
				.getJSONArray("assignedService");

		for (int count = 0; count < jsonArrayAssignedService.length(); count++) {
			assignedServiceList.add(jsonArrayAssignedService.getString(count));
		}
		setLocalization(jsonSubParams.getString("localization"));
		setNotificationChannel(jsonSubParams.getString("notificationChannel"));

		// Both credentials are reset before the optional block, so values from an earlier
		// subscription never remain once a new response is parsed. An empty string means the
		// server supplied none.
		Config.defaultICEPassword = "";
		Config.defaultICEUsername = "";
		
		// If turnCredentials is absent, nothing is logged and both credentials stay empty. If only
		// one of username and password is present, neither is stored.
		if (jsonSubParams.has("turnCredentials")) {
			JSONObject jsonTurnCredential = jsonSubParams
					.getJSONObject("turnCredentials");
			if (jsonTurnCredential.has("username")
					&& jsonTurnCredential.has("password")) {
				Config.defaultICEUsername = jsonTurnCredential
						.getString("username");
				Config.defaultICEPassword = jsonTurnCredential
						.getString("password");
			} else {
				LogManager
						.log(Constants.LogLevel.INFO, TAG,
								"SPiDR does not provide username and password for TURN server");
			}
		}
	}

	public String getSubscription() {
		return subscription;
	}

	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public int getExpires() {
		return expires;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	public List<String> getService() {
		return serviceList;
	}

	public List<String> getAssignedService() {
		return assignedServiceList;
	}

	public String getLocalization() {
		return localization;
	}

	public void setLocalization(String localization) {
		this.localization = localization;
	}

	public String getNotificationChannel() {
		return notificationChannel;
	}

	public void setNotificationChannel(String notificationChannel) {
		this.notificationChannel = notificationChannel;
	}
}

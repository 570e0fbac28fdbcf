/*
 * Holds the expire time, service names and notification type for a subscribe request and turns
 * them into the request JSON. Setters fill the state. getJsonObject then reads it, together with
 * the localization and TURN settings in Config and LocalizationUtility, and wraps everything under
 * "subscribeRequest". Both services and notificationType must be set before getJsonObject is
 * called.
 */
package com.ixroto.mobile.impl.utilities;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionParameters implements SubscriptionParametersInterface {

    private int expireTime;
    private List<String> services;
    private Constants.NotificationType notificationType;

    @Override
    public JSONObject getJsonObject() throws JSONException {
        JSONObject subscribeRequest = new JSONObject();
        JSONObject subscriptionParams = new JSONObject();
        JSONArray servicesArray = new JSONArray();
        for (String service : getServices()) {
            servicesArray.put(service);
        }
        subscriptionParams.put("expires", getExpireTime());
        subscriptionParams.put("service", servicesArray);
        subscriptionParams.put("localization", LocalizationUtility.getDefaultLocalization());
        subscriptionParams.put("notificationType", getNotificationType().toString());

        // if webscoket is not used, add polling timer
        if (getNotificationType().equals(Constants.NotificationType.LongPolling))
            subscriptionParams.put("pollingTimer", Config.longPollingTime);

        // The flag is sent as the string "true", not as a JSON boolean, and is left out entirely
        // when no TURN credentials are needed.
        if (Config.requestTurnCredential())
            subscriptionParams.put("useTurn", "true");
        
        subscribeRequest.put("subscribeRequest", subscriptionParams);
        return subscribeRequest;
    }

	@Override
	public int getExpireTime() {
		return this.expireTime;
	}

	@Override
	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}

	@Override
	public List<String> getServices() {
		return this.services;
	}

	@Override
	public void setServices(Constants.SubscribeServices[] services) {
		// A null array leaves the current list unchanged. Otherwise the list is replaced, and
		// duplicates are dropped while first-seen order is kept. Example: [A, B, A] becomes [A,
		// B].
		if (services != null){
			this.services = new ArrayList<String>();
			for (Constants.SubscribeServices service : services){
				if (!this.services.contains(service.toString()))
					this.services.add(service.toString());
			}
		}
	}

	@Override
	public Constants.NotificationType getNotificationType() {
		return this.notificationType;
	}

	@Override
	public void setNotificationType(Constants.NotificationType notificationType) {
		this.notificationType = notificationType;
	}

	@Override
	public String toString() {
		return "SubscriptionParameters [expireTime=" + this.expireTime
				+ ", services=" + this.services + ", notificationType="
				+ this.notificationType + "]";
	}

}

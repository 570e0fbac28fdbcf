/*
 * Holds the expire time, service names and notification type for a subscription, and builds the
 * JSON bodies for subscribe and re-subscribe requests. Both builders read services and expire time
 * from this object. They take notificationType, supported features and long-polling settings from
 * Config, so the notificationType field here does not affect the JSON. Service names are stored as
 * strings and turned back into enum values by getServicesAsArray.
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
	/**
	 * Kept in insertion order; setServices fills it without duplicates.
	 */
	private List<String> services = new ArrayList<String>();
	private Constants.NotificationType notificationType;

	/**
	 * Produces {subscribeRequest: {expires, service, localization, notificationType}}. It adds
	 * supported when Config lists register features, pollingTimer for long polling, and useTurn
	 * when TURN credentials are requested.
	 */
	public JSONObject getJsonObject() throws JSONException{
		JSONObject subscibeRequest = new JSONObject();
		JSONObject subscribeRequestObject = new JSONObject();
		
		JSONArray jsnArray = new JSONArray();
		
		for (String str : getServices()) {
			jsnArray.put(str);
		}
		
		subscribeRequestObject.put("expires", getExpireTime());
		subscribeRequestObject.put("service", jsnArray);
		subscribeRequestObject.put("localization", LocalizationUtility.getDefaultLocalization());
		// Reads Config.notificationType, not this object's notificationType field.
		subscribeRequestObject.put("notificationType", Config.notificationType.toString());
		
		if(!Config.supportedFeatures.getRegisterFeatures().isEmpty())
		{
			subscribeRequestObject.put("supported",new JSONArray(Config.supportedFeatures.getRegisterFeatures()));
		}
		
		if (Config.notificationType.equals(Constants.NotificationType.LongPolling)) {
			subscribeRequestObject.put("pollingTimer", Config.longPollingTime); //in seconds
		}
		// useTurn is added only when some configured turn: or turns: server has both an empty
		// username and an empty password.
		if (Config.requestTurnCredential()) {
			subscribeRequestObject.put("useTurn", "true");
		}
		
		
		subscibeRequest.put("subscribeRequest", subscribeRequestObject);
		
		return subscibeRequest;
	}
	
	
	/**
	 * Builds the same body as getJsonObject, except that useTurn is never added.
	 */
	public JSONObject getJsonObjectForReSubscribeRequest() throws JSONException{
		JSONObject subscibeRequest = new JSONObject();
		JSONObject subscribeRequestObject = new JSONObject();
		
		JSONArray jsnArray = new JSONArray();
		
		for (String str : getServices()) {
			jsnArray.put(str);
		}
		
		subscribeRequestObject.put("expires", getExpireTime());
		subscribeRequestObject.put("service", jsnArray);
		subscribeRequestObject.put("localization", LocalizationUtility.getDefaultLocalization());
		subscribeRequestObject.put("notificationType", Config.notificationType.toString());
		
		if(!Config.supportedFeatures.getRegisterFeatures().isEmpty())
		{
			subscribeRequestObject.put("supported",new JSONArray(Config.supportedFeatures.getRegisterFeatures()));
		}
		
		
		if (Config.notificationType.equals(Constants.NotificationType.LongPolling)) {
			subscribeRequestObject.put("pollingTimer", Config.longPollingTime); //in seconds
		}
		subscibeRequest.put("subscribeRequest", subscribeRequestObject);
		
		return subscibeRequest;
	}
	
	public int getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}
	public List<String> getServices() {
		return services;
	}
	/** 
	 * Sets the services to subscribe to; a null array is ignored.
	 * */
	public void setServices(Constants.SubscribeServices[] services) {
		// A null argument leaves the current list as it is. Otherwise the list is replaced and
		// duplicates are dropped, so [Call, IM, Call] stores two entries.
		if (services!=null) {
		this.services = new ArrayList<String>();
			for(Constants.SubscribeServices s : services){
				if(!this.services.contains(s.toString())) {
					this.services.add(s.toString());
				}
			}
		}
	}
	/**
	 * Returns the services as SubscribeServices values.
	 * @return SubscribeServices
	 */
	public Constants.SubscribeServices[] getServicesAsArray() {
		// The array has one slot per stored name, in list order.
		Constants.SubscribeServices[] servicesArray = new Constants.SubscribeServices[this.services.size()];
		int i = 0;
		for(String s : this.services){
			servicesArray[i]= valueOf(s);
			++i;
		}
		
		return servicesArray;
	}
	
	//This method converts the string values to SubscribeServices enum values
	private Constants.SubscribeServices valueOf(String s) {
		// Any string not matching the four listed services falls back to Call, so an unknown name
		// is reported as Call.
		if (s.equals(Constants.SubscribeServices.Call.toString())) {
			return Constants.SubscribeServices.Call ;
		} else if(s.equals(Constants.SubscribeServices.CallMe.toString())) {
			return Constants.SubscribeServices.CallMe ;
		} else if(s.equals(Constants.SubscribeServices.IM.toString())) {
			return Constants.SubscribeServices.IM ;
		} else if(s.equals(Constants.SubscribeServices.Presence.toString())) {
			return Constants.SubscribeServices.Presence;
		} else  {
			return Constants.SubscribeServices.Call ;
		}
	}

	@Override
	public Constants.NotificationType getNotificationType() {
		// Returns the value set through setNotificationType, which is null until then and separate
		// from Config.notificationType.
		return this.notificationType;
	}

	public void setNotificationType(Constants.NotificationType notificationType) {
		this.notificationType = notificationType;
	}

	@Override
	public String toString() {
		return "SubscriptionParameters [expireTime=" + expireTime + ", services=" + services + ", notificationType=" + notificationType + "]";
	}
	
	
}

/*
 * Registers, updates and removes a device's push subscription on a push server over REST, and
 * turns incoming push payloads into SDK notifications. Each REST method builds its request from
 * Configuration's push server URL and Config.userName, then hands it to RestManager with an
 * anonymous handler that logs the outcome and forwards it to the caller's callback. An exception
 * while building or submitting a request goes to that same callback with code 4006 rather than
 * being thrown. injectPushMessage validates a message map and then either reports a "gone" event
 * to the registered listener or publishes the data through NotificationEngine on the push
 * dispatcher's thread.
 */
package com.ixroto.mobile.impl.services.push;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.NotificationEngine;
import com.ixroto.mobile.api.services.push.PushServiceInterface;
import com.ixroto.mobile.api.services.push.PushSubscriptionCallback;
import com.ixroto.mobile.api.services.push.PushSubscriptionListener;
import com.ixroto.mobile.api.services.push.PushUnsubscriptionCallback;
import com.ixroto.mobile.api.services.push.PushUpdateSubscriptionCallback;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.restmanager.RestDeleteRequest;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPostRequest;
import com.ixroto.mobile.core.restmanager.RestPutRequest;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.restmanager.RestUtils;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class PushService implements PushServiceInterface {
	private static final String TAG = "PushService";
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static PushService instance = null;
	/**
	 * Non-"gone" push messages are published from tasks on this shared dispatcher, not on the
	 * thread that called injectPushMessage.
	 */
	private PushThreadDispatcher threadDispatcher = PushThreadDispatcher
			.getInstance();
	/**
	 * Read only by handlePushChannelInvalidated; while it is null, gone events are only logged and
	 * the application is not told.
	 */
	private PushSubscriptionListener pushSubscriptionListener;

	/**
	 * Private, so the only instance is the one getInstance creates.
	 */
	private PushService() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Push Service initialized");
	}

	public static PushService getInstance() {
		if (instance == null) {
			instance = new PushService();
		}
		return instance;
	}

	@Override
	public void setPushSubscriptionListener(
			PushSubscriptionListener pushSubscriptionListener) {
		this.pushSubscriptionListener = pushSubscriptionListener;
	}

	@Override
	public void subscribeToPushNotifications(String packageName,
			String deviceToken, String realm,
			final PushSubscriptionCallback callback) {
		RestResponseHandler responseHandler = new RestResponseHandler(
				"googleDeviceRegistrationResponse",
				"subscribeToPushNotificationsForServices") {
			@Override
			public void onFinish(RestResponse response) {

				// If the body lacks the expected JSON fields, the parser returns null and that
				// null is what onSuccess receives.
				String subscriptionID = parsePushSubscriptionResponse(response
						.getResponseBody());

				LogManager
						.log(Constants.LogLevel.INFO,
								TAG,
								"Subscribed to push notifications successfully. Subscription Id : "
										+ subscriptionID);
				callback.onSuccess(subscriptionID);
			}

			@Override
			public void onFail(MobileError error) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Error Type : "
						+ error.getErrorCode() + ", message : "
						+ error.getErrorMessage());
				callback.onFail(error);
			}
		};

		// Request building can throw JSONException or MobileException (from the client
		// correlator); those, and anything thrown by execute, reach callback.onFail as error 4006.
		try {
			RestPostRequest request = createPushSubscriptionRequest(
					packageName, deviceToken, realm);

			RestManager.getInstance().execute(request, responseHandler);
		} catch (Exception e) {
			MobileError error = new MobileError(4006, e.getMessage());
			callback.onFail(error);
		}
	}

	@Override
	public void unsubscribeFromPushNotifications(final String subscriptionID,
			final PushUnsubscriptionCallback callback) {

		RestResponseHandler restResponseHandler = new RestResponseHandler(
				"googleDeviceUnRegistrationResponse",
				"unsubscribeFromPushNotifications") {

			@Override
			public void parseRestResponse(RestResponse response) {
				// Any 2XX response code is treated as success
				int responseGroup = response.getResponseCode() / 100;

				// Integer division groups status codes by their first digit: 204 / 100 = 2 goes
				// straight to onFinish, while 404 / 100 = 4 falls back to the inherited parsing.
				if (responseGroup == 2) {
					onFinish(response);
				} else {
					super.parseRestResponse(response);
				}
			}

			// The body is ignored; the logged ID is the one passed to
			// unsubscribeFromPushNotifications.
			@Override
			public void onFinish(RestResponse response) {
				LogManager
						.log(Constants.LogLevel.INFO,
								TAG,
								"Unsubscribed from push notifications successfully. Subscription Id : "
										+ subscriptionID);
				callback.onSuccess();
			}

			@Override
			public void onFail(MobileError error) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Error Type : "
						+ error.getErrorCode() + ", message : "
						+ error.getErrorMessage());
				callback.onFail(error);
			}
		};

		try {
			RestDeleteRequest request = createPushUnSubscriptionRequest(subscriptionID);
			RestManager.getInstance().execute(request, restResponseHandler);
		} catch (Exception e) {
			MobileError error = new MobileError(4006, e.getMessage());
			callback.onFail(error);
		}
	}

	@Override
	public void updatePushSubscription(String packageName, String deviceToken,
			String subscriptionID,
			final PushUpdateSubscriptionCallback callback) {
		RestResponseHandler responseHandler = new RestResponseHandler(
				"googleDeviceRegistrationResponse",
				"updatePushSubscriptionForServices") {
			@Override
			public void onFinish(RestResponse response) {

				// Success reports no data back; the ID logged is the caller's argument, not
				// anything read from the response.
				LogManager
						.log(Constants.LogLevel.INFO,
								TAG,
								"Push notifications subscription is updated successfully. Subscription Id : "
										+ subscriptionID);
				callback.onSuccess();
			}

			@Override
			public void onFail(MobileError error) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Error Type : "
						+ error.getErrorCode() + ", message : "
						+ error.getErrorMessage());
				callback.onFail(error);
			}
		};

		try {
			// The PUT targets the URL of the existing subscription, so subscriptionID must be the
			// value returned by an earlier subscribe.
			RestPutRequest request = updatePushSubscriptionForServices(
					packageName, deviceToken, subscriptionID);
			RestManager.getInstance().execute(request, responseHandler);
		} catch (Exception e) {
			MobileError error = new MobileError(4006, e.getMessage());
			callback.onFail(error);
		}
	}

	@Override
	public void injectPushMessage(final Map<String, String> pushMessage)
			throws MobileException {
		final NotificationData data;
		try {
			// The map is turned into JSON by parsing its toString text, such as {eventType=gone,
			// statusCode=200}; any parsing failure becomes a MobileException with code 4006.
			data = new NotificationData(
					new JSONObject(pushMessage.toString()));
		} catch (Exception e) {
			throw new MobileException(4006, "Message can not be parsed.");
		}

		// Only the presence of eventType and statusCode is checked; the statusCode value itself is
		// never examined.
		if (!data.existsData("eventType")) {
			throw new MobileException(4006, "Event type cannot be found in notification message.");
		}

		if (!data.existsData("statusCode")) {
			throw new MobileException(4006, "Notification message status code is not valid.");
		}

		// A "gone" event means the push channel is no longer valid
		if (data.getDataString("eventType").equals("gone")) {
			// Gone events are handled synchronously on the caller's thread and are never published
			// to NotificationEngine.
			handlePushChannelInvalidated(data);
		} else {

			// injectPushMessage returns before this task runs, so a publish failure cannot surface
			// to its caller.
			threadDispatcher.dispatchTask(new Runnable() {
				@Override
				public void run() {
					LogManager
							.log(Constants.LogLevel.INFO,
									TAG,
									"Push notification received, will be processed : "
											+ pushMessage.toString());
					// Subscribers must listen on this exact topic name to receive push data.
					final String topicName = "spidr_push_notification";
					NotificationEngine.getInstance().publishMessage(topicName,
							data);
				}
			});
		}
	}

	/**
	 * Builds the POST body with bundleID, clientCorrelator, a one-element service array ["call"],
	 * deviceToken and realm. For user "user1" it targets the push base URL plus
	 * /rest/version/1/user/user1/push/google/devices.
	 */
	private RestPostRequest createPushSubscriptionRequest(String packageName,
			String deviceToken, String realm) throws MobileException,
			JSONException {
		// The correlator combines the installation's persistent unique ID with the user name, so
		// it stays the same across launches for the same user.
		String clientCorrelator = Globals.getClientCorrelator(Config.userName);

		JSONObject requestBody = new JSONObject();
		JSONArray services = new JSONArray();
		services.put("call");

		requestBody.put("bundleID", packageName);
		requestBody.put("clientCorrelator", clientCorrelator);
		requestBody.put("service", services);
		requestBody.put("deviceToken", deviceToken);
		requestBody.put("realm", realm);

		Configuration config = Configuration.getInstance();
		String baseUrl = config.getPushServerURL().toExternalForm();
		String serviceUrl = baseUrl + "/rest/version/1/user/" + Config.userName
				+ "/push/google/devices";

		RestPostRequest restPostRequest = new RestPostRequest(
				RestUtils.getDefaultCPaaSHeaders(), requestBody, serviceUrl);

		return restPostRequest;
	}

	/**
	 * Compared with subscribe, the PUT body leaves out clientCorrelator and realm, and the URL
	 * gains the subscription ID as its last segment.
	 */
	private RestPutRequest updatePushSubscriptionForServices(
			String packageName, String deviceToken, String subscriptionID)
			throws MobileException, JSONException {

		JSONObject requestBody = new JSONObject();
		JSONArray services = new JSONArray();
		services.put("call");

		requestBody.put("bundleID", packageName);
		requestBody.put("service", services);
		requestBody.put("deviceToken", deviceToken);

		Configuration config = Configuration.getInstance();
		String baseUrl = config.getPushServerURL().toExternalForm();
		String serviceUrl = baseUrl + "/rest/version/1/user/" + Config.userName
				+ "/push/google/devices/" + subscriptionID;

		RestPutRequest restPutRequest = new RestPutRequest(
				RestUtils.getDefaultCPaaSHeaders(), requestBody, serviceUrl);

		return restPutRequest;
	}

	/**
	 * DELETE carries no body; the subscription is identified only by the final URL segment.
	 */
	private RestDeleteRequest createPushUnSubscriptionRequest(
			String subscriptionID) {
		Configuration config = Configuration.getInstance();
		String baseUrl = config.getPushServerURL().toExternalForm();
		String serviceUrl = baseUrl + "/rest/version/1/user/" + Config.userName
				+ "/push/google/devices/" + subscriptionID;

		RestDeleteRequest restDeleteRequest = new RestDeleteRequest(
				RestUtils.getDefaultCPaaSHeaders(), serviceUrl);

		LogManager
				.log(Constants.LogLevel.INFO, TAG,
						"unsubscribe request body : "
								+ restDeleteRequest.getURL());

		return restDeleteRequest;
	}

	private String parsePushSubscriptionResponse(String responseBody) {
		try {
			JSONObject json = new JSONObject(responseBody);

			json = json.getJSONObject("googleDeviceRegistrationResponse");
			// The ID is everything after the last '/'. For example, ".../devices/abc123" gives
			// "abc123"; with no '/', lastIndexOf returns -1 and substring(0) keeps the whole
			// string.
			String subscriptionID = json.getString("registration").substring(
					json.getString("registration").lastIndexOf('/') + 1);

			return subscriptionID;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void handlePushChannelInvalidated(NotificationData data) {
		// The gone message's notificationChannelId value is what the listener receives as the
		// invalidated subscription ID.
		final String subscriptionID = data
				.getDataString("notificationChannelId");
		LogManager
				.log(Constants.LogLevel.INFO, TAG,
						"Push subscription is invalidated with a gone notification for channel : "
								+ subscriptionID);

		if (pushSubscriptionListener == null) {
			LogManager
					.log(Constants.LogLevel.WARNING, TAG,
							"PushSubscriptionListener is null, can't inform application about invalidation.");
		} else {
			pushSubscriptionListener.pushSubscriptionInvalidated(subscriptionID);
		}
	}
}

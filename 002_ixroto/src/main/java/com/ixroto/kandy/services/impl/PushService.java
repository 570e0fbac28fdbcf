/*
 * Registers the device for push delivery with the Kandy host and turns incoming push intents into
 * SDK events. registerPushCredentials stores the registration id and POSTs it, with the device id
 * and platform, to the push-credentials path. Only after the server succeeds is GCM marked as
 * registered on the server. handlePushNotification holds a partial wake lock while it reads the
 * intent's "message" JSON, parses it into one event and hands it to the push event handler. Every
 * exit path releases that lock.
 */
package com.ixroto.kandy.services.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.http.HttpRequestExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.services.access.AccessTokens;
import com.ixroto.kandy.services.access.ResponseHandler;
import com.ixroto.kandy.internal.services.push.AbstractPushService;
import com.ixroto.kandy.internal.services.messages.parser.EventParser;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.device.info.DeviceInfoManager;
import com.ixroto.kandy.util.KandyLog;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends AbstractPushService {


    private static final String TAG = PushService.class.getSimpleName();

    private static PushService instance = null;

    /**
     * Static and created once, from the first context passed to handlePushNotification. All later
     * notifications reuse it.
     */
    private static PowerManager.WakeLock wakeLock;

    private PushService() {
    	KandyLog.debug(TAG,"initialize " + TAG);
    }

	public static synchronized PushService getInstance() {
		if (instance == null) {
			instance = new PushService();
		}
		return instance;
	}

	@Override
	public String getHostUrl() {
		return KandySettings.getInstance().getKandyHostURL();
	}

	private String getPushCredentialsUrl() {
		return KandyConfig.version + "/devices/credentials/push";
    }

	/**
	 * Needs a user token and a device id from a prior login; token is checked first (510), then
	 * device id (501).
	 */
	public void sendPushCredentials(final String registrationId, final KandyResponseListener listener) {
		KandyLog.debug(TAG, "sendPushCredentials: registrationId: " + registrationId);

		String accessToken = AccessTokens.getAccessToken(AccessTokens.TokenType.USER);
		if (accessToken == null) {
			KandyLog.error(TAG, "sendPushCredentials(String, KandyResponseListener):  invalid accessToken");
			if (listener != null)
				listener.onRequestFailed(510, "invalid access token");
			return;
		}
		String deviceId = KandyManager.getInstance().getConnectionManager().getUserInfo().getDeviceId();
		if (deviceId == null) {
			KandyLog.error(TAG, "sendPushCredentials(String, KandyResponseListener):  invalid device ID");
			if (listener != null)
				listener.onRequestFailed(501, "invalid device ID");
			return;
		}

		QueryParams params = AccessTokens.buildKeyParams(accessToken);
		params.add("device_id", deviceId);
		params.add("client_sw_version", "1.4.107");
		params.add("client_sw_type", DeviceInfoManager.getInstance().getDeviceInfo().getPlatform().toLowerCase(Locale.US));

		// Body shape: {"push_platform": <platform>, "client_sw_version": ..., "credentials":
		// {"token": registrationId, "bundle_id": <package name>}}.
		JSONObject body = buildPushCredentialsBody(registrationId);
		HttpRequestExecutor.postAsync(getHostUrl(), getPushCredentialsUrl(), params, body, new ResponseHandler(
				new KandyResponseListener() {

					@Override
					public void onRequestFailed(int responseCode, String err) {
						if (listener != null)
							listener.onRequestFailed(responseCode, err);
					}

					@Override
					public void onRequestSucceded() {
						KandyLog.debug(TAG, "onRequestSucceded: the device was successfully registered in the Kandy server");
						final Context context = Kandy.getApplicationContext();
						// GCMRegistrar learns the device is registered on the server only after
						// this host confirms, so a failed POST leaves that flag untouched.
						GCMRegistrar.setRegisteredOnServer(context, true);
						if (listener != null)
							listener.onRequestSucceded();
					}
				}));
	}

	private JSONObject buildPushCredentialsBody(String registrationId) {

		KandyLog.debug(TAG, "buildBodyForsendPushCredentials: ");

		JSONObject body = new JSONObject();
		// If a JSONException occurs, the partly filled body is still returned rather than null,
		// and the POST goes ahead with it.
		try {
			JSONObject credentials = new JSONObject();

			credentials.put("token", registrationId);
			credentials.put("bundle_id", DeviceInfoManager.getInstance().getDeviceInfo().getPackageName());

			body.put("push_platform", DeviceInfoManager.getInstance().getDeviceInfo().getPlatform().toLowerCase(Locale.US));
			body.put("client_sw_version", "1.4.107");
			body.put("credentials", credentials);

		} catch (JSONException e) {
			KandyLog.error(TAG, "buildBodyForsendPushCredentials:  " + e.getLocalizedMessage(), e);
		}
		return body;
	}

    @Override
    public void registerPushCredentials(final String registrationId, final KandyResponseListener listener) {

    	// The registration id is stored through setDeviceType before the request, so it stays
    	// stored even when the POST fails.
    	KandyManager.getInstance().getConnectionManager()
		.getUserInfo().setDeviceType(registrationId);

    	sendPushCredentials(registrationId, listener);
    }

    @Override
    public void handlePushNotification(Context context, Intent intent,
    		final KandyResponseListener listener) {

    	KandyLog.debug(TAG, "handlePushNotification: intent: " + intent);

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "kandy_gcm_wake_lock");
        }
        // The lock is acquired before any check. Each early return below releases it first, so a
        // new exit path must release it too or the CPU stays awake.
        wakeLock.acquire();

    	if (intent == null) {
    		wakeLock.release();
    		KandyLog.error(TAG, "handlePushNotification: intent data is null");
    		if (listener != null)
    			listener.onRequestFailed(511, "intent data is null");
    		return;
    	}

        final Bundle bundle = intent.getExtras();
        
		if (bundle == null) {
			wakeLock.release();
			KandyLog.error(TAG, "handlePushNotification: intent Bundle data is null");
			if (listener != null)
				listener.onRequestFailed(511, "intent Bundle data is null");
			return;
		}

        // Only bundles with a "message" key are handled; others fail with 511 and are ignored.
        if (!bundle.containsKey("message")) {
        	wakeLock.release();
    		KandyLog.warn(TAG, "handlePushNotification:  message not found. this notification isn't from Kandy servers ");
    		if (listener != null)
    			listener.onRequestFailed(511, "this notification isn't from Kandy servers, ignore it. ");
    		return;
        }
		JSONObject json;
		try {
			String m = bundle.getString("message");
			json = new JSONObject(m);
		} catch (JSONException e) {
			wakeLock.release();
			KandyLog.warn(TAG, "handlePushNotification:  this notification isn't from Kandy servers, ignore it. "
						+ e.getLocalizedMessage(), e);
			if (listener != null)
				listener.onRequestFailed(511, "this notification isn't from Kandy servers, ignore it. "
								+ e.getLocalizedMessage());
			return;
		}
		// EventParser yields null for JSON it does not recognise, which is reported as 1005.
		IKandyEvent event = EventParser.parse(json);
		if (event == null) {
    		wakeLock.release();
            KandyLog.warn(TAG, "handlePushNotification:  this notification isn't from Kandy servers, SDK ignore it");
            if (listener != null)
                listener.onRequestFailed(1005, "this notification isn't from Kandy servers, SDK ignore it");
            return;
        }
        ArrayList<IKandyEvent> events = new ArrayList<IKandyEvent>(1);
        events.add(event);
		// With no push event handler set, the event is dropped and the listener gets no callback
		// at all.
		if (getPushEventHandler() != null) {
			getPushEventHandler().handleEvents(events, listener);
		}
		// Released once handleEvents returns, so the lock covers only the synchronous part of
		// event handling.
		wakeLock.release();
    }

    @Override
    public void disablePushNotification(final KandyResponseListener listener) {
        KandyLog.debug(TAG, "disablePushNotification: ");
        final Context context = Kandy.getApplicationContext();
        // Only unregisters with GCM on the device; nothing is sent to the host. Success is
        // reported at once, without waiting for the unregistration to finish.
        GCMRegistrar.unregister(context);
    	if (listener != null)
    		listener.onRequestSucceded();
    }
}

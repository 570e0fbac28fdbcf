package com.ixroto.kandy.push;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.util.KandyLog;

/**
 * class PushServiceImpl implements singleton of {@link IKandyPushService} interface to provide
 * access to public APIs of push service.
 *
 */
public class PushServiceImpl implements IKandyPushService {

	private static final String logTag = PushServiceImpl.class.getSimpleName();

	private static PushServiceImpl instance = null;

	private PushServiceImpl(){
		KandyLog.debug(logTag, "initialize " + logTag);
	}

	/**
	 * Singleton - Returns the instance of this service.
	 *
	 * @return PushServiceImpl
	 */
	public static synchronized PushServiceImpl getInstance() {
		// Created on first call. The method is synchronized, so only one instance exists even when
		// first calls race.
		if (instance == null) {
			instance = new PushServiceImpl();
		}
		return instance;
	}

	@Override
	public void enablePushNotification(String gcmRegistrationId, final KandyResponseListener responseListener) {
		// Each push method fetches the push provider from KandyManager at call time and passes its
		// arguments through unchanged.
		KandyManager.getInstance().getProviders().getPushProvider().registerPushCredentials(gcmRegistrationId, responseListener);
	}

	@Override
	public void handlePushNotification(Context context, Intent messageExtras, final KandyResponseListener responseListener) {
		KandyManager.getInstance().getProviders().getPushProvider().handlePushNotification(context, messageExtras, responseListener);
	}

	/**
	 * Disable Push notification from remote server
	 */
	@Override
	public void disablePushNotification(KandyResponseListener responseListener) {
		// The listener is handed straight to the push provider, which reports the outcome.
		KandyManager.getInstance().getProviders().getPushProvider().disablePushNotification(responseListener);
	}

}

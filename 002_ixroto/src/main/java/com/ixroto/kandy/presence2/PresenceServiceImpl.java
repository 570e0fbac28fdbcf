package com.ixroto.kandy.presence2;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.util.KandyLog;

import java.util.ArrayList;

/**
 * class PresenceServiceImpl implements singleton of {@link IKandyPresenceService} interface to provide
 * access to public APIs of presence service which is used for retrieving presence state
 *
 */
public class PresenceServiceImpl implements IKandyPresenceService {

	private static final String logTag = PresenceServiceImpl.class.getSimpleName();

	private static PresenceServiceImpl instance = null;

	private PresenceServiceImpl(){
		KandyLog.debug(logTag, "initialize " + logTag);
	}

	/**
	 * Singleton - Returns the instance of this service.
	 *
	 * @return PresenceServiceImpl
	 */
	public static synchronized PresenceServiceImpl getInstance() {
		// Created on first call. The method is synchronized, so concurrent first calls share one
		// instance.
		if (instance == null) {
			instance = new PresenceServiceImpl();
		}
		return instance;
	}
	
	@Override
	public void retrievePresence(ArrayList<KandyRecord> userRecords, KandyPresenceResponseListener responseListener){
		// The list and listener are passed on unchanged. The presence provider is fetched from
		// KandyManager on each call and never cached here.
		KandyManager.getInstance().getProviders().getPresenceProvider().fetchPresence(userRecords,responseListener);
	}
}

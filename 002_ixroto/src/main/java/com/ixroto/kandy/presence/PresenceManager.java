/*
 * Singleton that receives presence callbacks from the mobile presence layer and relays them into
 * the Kandy presence service. State changes are converted with PresenceConverter and pushed to the
 * base class's notifyPresenceChanged. The retrieve, start-watch and stop-watch outcomes go to
 * whichever response listener is held for that operation. Each listener field is checked for null
 * first, so a callback with no listener is dropped without notice.
 */
package com.ixroto.kandy.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.internal.services.presence.AbstractPresenceService;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.MobileError;

import java.util.ArrayList;
import java.util.List;

public class PresenceManager extends AbstractPresenceService implements
        PresenceApplicationListener {

	private static PresenceManager instance = null;
	private static final String logTag = PresenceManager.class.getSimpleName();
	private KandyResponseListener retrieveListener;
	private KandyResponseListener startWatchListener;
	private KandyResponseListener stopWatchListener;

	/**
	 * Lazily creates the single instance; synchronized so that concurrent first calls cannot build
	 * two managers.
	 */
	public static synchronized PresenceManager getInstance() {

		if (instance == null) {
			instance = new PresenceManager();
		}

		return instance;
	}

	@Override
	public void onPresenceStateChanged(PresenceInterface spiderPresenceInterface) {
		// The conversion wraps the incoming object rather than copying it, so the user is resolved
		// only when a consumer asks for it.
		IKandyPresence currPresenceResult = PresenceConverter.toKandyPresence(spiderPresenceInterface);
		super.notifyPresenceChanged(currPresenceResult);
	}

	@Override
	public void retrieveFailed(MobileError mobileError) {
		if (retrieveListener != null) {
			retrieveListener.onRequestFailed(mobileError.getErrorCode(), mobileError
					.getErrorMessage());
		}
	}

	@Override
	public void retrieveSucceeded() {
		if (retrieveListener != null) {
			retrieveListener.onRequestSucceded();
		}
	}

	@Override
	public void startWatchFailed(MobileError mobileError, List<String> remoteUris) {
		if (startWatchListener != null) {
			startWatchListener.onRequestFailed(mobileError.getErrorCode(),
					mobileError.getErrorMessage());
		}

	}

	@Override
	public void startWatchSucceeded(List<String> remoteUris) {
		if (startWatchListener != null) {
			startWatchListener.onRequestSucceded();
		}
	}

	@Override
	public void stopWatchFailed(MobileError mobileError, List<String> remoteUris) {
		if (stopWatchListener != null) {
			stopWatchListener.onRequestFailed(mobileError.getErrorCode(),
					mobileError.getErrorMessage());
		}
	}

	@Override
	public void stopWatchSucceeded(List<String> remoteUris) {
		if (stopWatchListener != null) {
			stopWatchListener.onRequestSucceded();
		}
	}

	@Override
	public void fetchPresence(ArrayList<KandyRecord> records,
			KandyPresenceResponseListener listener) {
		// Always throws, so presence reaches consumers only through the state-change callback
		// above.
		throw new UnsupportedOperationException();
	}

}

package com.ixroto.kandy.registration;

import android.util.Log;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.internal.storage.LocalStorage;
import com.ixroto.kandy.internal.services.connection.AbstractConnectService;
import com.ixroto.kandy.connection.model.ConfigurationManager;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.ServiceProvider;

/**
 * RegistrationManager. Handles the registration to kandy system
 * 
 * 
 */
public class RegistrationManager extends AbstractConnectService implements RegistrationApplicationListener {

	private static RegistrationManager instance;
	private final static String logTag = RegistrationManager.class.getSimpleName();
	private ConfigurationManager converter;
	private RegistrationServiceInterface registrationService;
	private KandyLoginResponseListener loginListener;
	private KandyLogoutResponseListener logoutListener;
	/**
	 * An ending part of request when retrieving configuration from the server.
	 */
	private static final String spidrPath = KandyConfig.version +
			"/domains/configurations/communications/spidr";

	/**
	 * Creates the instance on first use. The constructor needs Kandy.getApplicationContext() to
	 * obtain the registration service.
	 */
	public static synchronized RegistrationManager getInstance() {

		if (instance == null) {
			instance = new RegistrationManager();
		}

		return instance;
	}
	
	/**
	 * Returns null until getInstance has run, and never constructs, so it can be used where
	 * creating the service would be premature.
	 */
	public static synchronized RegistrationManager peekInstance() {
		return instance;
	}

	/**
	 * Asks the registration service for its state on every call. Nothing is cached here.
	 */
	public KandyConnectionState getConnectionState() {

		com.ixroto.mobile.api.utilities.Constants.RegistrationStates registrationState =
				registrationService.getRegistrationState();

		RegistrationStateConverter registrationStateConverter =
				new RegistrationStateConverter(registrationState);

		return registrationStateConverter.toConnectionState();
	}

	private RegistrationManager() {
		super();
		KandyLog.debug(logTag, "initialize " + logTag);
		registrationService = ServiceProvider.getInstance(Kandy.getApplicationContext())
				.getRegistrationService();
		converter = new ConfigurationManager();
	}


	public void login(KandyRecord username, String password, KandyLoginResponseListener listener) {
		// Always throws; registration goes through register.
		throw new UnsupportedOperationException();
	}

	/**
	 * Registers with username and password
	 */
	public void register(KandyRecord username, String password, KandyLoginResponseListener listener) {
		KandyLog.debug(logTag, "register: username: " + username);

		// When already registered, the listener is answered at once and is not stored. It is
		// called without a null check here, so it must be non-null on this path.
		if (Constants.RegistrationStates.REGISTERED.equals(registrationService
				.getRegistrationState())) {
			KandyLog.debug(logTag, "register:  already registed");
			listener.onLoginSucceeded();
			return;
		}

		// Stored before the server call so the asynchronous registerSucceeded or registerFailed
		// can answer it. A second register before the first answers replaces the earlier listener.
		this.loginListener = listener;
		loadSubscriptionId();

		// Credentials go into the shared configuration before the subscription parameters are
		// requested. username must be non-null, because getUri is called on it.
		getConfigurationManager().getConfiguration().setUsername(username.getUri());
		getConfigurationManager().getConfiguration().setPassword(password);

		SubscriptionParametersInterface subscriptionData = getConfigurationManager()
				.getSubscriptionParameters();
		try {
			registrationService.registerToServer(subscriptionData, this);
		} catch (MobileException e) {
			 
			Log.i(logTag, "register from spider");
			KandyLog.error(logTag, "register:  "+e.getLocalizedMessage(),e);
			if (listener != null) {
				// Synchronous failures are reported with code 501. The listener is cleared so that
				// no later callback answers the same request again.
				listener.onRequestFailed(501, e.getLocalizedMessage());
				loginListener= null;
			}
		}

	}


	public void unregister(KandyLogoutResponseListener listener) {
		// Stored before the call so the asynchronous unregister callbacks can reach it.
		this.logoutListener = listener;
		try {
			registrationService.unRegisterFromServer(this);
		} catch (MobileException e) {
			KandyLog.error(logTag, "unregister:  "+e.getLocalizedMessage(),e);
			if (listener != null) {
				listener.onRequestFailed(501, e.getLocalizedMessage());
				logoutListener =null;
			}
		}
	}

	/**
	 * Gets the configuration manager used for the registration
	 * 
	 * @return The configuration manager
	 */
	public ConfigurationManager getConfigurationManager() {
		return converter;
	}


	@Override
	public void registrationStateChanged(Constants.RegistrationStates state) {
		KandyLog.debug(logTag, "registrationStateChanged: state: "+state);
		super.onConnectionStateChanged(new RegistrationStateConverter(state)
				.toConnectionState());
	}

	@Override
	public void registerSucceeded() {
		KandyLog.debug(logTag, "registerSucceeded: ");
		// Persisted only when the service reports an ID, so a missing ID keeps any value already
		// stored.
		if (registrationService.getSubscriptionId() != null) {
			storeSubscriptionId(registrationService.getSubscriptionId());
		}

		// Cleared after one use, so each register call gets at most one answer.
		if (loginListener != null) {
			loginListener.onLoginSucceeded();
			loginListener = null;
		}
	}

	/**
	 * Stores the subscription ID
	 */
	private void storeSubscriptionId(String subID) {
		KandyLog.debug(logTag, "storeSubscriptionID: subscriptionID: "+subID);
		LocalStorage.getInstance().putString("KandySubscriptionID", subID);
	}

	/**
	 * Loads the stored subscription ID
	 * 
	 */
	public String loadSubscriptionId() {
		KandyLog.debug(logTag, "getSubscriptionID: ");
		// Returns null when no ID has been stored or after logout has cleared it.
		return LocalStorage.getInstance().getString("KandySubscriptionID", null);
	}

	@Override
	public void registerFailed(MobileError error) {
		KandyLog.error(logTag, "registerFailed: error: "+error);
		// Error codes 1 and 2 also notify connection listeners of an invalid user, in addition to
		// failing the pending login.
		if(error.getErrorCode() ==2 || error.getErrorCode() == 1){
			super.onInvalidUser(error.getErrorMessage());
		}
		if (loginListener != null) {
			loginListener.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
			loginListener = null;
		}
	}

	@Override
	public void unregisterSucceeded() {
		KandyLog.debug(logTag, "unregisterSucceeded: ");
		// Storing null clears the subscription ID persisted at registration.
		storeSubscriptionId((String) null);

		if (logoutListener != null) {
			logoutListener.onLogoutSucceeded();
			logoutListener = null;
		}

	}

	@Override
	public void unregisterFailed(MobileError mobileError) {
		KandyLog.error(logTag, "unregisterFailed: error: "+mobileError);
		if (logoutListener != null) {
			logoutListener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
			logoutListener = null;
		}

	}

	@Override
	public void renewRegistrationFailed(MobileError error) {
		// Renewal failures are only logged; no login or logout listener is told.
		KandyLog.error(logTag, "renewRegistrationFailed: error: "+error);
	}

	@Override
	public void notificationSocketConnected() {
		KandyLog.debug(logTag, "notificationSocketConnected: ");
		super.onSocketConnected();
	}

	@Override
	public void notificationSocketConnecting() {
		KandyLog.debug(logTag, "notificationSocketConnected: notificationSocketConnecting");
		super.onSocketConnecting();
	}

	@Override
	public void notificationSocketDisconnected() {
		KandyLog.debug(logTag, "notificationSocketDisconnected: ");
		super.onSocketDisconnected();
	}

	@Override
	public void notificationSocketFailedWithError(MobileError error) {
		KandyLog.error(logTag, "notificationSocketFailedWithError: "+error);
		super.onSocketFailedWithError(error.getErrorMessage());
	}


	@Override
	public void onInvalidUser(String details) {
		KandyLog.error(logTag, "onGotInvalidUser: error: "+details);
		super.onInvalidUser(details);
	}

	@Override
	public void onSessionExpired(String error) {
		KandyLog.error(logTag, "onSessionExpired: error: "+error);
		super.onSessionExpired(error);
	}

	@Override
	public void onSDKNotSupported(String details) {
		KandyLog.error(logTag, "onSDKNotSupported: error: "+details);
		super.onSDKNotSupported(details);
	}
}

/*
 * Singleton that registers a user with the Kandy service and unregisters them again, through the
 * mobile registration service, and turns that service's callbacks into connection events. register
 * and unregister keep the caller's listener in a field and then start the server request. The
 * completion callback routes to the matching succeeded or failed method, which notifies that
 * listener once and clears it. Registration, socket and error callbacks from the mobile layer
 * arrive through RegistrationApplicationListener and are passed up to the AbstractConnectService
 * base. The subscription ID is stored in LocalStorage when registration succeeds and overwritten
 * with null when unregistering succeeds.
 */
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
import com.ixroto.mobile.NotificationStates;
import com.ixroto.mobile.OnCompletionListener;
import com.ixroto.mobile.RegistrationApplicationListener;
import com.ixroto.mobile.RegistrationService;
import com.ixroto.mobile.RegistrationStates;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;
import com.ixroto.mobile.ServiceProvider;

/**
 * RegistrationManager. Handles the registration to kandy system
 * 
 * 
 */
public class RegistrationManager extends AbstractConnectService implements RegistrationApplicationListener {

	private static RegistrationManager instance;
	private final static String logTag = RegistrationManager.class.getSimpleName();
	/**
	 * Holds the configuration that register fills with the username and password, and whose
	 * subscription parameters supply the services and expiry sent to the server.
	 */
	private ConfigurationManager converter;
	private RegistrationService registrationService;
	private KandyLoginResponseListener loginListener;
	private KandyLogoutResponseListener logoutListener;
	/**
	 * An ending part of request when retrieving configuration from the server.
	 */
	private static final String spidrPath = KandyConfig.version +
			"/domains/configurations/communications/spidr";

	/**
	 * Creating the instance runs the constructor, which binds to the mobile registration service,
	 * so the first call has side effects.
	 */
	public static synchronized RegistrationManager getInstance() {

		if (instance == null) {
			instance = new RegistrationManager();
		}

		return instance;
	}
	
	/**
	 * Returns the instance without creating it, so callers get null if getInstance has not been
	 * called yet.
	 */
	public static synchronized RegistrationManager peekInstance() {
		return instance;
	}

	/**
	 * Reads the current state from the mobile service on each call and maps it through
	 * RegistrationStateConverter, the same mapping that registrationStateChanged uses.
	 */
	public KandyConnectionState getConnectionState() {

		RegistrationStates registrationState =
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
		// Registering this object as listener here means every registration and socket event from
		// the mobile layer reaches the callbacks below for as long as the singleton lives.
		registrationService.setRegistrationApplicationListener(this);
		converter = new ConfigurationManager();
	}


	public void login(KandyRecord username, String password, KandyLoginResponseListener listener) {
		// Always throws; logging in goes through register.
		throw new UnsupportedOperationException();
	}

	/**
	 * Registers with username and password
	 */
	public void register(KandyRecord username, String password, KandyLoginResponseListener listener) {
		KandyLog.debug(logTag, "register: username: " + username);

		// When already registered, the listener is told of success at once and is not stored, and
		// no server request is made.
		if (RegistrationStates.REGISTERED.equals(registrationService
				.getRegistrationState())) {
			KandyLog.debug(logTag, "register:  already registed");
			listener.onLoginSucceeded();
			return;
		}

		// Only one login listener is held; a second register before the first completes replaces
		// it, and the first caller is never notified.
		this.loginListener = listener;
		loadSubscriptionId();

		// The credentials are written into the shared configuration before the subscription
		// parameters are read, so the request built below carries them.
		getConfigurationManager().getConfiguration().setUsername(username.getUri());
		getConfigurationManager().getConfiguration().setPassword(password);

		SubscriptionParameters subscriptionData = getConfigurationManager()
				.getSubscriptionParameters();
		Log.i(logTag, "register from spider");
		registrationService.registerToServer(subscriptionData.getServicesAsArray(),
				subscriptionData.getExpireTime(), new OnCompletionListener() {
			@Override
			public void onSuccess() {
				registerSucceeded();
			}

			@Override
			public void onFail(MobileError error) {
				registerFailed(error);
			}
		});

	}


	public void unregister(KandyLogoutResponseListener listener) {
		// The same single-listener rule as register applies: a second unregister before completion
		// replaces the pending listener.
		this.logoutListener = listener;
		registrationService.unregisterFromServer(new OnCompletionListener() {
			@Override
			public void onSuccess() {
				unregisterSucceeded();
			}

			@Override
			public void onFail(MobileError error) {
				unregisterFailed(error);
			}
		});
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
	public void registrationStateChanged(RegistrationStates state) {
		KandyLog.debug(logTag, "registrationStateChanged: state: "+state);
		super.onConnectionStateChanged(new RegistrationStateConverter(state)
				.toConnectionState());
	}

	/**
	 * The socket's state changes are passed on as connected or disconnected.
	 */
	@Override
	public void notificationStateChanged(NotificationStates state) {
		if (NotificationStates.CONNECTED.equals(state)) {
			notificationSocketConnected();
		} else {
			notificationSocketDisconnected();
		}
	}

	/**
	 * Errors no request waits for, such as a failed renewal of the registration.
	 */
	@Override
	public void onInternalError(MobileError error) {
		renewRegistrationFailed(error);
	}

	public void registerSucceeded() {
		KandyLog.debug(logTag, "registerSucceeded: ");
		// Config.subscriptionID is shared static state; when it is null, the previously stored ID
		// is left as it was.
		if (Config.subscriptionID != null) {
			storeSubscriptionId(Config.subscriptionID);
		}

		if (loginListener != null) {
			loginListener.onLoginSucceeded();
			// Clearing the listener makes sure it is notified at most once, even if another
			// success or failure arrives later.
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
		return LocalStorage.getInstance().getString("KandySubscriptionID", null);
	}

	public void registerFailed(MobileError error) {
		KandyLog.error(logTag, "registerFailed: error: "+error);
		// Error codes 1 and 2 also raise the invalid-user event on the base class before the
		// pending listener receives the failure.
		if(error.getErrorCode() ==2 || error.getErrorCode() == 1){
			super.onInvalidUser(error.getErrorMessage());
		}
		if (loginListener != null) {
			loginListener.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
			loginListener = null;
		}
	}

	public void unregisterSucceeded() {
		KandyLog.debug(logTag, "unregisterSucceeded: ");
		// Overwrites the stored subscription ID with null when logout succeeds.
		storeSubscriptionId((String) null);

		if (logoutListener != null) {
			logoutListener.onLogoutSucceeded();
			logoutListener = null;
		}

	}

	public void unregisterFailed(MobileError mobileError) {
		KandyLog.error(logTag, "unregisterFailed: error: "+mobileError);
		if (logoutListener != null) {
			logoutListener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
			logoutListener = null;
		}

	}

	/**
	 * Only logs; no listener or base-class event is triggered by a failed renewal.
	 */
	public void renewRegistrationFailed(MobileError error) {
		KandyLog.error(logTag, "renewRegistrationFailed: error: "+error);
	}

	public void notificationSocketConnected() {
		KandyLog.debug(logTag, "notificationSocketConnected: ");
		super.onSocketConnected();
	}

	public void notificationSocketConnecting() {
		KandyLog.debug(logTag, "notificationSocketConnected: notificationSocketConnecting");
		super.onSocketConnecting();
	}

	public void notificationSocketDisconnected() {
		KandyLog.debug(logTag, "notificationSocketDisconnected: ");
		super.onSocketDisconnected();
	}

	public void notificationSocketFailedWithError(MobileError error) {
		KandyLog.error(logTag, "notificationSocketFailedWithError: "+error);
		// Only the error message is passed to the base class; the error code is dropped.
		super.onSocketFailedWithError(error.getErrorMessage());
	}


	@Override
	public void onInvalidUser(String details) {
		// Overrides the base hook only to add an error log before delegating; the next two
		// overrides follow the same pattern.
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

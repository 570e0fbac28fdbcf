/*
 * Logs a user in against the Kandy host and stores what the server returns. connectWithCredentials
 * picks one of three endpoints from which credentials are present: domain key and secret, domain
 * key and password, or user URI and password. It sends an asynchronous GET and, on success, copies
 * tokens, device id and the signalling configuration into the shared connection and configuration
 * managers. The plain connect, disconnect and getConnectionState entry points throw, so all logins
 * go through connectWithCredentials on the singleton.
 */
package com.ixroto.kandy.services.impl;

import android.text.TextUtils;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.http.HttpRequestExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.internal.model.DomainInfo;
import com.ixroto.kandy.internal.model.UserInfo;
import com.ixroto.kandy.internal.services.connection.AbstractConnectService;
import com.ixroto.kandy.connection.model.ConfigurationManager;
import com.ixroto.kandy.connection.model.LoginData;
import com.ixroto.kandy.connection.model.SpidrConfiguration;
import com.ixroto.kandy.connection.response.ConnectionDataListener;
import com.ixroto.kandy.connection.response.LoginResponseParser;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.device.info.DeviceInfoManager;
import com.ixroto.kandy.util.KandyLog;

import java.util.Locale;

public class ConnectionService extends AbstractConnectService {

	private static final String TAG = ConnectionService.class.getSimpleName();

	private static final String CONFIGURATIONS_URL = KandyConfig
			.version + "/api_wrappers/configurations";
	private static final String CONNECTION_URL = KandyConfig
			.version + "/api_wrappers/connection";
	
	/**
	 * Request paths appended to the host from getHostUrl. connectWithCredentials uses one of them,
	 * chosen by its credential branch.
	 */
	private static final String DOMAIN_CONNECTION_URL = KandyConfig
			.version + "/api_wrappers/connection/domain";
	private static final String USER_CONNECTION_URL = KandyConfig
			.version + "/api_wrappers/connection/user";
	
	private static final String LOGIN_URL = KandyConfig
			.version + "/api_wrappers/login/user";
	
	
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still share one
	 * instance.
	 */
	private static ConnectionService instance = null;

	private ConnectionService() {
		KandyLog.debug(TAG, "initialize " + TAG);
	}

	public static synchronized ConnectionService getInstance() {
		if (instance == null) {
			instance = new ConnectionService();
		}
		return instance;
	}

	/**
	 * The configuration manager belongs to the access provider. A successful login writes the
	 * received SpidrConfiguration there.
	 */
	public ConfigurationManager getConfigurationManager() {
    	return KandyManager.getInstance().getProviders().getAccessProvider().getConfigurationManager();
    }

	/**
	 * Always throws UnsupportedOperationException; callers must log in through
	 * connectWithCredentials.
	 */
	@Override
	public void connect(KandyRecord record, String password,
			KandyLoginResponseListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void disconnect(KandyLogoutResponseListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public KandyConnectionState getConnectionState() {
		throw new UnsupportedOperationException();
	}

	public String getHostUrl() {
		return KandySettings.getInstance().getKandyHostURL();
	}

	@Override
	public void connectWithCredentials(final KandyRecord user,
			final String password, final KandyLoginResponseListener listener) {
		KandyLog.debug(TAG, "connect: userId: " + user);
		((KandyConnectServiceNotificationListener) KandyManager.getInstance().getProviders().getAccessProvider()).onConnectionStateChanged(KandyConnectionState.CONNECTING);
		// Each flag becomes true only for a non-null, non-empty value; TextUtils.isEmpty already
		// treats null as empty.
		boolean isDomainAPISecretSent = false;
		boolean isDomainAPIKeySent = false;
		boolean isUserIdSent = false;
		boolean isUserPasswordSent = false;

		String apiSecret = KandyManager.getInstance().getConnectionManager()
				.getDomainInfo().getApiSecret();
		if (apiSecret != null && !TextUtils.isEmpty(apiSecret)) {
			isDomainAPISecretSent = true;
		}

		String apiKey = KandyManager.getInstance().getConnectionManager()
				.getDomainInfo().getApiKey();
		if (apiKey != null && !TextUtils.isEmpty(apiKey)) {
			isDomainAPIKeySent = true;
		}

		if (user != null && !TextUtils.isEmpty(user.getUri())) {
			isUserIdSent = true;
		}

		if (password != null && !TextUtils.isEmpty(password)) {
			isUserPasswordSent = true;
		}

		// Sent on every branch. Locale.US keeps the lower-cased platform name the same whatever
		// the device locale is.
		QueryParams params = new QueryParams();
		params.add("client_sw_version", "1.4.107");
		params.add("client_sw_type", DeviceInfoManager.getInstance().getDeviceInfo().getPlatform().toLowerCase(Locale.US));
		
		String url = null;
		
		// Branch order sets precedence. Key, secret and user present gives DOMAIN_CONNECTION_URL,
		// even when a password is also given, and the password is not sent. Key, user and password
		// without a secret gives USER_CONNECTION_URL. User and password alone gives LOGIN_URL.
		if (isDomainAPISecretSent && isDomainAPIKeySent && isUserIdSent) {
			
			params.add("key", apiKey);
			params.add("domain_api_secret", apiSecret);
			params.add("user_id", user.getUserName());
			
			url = DOMAIN_CONNECTION_URL;
			
		} else if (isDomainAPIKeySent && isUserIdSent && isUserPasswordSent) {
			
			params.add("key", apiKey);
			params.add("user_id", user.getUserName());
			params.add("user_password", password);
			
			url = USER_CONNECTION_URL;
			
		} else if (isUserIdSent && isUserPasswordSent) {
			
			params.add("key", "YOUR_API_KEY");
			// Unlike the other branches, this one sends the full URI rather than the user name.
			params.add("full_user_id", user.getUri());
			params.add("user_password", password);
			
			url = LOGIN_URL;
			
		}else{
			
			// No request is made here. The listener gets 511 and a message built from the record's
			// string form, which reads "null" when user is null.
			if (listener != null) {
                listener.onRequestFailed(511,
                        "invalid user id: " + user);
            }
			return;
		}

		// Asynchronous GET. LoginResponseParser turns the reply into either LoginData or an
		// onRequestFailed call.
		HttpRequestExecutor.getAsync(getHostUrl(), url, params, null,
				new LoginResponseParser(new ConnectionDataListener() {

					@Override
					public void onRequestFailed(int responseCode, String err) {
						KandyLog.error(TAG, "onRequestFailed: responseCode: "+ responseCode + " err: " + err);
						if (listener != null)
							listener.onRequestFailed(responseCode, err);
					}

					@Override
					public void onConnectionData(LoginData loginData) {
						KandyLog.debug(TAG, "onRequestSuccess: response: " + loginData);
						// Each section of LoginData is optional. Only non-null sections overwrite
						// stored state, so a reply without domain data keeps the earlier domain
						// token and name.
						DomainInfo domainData = loginData.getDomainData();

						if (domainData != null) {
							KandyManager.getInstance().getConnectionManager().getDomainInfo().setToken(domainData.getToken());
							KandyManager.getInstance().getConnectionManager().getDomainInfo().setName(domainData.getName());
						}
						UserInfo userData = loginData.getUserData();

						if (userData != null) {
							KandyManager.getInstance().getConnectionManager().getUserInfo().setToken(userData.getToken());
							KandyManager.getInstance().getConnectionManager().getUserInfo().setDeviceId(userData.getDeviceId());
							// user is non-null here, because every branch that reaches the request
							// required isUserIdSent. password is stored as passed and can be null
							// on the domain branch.
							KandyManager.getInstance().getConnectionManager().getUserInfo().setUser(user.getUserName());
							KandyManager.getInstance().getConnectionManager().getUserInfo().setPassword(password);
							KandyManager.getInstance().getConnectionManager().getUserInfo().setUserId(user.getUri());
						}

						SpidrConfiguration spidrConfiguration = loginData.getSpidrConfiguration();

						if (spidrConfiguration != null) {
							getConfigurationManager().setConfiguration(spidrConfiguration);
						}

						// Success is reported only after all stored state is updated, so the
						// listener can read the new tokens at once.
						if (listener != null) {
							listener.onLoginSucceeded();
						}
					}

				}));
	}

}

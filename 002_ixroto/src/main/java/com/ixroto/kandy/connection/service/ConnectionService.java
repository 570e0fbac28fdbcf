/*
 * Declares the connection operations the SDK offers. These cover registering listeners for
 * connection notifications, and connect, reconnect and login with a user record and password. They
 * also cover logout, credential-based connection, and registration with its matching unregister,
 * plus queries for the current state and the configuration manager. Results come back through the
 * listener passed to each call, not as return values.
 */
package com.ixroto.kandy.connection.service;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.connection.model.ConfigurationManager;

public interface ConnectionService {

	void registerNotificationListener(KandyConnectServiceNotificationListener listener);

	void unregisterNotificationListener(KandyConnectServiceNotificationListener listener);

	void connect(KandyRecord kandyRecord, String password, KandyLoginResponseListener loginResponseListener);

	void reconnect(KandyRecord kandyRecord, String password, KandyLoginResponseListener responseListener);

	void login(KandyRecord kandyRecord, String password, KandyLoginResponseListener loginResponseListener);

	void logout(KandyLogoutResponseListener logoutListener);

	/**
	 * Logs in to the REST API with the user's credentials and applies the configuration it returns.
	 */
	void connectWithCredentials(KandyRecord kandyRecord, String password, KandyLoginResponseListener loginResponseListener);

	/**
	 * Registers the user with the base layer's server.
	 */
	void register(KandyRecord kandyRecord, String password, KandyLoginResponseListener loginResponseListener);

	void unregister(KandyLogoutResponseListener logoutListener);

	KandyConnectionState getConnectionState();

    /**
     * Returns the ConfigurationManager that holds the settings applied from a parsed
     * SpidrConfiguration.
     */
    ConfigurationManager getConfigurationManager();
}

package com.ixroto.kandy.connection.service;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.connection.model.ConfigurationManager;

/**
 * Entry point for logging in, reconnecting and logging out. Listeners added here receive
 * connect-service notifications until they are removed.
 */
public interface ConnectionService {

	void addConnectServiceListener(KandyConnectServiceNotificationListener listener);

	void removeConnectServiceListener(KandyConnectServiceNotificationListener listener);

	void connect(KandyRecord kandyRecord, String password, KandyLoginResponseListener loginResponseListener);

	void reconnect(KandyRecord kandyRecord, String password, KandyLoginResponseListener responseListener);

	void logout(KandyLogoutResponseListener logoutListener);

	KandyConnectionState getConnectionState();

    ConfigurationManager getConfigurationManager();
}

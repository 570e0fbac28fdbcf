package com.ixroto.kandy.services.delegate;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.internal.services.connection.AbstractConnectService;
import com.ixroto.kandy.connection.model.ConfigurationManager;
import com.ixroto.kandy.providers.ProviderType;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.util.KandyLog;

/**
 * Holds no connection state. Each method looks up a provider through KandyManager at call time and
 * forwards to it, mostly to SPIDER.
 */
public class ConnectServiceDelegate extends AbstractConnectService {
    private static final String TAG = ConnectServiceDelegate.class.getSimpleName();

    private static ConnectServiceDelegate instance = null;

    private ConnectServiceDelegate() {
        super();
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    public static synchronized ConnectServiceDelegate getInstance() {
        // Lazily created singleton; synchronized so concurrent first calls share one instance.
        if (instance == null) {
            instance = new ConnectServiceDelegate();
        }

        return instance;
    }

    /**
     * Adds a listener for ConnectService notifications
     *
     * @param listener the listener for notifications from Kandy
     */
    @Override
    public void registerNotificationListener(KandyConnectServiceNotificationListener listener) {
        // Adding and removing both target the SPIDER connect service, so they stay paired.
        KandyManager.getInstance().getProvider(ProviderType.SPIDER).getAccessProvider()
                .registerNotificationListener(listener);
    }

    /**
     * Removes a listener for ConnectService notifications
     *
     * @param listener listener to remove
     */
    @Override
    public void unregisterNotificationListener(KandyConnectServiceNotificationListener listener) {
        KandyManager.getInstance().getProvider(ProviderType.SPIDER).getAccessProvider()
                .unregisterNotificationListener(listener);
    }

    /**
     * Logs the user in through the SPIDER provider.
     *
     * @param userInfo KandyRecord
     * @param password credential to log in with under user
     * @param listener lister for event of logging to Kandy
     */
    public void login(KandyRecord userInfo, String password, KandyLoginResponseListener listener) {
        // Login registers with SPIDER; connect is the separate path to the KANDY provider.
        KandyManager.getInstance().getProvider(ProviderType.SPIDER).getAccessProvider()
                .register(userInfo, password, listener);
    }

    /**
     * Logs the user out of Kandy.
     */
    public void logout(KandyLogoutResponseListener listener) {
        // Only the SPIDER provider is logged out here.
        KandyManager.getInstance().getProvider(ProviderType.SPIDER).getAccessProvider().unregister(listener);
    }

    /**
     * Returns Connection State of Service
     *
     * @return state of socket
     */
    public KandyConnectionState getConnectionState() {
        return KandyManager.getInstance().getProvider(ProviderType.SPIDER).getAccessProvider()
                .getConnectionState();
    }

    /**
     * Connects to the KANDY provider: its REST login, not the SPIDER registration.
     */
    public void connect(KandyRecord record, String password, KandyLoginResponseListener listener) {
        KandyManager.getInstance().getProvider(ProviderType.KANDY).getAccessProvider()
                .connectWithCredentials(record, password, listener);
    }

    /**
     * Each notification callback is relayed to the SPIDER connect service, cast to
     * KandyConnectServiceNotificationListener. If that service does not implement the interface,
     * each relay throws ClassCastException at runtime.
     */
    @Override
    public void onConnectionStateChanged(KandyConnectionState state) {
        ((KandyConnectServiceNotificationListener) KandyManager.getInstance().getProvider(ProviderType.SPIDER)
                .getAccessProvider()).onConnectionStateChanged(state);
    }

    @Override
    public void onSocketConnected() {
        ((KandyConnectServiceNotificationListener) KandyManager.getInstance().getProvider(ProviderType.SPIDER)
                .getAccessProvider()).onSocketConnected();
    }

    @Override
    public void onSocketConnecting() {
        ((KandyConnectServiceNotificationListener) KandyManager.getInstance().getProvider(ProviderType.SPIDER)
                .getAccessProvider()).onSocketConnecting();
    }

    @Override
    public void onSocketDisconnected() {
        ((KandyConnectServiceNotificationListener) KandyManager.getInstance().getProvider(ProviderType.SPIDER)
                .getAccessProvider()).onSocketDisconnected();
    }

    @Override
    public void onSocketFailedWithError(String reason) {
        ((KandyConnectServiceNotificationListener) KandyManager.getInstance().getProvider(ProviderType.SPIDER)
                .getAccessProvider()).onSocketFailedWithError(reason);
    }

    @Override
    public void onInvalidUser(String reason) {
        ((KandyConnectServiceNotificationListener) KandyManager.getInstance().getProvider(ProviderType.SPIDER)
                .getAccessProvider()).onInvalidUser(reason);
    }

    @Override
    public void onSessionExpired(String reason) {
        ((KandyConnectServiceNotificationListener) KandyManager.getInstance().getProvider(ProviderType.SPIDER)
                .getAccessProvider()).onSessionExpired(reason);
    }

    @Override
    public void onSDKNotSupported(String reason) {
        ((KandyConnectServiceNotificationListener) KandyManager.getInstance().getProvider(ProviderType.SPIDER)
                .getAccessProvider()).onSDKNotSupported(reason);
    }

    /**
     * Returns the account information of the SPIDER provider's connect service
     *
     * @return ConfigurationManager - account information
     */
    public ConfigurationManager getConfigurationManager() {
        // Account information comes from the SPIDER provider's connect service, looked up on each
        // call.
        return KandyManager.getInstance().getProvider(ProviderType.SPIDER).getAccessProvider()
                .getConfigurationManager();
    }
}

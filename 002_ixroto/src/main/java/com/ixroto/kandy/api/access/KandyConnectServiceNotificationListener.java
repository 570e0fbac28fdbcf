package com.ixroto.kandy.api.access;

import org.json.JSONObject;

/**
 * This listener is notified of connect service events.
 */
public interface KandyConnectServiceNotificationListener
{
    /**
     * Receives the new KandyConnectionState. The socket callbacks below cover the underlying
     * socket events.
     */
    void onConnectionStateChanged(KandyConnectionState state);

    /**
     * The callbacks with a body are ones that not every listener takes: the socket callbacks
     * (002's listeners) and the registration, certificate and configuration callbacks (001's).
     */
    default void onSocketConnected() {}
    default void onSocketConnecting() {}
    default void onSocketDisconnected() {}
    default void onSocketFailedWithError(String error) {}

    default void onRegistrationStateChanged(KandyRegistrationState state) {}

    void onInvalidUser(String username);
    void onSessionExpired(String userName);

    /**
     * This will be invoked if SDK is not supported by the server.
     */
    void onSDKNotSupported(String error);

    default void onCertificateError(String error) {}

    /**
     * Receives the configuration the server sent with its connect answer.
     */
    default void onServerConfigurationReceived(JSONObject configuration) {}
}

package com.ixroto.kandy.api.access;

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

    void onSocketConnected();
    void onSocketConnecting();
    void onSocketDisconnected();
    void onSocketFailedWithError(String error);

    void onInvalidUser(String username);
    void onSessionExpired(String userName);

    /**
     * This will be invoked if SDK is not supported by the server.
     */
    void onSDKNotSupported(String error);
}

/*
 * Access contract: add or remove connection notification listeners, log in with a KandyRecord user
 * and password, log out, and read the current connection state.
 */
package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.calls.KandyRecord;

public interface IKandyAccess {

    void registerNotificationListener(KandyConnectServiceNotificationListener listener);
    void unregisterNotificationListener(KandyConnectServiceNotificationListener listener);

    void login(KandyRecord userName, String password, KandyLoginResponseListener userConnectHandler);
    void logout(KandyLogoutResponseListener disconnectServiceHandler);

    KandyConnectionState getConnectionState();
}

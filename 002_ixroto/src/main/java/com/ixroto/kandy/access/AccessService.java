/*
 * Exposes access operations (listener registration, login, logout and connection state) by
 * forwarding each call to the access provider that KandyManager holds at the time of the call.
 * Login runs in two steps. The provider's connect runs first with an inner listener, and only that
 * listener's success callback starts the provider's login with the caller's listener. Connection
 * state is asked of the provider only while RegistrationManager has an instance; otherwise it is
 * reported as disconnected. The class is a lazily created singleton.
 */
package com.ixroto.kandy.access;

import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.registration.RegistrationManager;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.util.KandyLog;

/**
 * {@inheritDoc}
 */
public class AccessService implements IKandyAccess {

    /**
     * Local instance of access service;
     */
    private static AccessService instance = null;
    /** Debug Tag for current class. */
    private static final String TAG = AccessService.class.getSimpleName();

    /**
     * Default constructor.
     */
    private AccessService() {
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * Method which provides an instance of the Access service
     * @return {@link AccessService}
     */
    public synchronized static AccessService getInstance() {
        // Created on first request; because the method is synchronized, concurrent first calls
        // still produce a single instance.
        if (instance == null) {
            instance = new AccessService();
        }
        return instance;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void registerNotificationListener(
            KandyConnectServiceNotificationListener listener) {
        // The provider is looked up on every call rather than cached, so registration targets
        // whichever access provider KandyManager holds at that moment.
        KandyManager.getInstance().getProviders().getAccessProvider().registerNotificationListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterNotificationListener(
            KandyConnectServiceNotificationListener listener) {
        KandyManager.getInstance().getProviders().getAccessProvider().unregisterNotificationListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void login( final KandyRecord user, final String password,
                       final KandyLoginResponseListener listener) {
        // Connect first, then log in once the initial configuration is received
        KandyManager.getInstance().getProviders().getAccessProvider().connect(user, password, new KandyLoginResponseListener() {

            // A connect failure is logged and forwarded unchanged when the caller gave a listener;
            // the provider's login is not attempted in this case.
            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.error(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);

                if(listener != null){
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onLoginSucceeded() {
                KandyLog.debug(TAG, "onConnectSucceeded: init configuratoin recived ");
                // Reuses the user and password captured by the outer method. From here on, the
                // provider's login reports success or failure straight to the caller's listener,
                // which is passed on without a null check.
                KandyManager.getInstance().getProviders().getAccessProvider().login(user, password, listener);
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logout(final KandyLogoutResponseListener listener) {
        KandyManager.getInstance().getProviders().getAccessProvider().logout(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public KandyConnectionState getConnectionState() {

        // When peekInstance returns null the access provider is not consulted at all, and
        // DISCONNECTED is returned.
        if(RegistrationManager.peekInstance() != null){
            return KandyManager.getInstance().getProviders().getAccessProvider().getConnectionState();
        }else{
            return KandyConnectionState.DISCONNECTED;
        }
    }
}

/*
 * Connects and logs a user in by calling the separate connect and route services held in the
 * shared KandySession, and routes their notifications back. Each connect variant gets a
 * ConnectResponse from the connect service, caches it in session data and access settings, and
 * opens the websocket when it is allowed. It then registers a single network listener, refreshes
 * the connection, posts a KANDY_CONNECTED event and only then logs in through the registration
 * service. The one connectivity listener field is shared by the connect paths, goToSleep and
 * logout, which add and remove it in that order.
 */
package com.ixroto.kandy.route;

import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.access.KandyRegistrationState;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.events.model.EventCategory;
import com.ixroto.kandy.events.model.EventType;
import com.ixroto.kandy.events.model.SdkEvent;
import com.ixroto.kandy.http.websocket.ConnectionManager;
import com.ixroto.kandy.internal.EventBus;
import com.ixroto.kandy.internal.KandySession;
import com.ixroto.kandy.internal.config.ClientConfig;
import com.ixroto.kandy.internal.modules.registration.api.RouteService;
import com.ixroto.kandy.internal.modules.registration.requests.ConfigurationCallback;
import com.ixroto.kandy.internal.modules.registration.requests.ConfigurationRequest;
import com.ixroto.kandy.settings.AccessSettings;
import com.ixroto.kandy.internal.modules.registration.settings.CallFeatures;
import com.ixroto.kandy.internal.modules.registration.settings.ConnectResponse;
import com.ixroto.kandy.internal.modules.registration.settings.SessionHolder;
import com.ixroto.kandy.settings.SpidrConfigurationData;
import com.ixroto.kandy.network.Reachability;
import com.ixroto.kandy.services.ServiceType;

import org.json.JSONObject;

/**
 * Lazily created singleton that keeps little state of its own; almost every call is forwarded to
 * the route or connect service that KandySession returns at the moment of the call.
 */
public final class RouteRegistrationCore implements KandyConnectServiceNotificationListener, RouteService {

    /**
     * Set once by the first successful connect while it is null, and cleared by logout or
     * goToSleep. This keeps at most one instance registered with Reachability, so repeated
     * connects do not stack duplicate network callbacks.
     */
    ConnectivityListener connectivityListener;

    private RouteRegistrationCore() {
        KandyLog.d("RouteRegistrationCoreService", "initialize RouteRegistrationCoreService");
    }

    private static RouteRegistrationCore instance = null;

    /**
     * Synchronized so that two threads making the first call cannot build two instances; later
     * calls return the cached object.
     */
    public synchronized static RouteRegistrationCore getInstance() {
        if (instance == null) {
            instance = new RouteRegistrationCore();
        }
        return instance;
    }

    /**
     * Registers the same listener with both the connect and route services, so it hears events
     * from either one; removeNotificationListener below must undo both registrations.
     */
    @Override
    public void addNotificationListener(KandyConnectServiceNotificationListener listener) {
        KandySession.getInstance().getServiceProvider(ServiceType.CONNECT).getService().addNotificationListener(listener);
        KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService().addNotificationListener(listener);
    }

    @Override
    public void removeNotificationListener(KandyConnectServiceNotificationListener listener) {
        KandySession.getInstance().getServiceProvider(ServiceType.CONNECT).getService().removeNotificationListener(listener);
        KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService().removeNotificationListener(listener);
    }

    /**
     * Goes straight to the route service with an existing session record and token; none of the
     * connect-time caching or websocket setup below runs on this path.
     */
    @Override
    public void login(KandyRecord sessionRecord, String sessionToken, KandyLoginResponseListener listener) {
        KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService().login(sessionRecord, sessionToken, listener);
    }

    /**
     * The network listener is detached first, so a connectivity change during logout cannot start
     * a refreshConnection. The websocket is then closed before the route service logs out.
     */
    @Override
    public void logout(KandyLogoutResponseListener listener) {
        if (connectivityListener != null) {
            Reachability.getInstance().removeListener(connectivityListener);
            connectivityListener = null;
        }
        ConnectionManager.getInstance().disconnect(true);
        KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService().logout(listener);
    }

    /**
     * Both state getters read the route service's state, not the connect service's.
     */
    @Override
    public KandyRegistrationState getRegistrationState() {
        return KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService().getRegistrationState();
    }

    @Override
    public KandyConnectionState getConnectionState() {
        return KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService().getConnectionState();
    }


    /**
     * Picks one of two flows. With no cached user access data, the connect service is asked
     * directly. Otherwise the configuration is refreshed first with that data, and any failure
     * falls back to the direct connect using the same callback.
     */
    @Override
    public void connect(final KandyRecord record, final String password,
                     final KandyLoginResponseListener listener) {
        // Callback for a direct connect; its success path is the full connect sequence, repeated
        // almost word for word in the refresh branch and in connectWithToken.
        ConfigurationCallback callback = new ConfigurationCallback() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e("RouteRegistrationCoreService",
                        "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onConnectSucceeded(ConnectResponse response) {
                KandyLog.d("RouteRegistrationCoreService", "onConnectSucceeded: init configuratoin recived ");

                // Must run before the websocket check below, because this call stores the
                // response's session holder in access settings and isWebSocketEnabled reads it
                // from there.
                cacheConnectResponse(response);

                // Written after caching, so the caller's record and password replace any user,
                // password or user id the response carried. For example, if the response user is
                // "a" and the record's user name is "b", session data ends up holding "b".
                KandySession.getInstance().getSessionData().getUser().setUser(record.getUserName());
                KandySession.getInstance().getSessionData().getUser().setPassword(password);
                KandySession.getInstance().getSessionData().getUser().setUserId(record.getUri());

                KandyLog.d("RouteRegistrationCoreService",
                        "cacheConfiguration: " + KandySession.getInstance().getSessionData().getUser().toString());
                // Hands the server configuration to the connect service, through
                // onServerConfigurationReceived below.
                onServerConfigurationReceived(response.getServerConfiguration());

                boolean isPowerSaverEnable = ClientConfig.getInstance().isPowerSaverEnable();

                // The websocket counts as enabled only when the cached session holder exists and
                // reports enabled; a missing holder means no websocket.
                boolean isWebSocketEnabled =
                        (getInstance().getAccessSettings().getSessionHolder() != null) && getInstance()
                                .getAccessSettings().getSessionHolder().isEnabled();

                KandyLog.d("RouteRegistrationCoreService", "handleWebSocket:  " +
                        "isPowerSaverEnable:" + isPowerSaverEnable + " isEnabled:" + isWebSocketEnabled);

                // Power saver mode, which goToSleep can turn on, blocks the websocket even if the
                // server enables it. The isConnected check keeps an open socket from being set up
                // again.
                if (!isPowerSaverEnable && isWebSocketEnabled) {
                    try {
                        if (!ConnectionManager.getInstance().isConnected()) {
                            ConnectionManager.getInstance().initialize();
                            ConnectionManager.getInstance().connect();
                        }

                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.e("RouteRegistrationCoreService",
                                "onLoginSucceeded:  " + e.getLocalizedMessage(), e);
                    }
                }

                if (connectivityListener == null) {
                    connectivityListener = new ConnectivityListener();
                    Reachability.getInstance().addListener(connectivityListener);
                }
                // Runs with no response listener, so its outcome is not reported.
                refreshConnection((KandyResponseListener) null);
                // The connected event is posted before login is started, so event subscribers hear
                // about the connection before any login result.
                SdkEvent connectedEvent =
                        new SdkEvent(EventCategory.REGISTRATION, EventType.KANDY_CONNECTED);
                EventBus.getInstance().post(connectedEvent);
                // The caller's login listener is passed through, so it gets the registration login
                // result; the connect step only reports to it on failure.
                KandySession.getInstance().getServices().getRegistrationService().login(record, password, listener);
            }

            // Left empty; this flow reports completion through the registration login above
            // instead.
            @Override
            public void onLoginSucceeded() {

            }
        };

        // Cached access data from an earlier session decides which branch runs.
        JSONObject userAccessData = KandySession.getInstance().getSessionData().getUserAccessData();
        if (userAccessData == null) {

            KandySession.getInstance().getServiceProvider(ServiceType.CONNECT).getService().connect(record, password,
                    callback);
        } else {
            // Refresh branch: the cached access data is sent in a ConfigurationRequest, and its
            // callbacks below decide what happens next.
            KandyLog.d("RouteRegistrationCoreService", "connect: userAccessData is Null");
            //refresh configuration

            ConfigurationRequest request = new ConfigurationRequest(
                    new ConfigurationCallback() {
                        // A failed refresh is logged and then handled as if no data were cached: a
                        // direct connect with the first callback, which still reports to the
                        // caller and logs in.
                        @Override
                        public void onRequestFailed(int responseCode, String err) {
                            KandyLog.e("RouteRegistrationCoreService",
                                    "onRequestFailed: responseCode: " + responseCode + " err: "
                                            + err);
                            KandySession.getInstance().getServiceProvider(ServiceType.CONNECT).getService().connect(record, password,
                                    callback);
                        }

                        // On a successful refresh, a fresh connect is fired in the background
                        // while the refresh response is used right away for the full connect
                        // sequence.
                        @Override
                        public void onConnectSucceeded(ConnectResponse response) {

                            KandyLog.d("RouteRegistrationCoreService",
                                    "onRequestSuccess: response: " + response);
                            KandyLog.d("RouteRegistrationCoreService",
                                    "refreshConfiguration: requested");
                            // The result of this background connect is only cached; it starts no
                            // websocket, listener, event or login. Failures are logged and not
                            // reported to the caller.
                            KandySession.getInstance().getServiceProvider(ServiceType.CONNECT).getService().connect(record, password,
                                    new ConfigurationCallback() {
                                        @Override
                                        public void onRequestFailed(int responseCode, String err) {
                                            KandyLog.e("RouteRegistrationCoreService",
                                                    "refreshConfiguration: onRequestFailed: responseCode: "
                                                            + responseCode + " err: " + err);
                                        }

                                        @Override
                                        public void onLoginSucceeded() {
                                            KandyLog.d("RouteRegistrationCoreService",
                                                    "refreshConfiguration: onLoginSucceeded: ");
                                        }

                                        @Override
                                        public void onConnectSucceeded(ConnectResponse response) {
                                            KandyLog.d("RouteRegistrationCoreService",
                                                    "refreshConfiguration: onLoginSucceeded: response: "
                                                            + response);
                                            KandyLog.d("RouteRegistrationCoreService",
                                                    "refreshConfiguration: let's cache response");
                                            // Caching runs again with the newer response, and the
                                            // caller's credentials are written again after it so
                                            // they stay in place.
                                            cacheConnectResponse(response);
                                            KandySession.getInstance().getSessionData().getUser().setUser(
                                                    record.getUserName());
                                            KandySession.getInstance().getSessionData().getUser()
                                                    .setPassword(password);
                                            KandySession.getInstance().getSessionData().getUser()
                                                    .setUserId(record.getUri());

                                            KandyLog.d("RouteRegistrationCoreService",
                                                    "cacheConfiguration: " + KandySession.getInstance().getSessionData()
                                                            .getUser().toString());
                                            onServerConfigurationReceived(response.getServerConfiguration());
                                        }
                                    });
                            // From here the refresh response goes through the same sequence as the
                            // direct-connect callback: cache, credentials, server configuration,
                            // websocket, listener, refresh, event, login.
                            cacheConnectResponse(response);
                            KandySession.getInstance().getSessionData().getUser().setUser(
                                    record.getUserName());
                            KandySession.getInstance().getSessionData().getUser()
                                    .setPassword(password);
                            KandySession.getInstance().getSessionData().getUser()
                                    .setUserId(record.getUri());

                            KandyLog.d("RouteRegistrationCoreService",
                                    "cacheConfiguration: " + KandySession.getInstance().getSessionData()
                                            .getUser().toString());
                            onServerConfigurationReceived(response.getServerConfiguration());

                            boolean isPowerSaverEnable = ClientConfig.getInstance().isPowerSaverEnable();

                            boolean isWebSocketEnabled =
                                    (getInstance().getAccessSettings().getSessionHolder() != null) && getInstance()
                                            .getAccessSettings().getSessionHolder().isEnabled();

                            KandyLog.d("RouteRegistrationCoreService", "handleWebSocket:  " +
                                    "isPowerSaverEnable:" + isPowerSaverEnable + " isEnabled:" + isWebSocketEnabled);

                            if (!isPowerSaverEnable && isWebSocketEnabled) {
                                try {
                                    if (!ConnectionManager.getInstance().isConnected()) {
                                        ConnectionManager.getInstance().initialize();
                                        ConnectionManager.getInstance().connect();
                                    }

                                } catch (KandyIllegalArgumentException e) {
                                    KandyLog.e("RouteRegistrationCoreService",
                                            "onLoginSucceeded:  " + e.getLocalizedMessage(), e);
                                }
                            }

                            // Checked again because the direct path or an earlier connect may
                            // already have registered the listener.
                            if (connectivityListener == null) {
                                connectivityListener = new ConnectivityListener();
                                Reachability.getInstance().addListener(connectivityListener);
                            }
                            refreshConnection((KandyResponseListener) null);
                            SdkEvent connectedEvent =
                                    new SdkEvent(EventCategory.REGISTRATION, EventType.KANDY_CONNECTED);
                            EventBus.getInstance().post(connectedEvent);
                            // The background connect above may finish before or after this login;
                            // its caching can overwrite session data at either point.
                            KandySession.getInstance().getServices().getRegistrationService().login(record, password, listener);
                        }

                        @Override
                        public void onLoginSucceeded() {

                        }
                    });
            // Starts the refresh; every further step of this branch happens in the callbacks
            // above.
            request.execute(userAccessData);
        }


    }

    /**
     * Token variant of connect: no record or password is given, so the user identity is read back
     * from the session after the response has been cached.
     */
    @Override
    public void connectWithToken(String sessionToken, final KandyLoginResponseListener listener) {
        KandySession.getInstance().getServiceProvider(ServiceType.CONNECT).getService().connectWithToken(sessionToken, new ConfigurationCallback() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onConnectSucceeded(ConnectResponse response) {
                KandyLog.d("RouteRegistrationCoreService", "onConnectSucceeded: init configuratoin recived ");
                // Unlike connect, no caller credentials are written after caching, so the cached
                // response user fields are what the session keeps.
                cacheConnectResponse(response);
                onServerConfigurationReceived(response.getServerConfiguration());

                boolean isPowerSaverEnable = ClientConfig.getInstance().isPowerSaverEnable();

                boolean isWebSocketEnabled =
                        (getInstance().getAccessSettings().getSessionHolder() != null) && getInstance()
                                .getAccessSettings().getSessionHolder().isEnabled();

                KandyLog.d("RouteRegistrationCoreService", "handleWebSocket:  " +
                        "isPowerSaverEnable:" + isPowerSaverEnable + " isEnabled:" + isWebSocketEnabled);

                if (!isPowerSaverEnable && isWebSocketEnabled) {
                    try {
                        if (!ConnectionManager.getInstance().isConnected()) {
                            ConnectionManager.getInstance().initialize();
                            ConnectionManager.getInstance().connect();
                        }

                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.e("RouteRegistrationCoreService",
                                "onLoginSucceeded:  " + e.getLocalizedMessage(), e);
                    }
                }

                // The websocket and the network listener are both started before the user id is
                // checked below, so they stay active even when that check fails.
                if (connectivityListener == null) {
                    connectivityListener = new ConnectivityListener();
                    Reachability.getInstance().addListener(connectivityListener);
                }

                refreshConnection((KandyResponseListener) null);
                KandyRecord sessionRecord = null;
                try {
                    // The user id comes from Kandy.getSession().getKandyUser(); if building a
                    // KandyRecord from it throws, the caller gets code 2002 and the method returns
                    // without posting the event or logging in.
                    String userId = Kandy.getSession().getKandyUser().getUserId();
                    sessionRecord = new KandyRecord(userId);
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e("RouteRegistrationCoreService",
                            "onLoginSucceeded:  " + e.getLocalizedMessage(), e);
                    if (listener != null) {
                        listener.onRequestFailed(2002, "invalid user or password");
                    }
                    return;
                }
                // The password is read from the same session user and passed to the registration
                // login.
                String password = Kandy.getSession().getKandyUser().getPassword();
                // The event is built with an explicit null third argument, unlike the two-argument
                // form used in connect.
                SdkEvent connectedEvent =
                        new SdkEvent(EventCategory.REGISTRATION,
                                EventType.KANDY_CONNECTED, null);
                EventBus.getInstance().post(connectedEvent);
                KandySession.getInstance().getServices().getRegistrationService().login(sessionRecord, password, listener);
            }

            @Override
            public void onLoginSucceeded() {

            }
        });
    }

    /**
     * Copies a connect response into session data, access settings and service settings. A null
     * response is logged and ignored. The server configuration is stored every time, even when
     * null, while the spidr config, session holder and call features are applied only when
     * present.
     */
    private void cacheConnectResponse(ConnectResponse response) {
        if (response == null) {
            KandyLog.e("RouteRegistrationCoreService",
                    "cacheConnectResponse: response: " + response + " is NULL");
            return;
        }
        //cache domain
        KandyDomain kandyDomain = response.getDomain();
        // The domain access token and name are copied together, and only when the response has a
        // domain.
        if (kandyDomain != null) {
            KandySession.getInstance().getSessionData().getDomain().setAccessToken(
                    kandyDomain.getAccessToken());
            KandySession.getInstance().getSessionData().getDomain().setName(kandyDomain.getName());
        }

        //cache kandyUser
        KandyUser kandyUser = response.getUser();
        // Each user field is copied only when non-null; a null field is logged as a warning, and
        // the earlier cached value stays in place.
        if (kandyUser != null) {
            if (kandyUser.getAccessToken() != null) {
                KandySession.getInstance().getSessionData().getUser().setAccessToken(
                        kandyUser.getAccessToken());
            } else {
                KandyLog.w("RouteRegistrationCoreService",
                        "cacheConnectResponse: " + "setAccessToken: " + kandyUser
                                .getAccessToken());
            }

            if (kandyUser.getKandyDeviceId() != null) {
                KandySession.getInstance().getSessionData().getUser().setKandyDeviceId(
                        kandyUser.getKandyDeviceId());
            } else {
                KandyLog.w("RouteRegistrationCoreService",
                        "cacheConnectResponse: " + "setKandyDeviceId: " + kandyUser
                                .getKandyDeviceId());
            }

            if (kandyUser.getUser() != null) {
                KandySession.getInstance().getSessionData().getUser().setUser(kandyUser.getUser());
            } else {
                KandyLog.w("RouteRegistrationCoreService",
                        "cacheConnectResponse: " + "setUser: " + kandyUser
                                .getUser());
            }

            if (kandyUser.getPassword() != null) {
                KandySession.getInstance().getSessionData().getUser().setPassword(kandyUser.getPassword());
            } else {
                KandyLog.w("RouteRegistrationCoreService",
                        "cacheConnectResponse: " + "setPassword: " + kandyUser
                                .getPassword());
            }

            if (kandyUser.getUserId() != null) {
                KandySession.getInstance().getSessionData().getUser().setUserId(kandyUser.getUserId());
            } else {
                KandyLog.w("RouteRegistrationCoreService",
                        "cacheConnectResponse: " + "setUserId: " + kandyUser
                                .getUserId());
            }
        }
        //save server configuration
        KandySession.getInstance().getSessionData().setServerConfiguration(response.getServerConfiguration());
        //save spidr configuration
        SpidrConfigurationData spidrConfig = response.getSpidrConfiguration();
        // A missing spidr configuration keeps whatever access settings already held.
        if (spidrConfig != null) {
            getAccessSettings().setSpidrConfiguration(spidrConfig);
        }

        // The session holder stored here is what the websocket check in the connect callbacks
        // reads.
        SessionHolder sessionHolder = response.getSessionHolder();
        //save session holder
        if (sessionHolder != null) {
            getAccessSettings().setSessionHolder(sessionHolder);
        }

        // Call features fan out into client settings, push manager settings, the call service's
        // call-termination push flag and the invite service's SMS invite flag.
        CallFeatures s = response.getCallFeatures();
        //set services configurations
        if (s != null) {
            ClientConfig.getInstance().applyClientSettings(s.getClientSettings());
            EventBus.getInstance().getPushManager().applySettings(s.getPushConfiguration().getSettings());
            KandySession.getInstance().getServices()
                    .getCallService()
                    .getCallSettings().setCallTerminationPushEnabled(s.isCallTerminationPushEnabled());
            KandySession.getInstance().getServices().getInviteService().getInviteSettings().setSmsInviteEnabled(s.isSmsInviteEnabled());
        }

    }

    /**
     * Each connection callback here is forwarded to the route service, cast to the listener
     * interface; it depends on that service implementing KandyConnectServiceNotificationListener.
     */
    @Override
    public void onConnectionStateChanged(KandyConnectionState state) {
        ((KandyConnectServiceNotificationListener) KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService())
                .onConnectionStateChanged(state);
    }

    @Override
    public void onRegistrationStateChanged(KandyRegistrationState state) {
        ((KandyConnectServiceNotificationListener) KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService())
                .onRegistrationStateChanged(state);
    }

    @Override
    public void onInvalidUser(String data) {
        ((KandyConnectServiceNotificationListener) KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService())
                .onInvalidUser(data);
    }

    @Override
    public void onSessionExpired(String data) {
        ((KandyConnectServiceNotificationListener) KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService())
                .onSessionExpired(data);
    }

    @Override
    public void onSDKNotSupported(String s) {
        ((KandyConnectServiceNotificationListener) KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService())
                .onSDKNotSupported(s);
    }

    @Override
    public void onCertificateError(String s) {
        ((KandyConnectServiceNotificationListener) KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService())
                .onCertificateError(s);
    }

    /**
     * Access settings are owned by the route service; cacheConnectResponse writes into them and
     * the websocket check reads from them.
     */
    @Override
    public AccessSettings getAccessSettings() {
        return KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService().getAccessSettings();
    }

    /**
     * Refreshing goes through the connect service; a null listener, as used after connecting,
     * means the result is not reported.
     */
    @Override
    public void refreshConnection(KandyResponseListener listener) {
        KandySession.getInstance().getServiceProvider(ServiceType.CONNECT).getService().refreshConnection(listener);
    }

    /**
     * Puts the route service to sleep, then may switch on power saver and stops reacting to
     * network changes until the next successful connect adds the listener again.
     */
    @Override
    public void goToSleep() {
        KandyLog.d("RouteRegistrationCoreService", "goToSleep:  ");
        KandySession.getInstance().getServiceProvider(ServiceType.ROUTE).getService().goToSleep();

        // With wake-up-before-call enabled, power saver is turned on, so the next successful
        // connect skips opening the websocket.
        if (ClientConfig.getInstance().isWakeupDestinationBeforeCallEnabled()) {
            ClientConfig.getInstance().setPowerSaverEnable(true);
        }

        // Removing and clearing the listener lets a later connect register a new one through its
        // null check.
        if (connectivityListener != null) {
            Reachability.getInstance().removeListener(connectivityListener);
            connectivityListener = null;
        }
    }

    /**
     * Server configuration goes to the connect service, while the other notifications above go to
     * the route service.
     */
    @Override
    public void onServerConfigurationReceived(JSONObject settings) {
        KandyLog.d("RouteRegistrationCoreService", "onServerConfigurationReceived:  ");
        ((KandyConnectServiceNotificationListener) KandySession.getInstance().getServiceProvider(ServiceType.CONNECT).getService())
                .onServerConfigurationReceived(settings);
    }

    /**
     * Network callback registered with Reachability while connected; each change with network info
     * triggers a connection refresh through the connect service.
     */
    final class ConnectivityListener
            implements com.ixroto.kandy.platform.network.ConnectivityListener {

        @Override
        public void onConnectivityChange(NetworkInfo info) {
            KandyLog.d("RouteRegistrationCoreService", "onConnectivityChange: networkInfo: " + info);
            // A null NetworkInfo is only logged; no refresh is made.
            if (info != null) {
                // The refresh result is only logged, in both the failure and success callbacks;
                // nothing is retried or passed on.
                refreshConnection(new KandyResponseListener() {

                    @Override
                    public void onRequestFailed(int responseCode, String error) {
                        KandyLog.e("RouteRegistrationCoreService",
                                "onRequestFailed: responseCode: " + responseCode + " err: "
                                        + error);
                    }

                    @Override
                    public void onRequestSucceded() {
                        KandyLog.d("RouteRegistrationCoreService", "onRequestSucceded: ");
                    }
                });
            }
        }
    }
}

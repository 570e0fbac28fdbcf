package com.ixroto.kandy.api;

import android.content.Context;

import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.common.IKandySession;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.internal.model.DefaultEventDispatcher;
import com.ixroto.kandy.internal.model.DomainInfo;
import com.ixroto.kandy.util.KandyLog;

/**
 * Static entry point to the SDK. Every accessor delegates to the KandyManager singleton.
 * getApplicationContext returns null until initialize has run.
 */
public class Kandy {
    private static final String TAG = Kandy.class.getSimpleName();
    private static Kandy sInstance = null;
    private static Context sContext;

    private Kandy() {
        // no public constructor for this object
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * Lazily creates the single instance. It is synchronized so that two first callers cannot each
     * construct one.
     */
    public synchronized static Kandy getInstance() {
        if (sInstance == null) {
            sInstance = new Kandy();
        }
        return sInstance;
    }

    /**
     * For initialize Kandy SDK
     */
    public static void initialize(Context context, String apiKey, String apiSecret) {
        // Stored first so getApplicationContext can return it. Each later initialize call
        // overwrites it.
        sContext = context;
        // Log SDK version and environment
        KandyLog.debug(TAG, "Kandy: ####################################");
        // This version text must stay in step with the literal returned by getVersion.
        KandyLog.debug(TAG, "Kandy: #### SDK version: 1.4.107(154) ####");
        KandyLog.debug(TAG, "Kandy: #### SDK environment: " + KandyConfig.environment.toString() + " ##");
        KandyLog.debug(TAG, "Kandy: ####################################");

        KandyLog.debug(TAG, "initialize: ApiKey: " + apiKey);
        // Key and secret reach the connection manager inside a new DomainInfo, built fresh on
        // every initialize call.
        DomainInfo domainInfo = new DomainInfo();
        domainInfo.setApiKey(apiKey);
        domainInfo.setApiSecret(apiSecret);

        KandyManager.getInstance().getConnectionManager().setDomainInfo(domainInfo);

        // Runs only after the domain info is set. It wires the shared event dispatcher into the
        // location and presence providers.
        init();
    }

    private static void init() {
        // Both providers get the same dispatcher instance, so their events go through one handler.
        DefaultEventDispatcher eventDispatcher = KandyManager.getInstance().getEventHandler();
        KandyManager.getInstance().getProviders().getLocationProvider().setEventDispatcher(eventDispatcher);
        KandyManager.getInstance().getProviders().getPresenceProvider().setEventDispatcher(eventDispatcher);
    }

    /**
     * For retrieving the application context.
     *
     * @return application context passed to initialize
     */
    public static Context getApplicationContext() {
        return sContext;
    }

    /**
     * For retrieving Kandy Session services.
     *
     * @return Session services interface
     */
    public static IKandySession getSession() {
        return KandyManager.getInstance().getConnectionManager();
    }

    /**
     * For retrieving Kandy Provisioning services.
     *
     * @return Provisioning services interface
     */
    public static IKandyProvisioning getProvisioning() {
        return KandyManager.getInstance().getProvisioning();
    }

    /**
     * For retrieving Kandy Access services.
     *
     * @return Access services interface
     */
    public static IKandyAccess getAccess() {
        return KandyManager.getInstance().getAccess();
    }

    /**
     * For retrieving Kandy Communication services.
     *
     * @return Communication services interface
     */
    public static IKandyServices getServices() {
        return KandyManager.getInstance().getServices();
    }

    /**
     * For retrieving Kandy GlobalSettings
     *
     * @return global settings interface
     */
    public static IKandyGlobalSettings getGlobalSettings() {
        return KandyManager.getInstance().getGlobalSettings();
    }

    /**
     * For retrieving Kandy version.
     *
     * @return version
     */
    public static String getVersion() {
        // Must match the version logged in initialize.
        return "1.4.107";
    }
}

package com.ixroto.kandy.internal;

import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.internal.model.DefaultEventDispatcher;
import com.ixroto.kandy.internal.model.SessionData;
import com.ixroto.kandy.internal.services.ServiceProvider;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.providers.ProviderType;
import com.ixroto.kandy.registry.ServiceLocator;
import com.ixroto.kandy.services2.ServiceRegistry;
import com.ixroto.kandy.providers.spider.SpiderServiceProvider;
import com.ixroto.kandy.access.AccessService;
import com.ixroto.kandy.provisioning.ProvisioningService;
import com.ixroto.kandy.util.KandyLog;

/**
 * class initializes all internal modules and services
 */
public class KandyManager {
    private static final String TAG = KandyManager.class.getSimpleName();

    /**
     * Created lazily by getInstance(); the synchronized getter makes sure only one instance is
     * ever built.
     */
    private static KandyManager instance = null;

    private ProviderRegistryImpl providers;
    private KandyServicesImpl services;
    private SessionData connectionManager;
    private DefaultEventDispatcher eventHandler;

    /**
     * Builds the registry and service facades once. The event handler is the shared dispatcher
     * singleton, not a private copy.
     */
    private KandyManager() {
        KandyLog.debug(TAG, "initialize " + TAG);

        providers = new ProviderRegistryImpl();
        services = new KandyServicesImpl();

        connectionManager = new SessionData();
        eventHandler = DefaultEventDispatcher.getInstance();
    }

    /**
     * Gets the singleton instance KandyManager for Android
     *
     * @return KandyManager instance
     */
    public static synchronized KandyManager getInstance() {
        if (instance == null) {
            instance = new KandyManager();
        }
        return instance;
    }

    /**
     * Get access to the Provider Service
     */
    public ProviderRegistryImpl getProviders() {
        return providers;
    }

    /**
     * get Service access point
     *
     * @return Service access point
     */
    public KandyServicesImpl getServices() {
        return services;
    }

    /**
     * get access Provisioning
     *
     * @return Provisioning service
     */
    public IKandyProvisioning getProvisioning() {
        return ProvisioningService.getInstance();
    }

    /**
     * get access Access service
     *
     * @return Access service
     */
    public IKandyAccess getAccess() {
        return AccessService.getInstance();
    }

    /**
     * get information associated with the user
     *
     * @return SessionData
     */
    public SessionData getConnectionManager() {
        return connectionManager;
    }

    /**
     * Return the instance of the DefaultEventDispatcher
     *
     * @return DefaultEventDispatcher instance
     */
    public DefaultEventDispatcher getEventHandler() {
        return eventHandler;
    }

    /**
     * Returns the instance of the IKandyGlobalSettings.
     *
     * @return {@link IKandyGlobalSettings} instance.
     */
    public IKandyGlobalSettings getGlobalSettings() {
        return KandySettings.getInstance();
    }

    /**
     * Return the implementation of the Service Provider by the given provider type
     *
     * @param type {@link ProviderType}
     * @return ServiceProvider
     */
    public ServiceProvider getProvider(ProviderType type) {
        // A null type throws NullPointerException at the switch. FRING throws
        // UnsupportedOperationException. Any type not listed falls through and returns null.
        switch (type) {
            case ROUTE:
                return ServiceRegistry.getInstance();
            case SPIDER:
                return SpiderServiceProvider.getInstance();
            case KANDY:
                return ServiceLocator.getInstance();
            case FRING:
                throw new UnsupportedOperationException();
        }

        return null;
    }
}

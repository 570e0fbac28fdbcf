package com.ixroto.kandy.config;

import com.ixroto.kandy.providers.ProviderType;

/**
 * The Kandy Configuration Class.
 * <p>
 * This provides the user the API to operate on the Kandy Core Library
 * configurations.
 */
public class KandyConfig {

    /**
     * Defines different Kandy deployment environments.
     *
     * <ul>
     * <li>PRODUCTION: Production Environment.</li>
     * <li>DEVELOPMENT: Development Environment.</li>
     * </ul>
     *
     */
    public static enum Environment {PRODUCTION, DEVELOPMENT}

    ;

    /**
     * Indicates the current Kandy deployment environment.
     */
    public static final Environment environment = Environment.PRODUCTION;

    /**
     * Defines the APIs version
     */
    public static final String version = defaultVersion();

    /**
     * calls Service Provider.
     */

    public static final ProviderType callProvider = ProviderType.ROUTE;

    /**
     * group Service Provider.
     */

    public static final ProviderType groupProvider = ProviderType.KANDY;
    /**
     * chat Service Provider.
     */

    public static final ProviderType chatProvider = ProviderType.ROUTE;
    /**
     * contact Service Provider.
     */

    public static final ProviderType contactProvider = ProviderType.KANDY;
    /**
     * presence Service Provider.
     */

    public static final ProviderType presenceProvider = ProviderType.KANDY;
    /**
     * location Service Provider.
     */

    public static final ProviderType locationProvider = ProviderType.KANDY;
    /**
     * push Service Provider.
     */

    public static final ProviderType pushProvider = ProviderType.KANDY;

    /**
     * media Service Provider.
     */

    public static final ProviderType mediaProvider = ProviderType.KANDY;

    /**
     * Revision number of the library.
     */
    public static int revision = 1;

    /**
     * indicate Address book Service Provider.
     */
    public static final ProviderType addressBookProvider = ProviderType.KANDY;

    /**
     * Return the version name.
     *
     * @return version name
     */
    private static String defaultVersion() {
        String version;
        switch (environment) {
            case DEVELOPMENT:
                version = "v1.2";
                break;
            case PRODUCTION:
                version = "v1.2";
                break;
            default:
                version = "v1.2";
        }
        return version;
    }
}

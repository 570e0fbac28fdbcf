package com.ixroto.kandy.api.services.common;

/**
 * The domain the SDK was initialized for: its API key and secret, and its name once known.
 */
public interface IKandyDomain {

    /**
     * @return the domain API key
     */
    String getApiKey();

    /**
     * @return the domain API secret
     */
    String getApiSecret();

    /**
     * @return the domain name
     */
    String getName();
}

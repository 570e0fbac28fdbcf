package com.ixroto.kandy.api.provisioning;

/**
 * The credentials of a user provisioned by validating an activation code.
 */
public interface IKandyValidationResponse {

    /**
     * @return the full user id, user@domain
     */
    String getUserId();

    /**
     * @return the user name without the domain
     */
    String getUser();

    /**
     * @return the user's password
     */
    String getPassword();

    /**
     * @return the user's domain
     */
    String getDomainName();

    /**
     * @return the user access token
     */
    String getAccessToken();

    /**
     * @return the id the server gave this device
     */
    String getDeviceId();

    /**
     * @return the user API key
     */
    String getUserApiKey();

    /**
     * @return the user API secret
     */
    String getUserApiSecret();
}

/*
 * Mutable bean filled field by field through its setters and then read by the application through
 * the IKandyValidationResponse getters. Nothing here validates or derives a value, so a field that
 * was never set reads as null.
 */
package com.ixroto.kandy.core.services.provisioning.results;

import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;

/**
 * The credentials read from a validation response, handed to the application.
 */
public class ValidationResult implements IKandyValidationResponse {

    /**
     * All fields start null. The setters need no particular order and may be called any number of
     * times; the last call wins.
     */
    private String userId;
    private String user;
    private String password;
    private String domainName;
    private String accessToken;
    private String deviceId;
    private String userApiKey;
    private String userApiSecret;

    /**
     * Each getter returns the stored value as is, with no default substituted.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Each setter accepts null, which clears the field.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getUserApiKey() {
        return userApiKey;
    }

    public void setUserApiKey(String userApiKey) {
        this.userApiKey = userApiKey;
    }

    @Override
    public String getUserApiSecret() {
        return userApiSecret;
    }

    public void setUserApiSecret(String userApiSecret) {
        this.userApiSecret = userApiSecret;
    }
}

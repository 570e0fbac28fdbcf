/*
 * Plain holder of the session user's strings. Every field starts null, since the constructor sets
 * none. The KandyUser overrides read and write the same two fields as the plain accessors, so a
 * value set through setAccessToken is what getToken returns, and the same holds for the device id.
 */
package com.ixroto.kandy.internal.model;

import com.ixroto.kandy.api.services.common.KandyUser;

/**
 * Identity, credentials and device data of the session's user. 001's classes know it as a
 * KandyUser, with the token as its access token and the device id as its Kandy device id.
 */
public class UserInfo extends KandyUser {

    /**
     * Backs both getToken and getAccessToken, so the two names can never disagree.
     */
    private String token;
    private String deviceId;
    private String nickname;
    private String userId;
    private String user;
    private String password;
    private String deviceType;

    /**
     * Sets nothing; callers fill the fields through the setters.
     */
    public UserInfo() {

    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Delegates rather than keeping a field of its own, so a token set under either name is seen
     * under both.
     */
    @Override
    public String getAccessToken() {
        return getToken();
    }

    @Override
    public void setAccessToken(String accessToken) {
        setToken(accessToken);
    }

    @Override
    public String getKandyDeviceId() {
        return getDeviceId();
    }

    @Override
    public void setKandyDeviceId(String kandyDeviceId) {
        setDeviceId(kandyDeviceId);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;

    }


}

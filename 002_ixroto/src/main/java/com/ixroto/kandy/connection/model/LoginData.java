/*
 * Bundles what LoginResponseParser extracts from one login response for
 * ConnectionDataListener.onConnectionData. The domain and user parts are non-null whenever the
 * parser builds this, though their own fields may be null. The configuration is null when the
 * response lacks a usable spidr_configuration object.
 */
package com.ixroto.kandy.connection.model;

import com.ixroto.kandy.internal.model.DomainInfo;
import com.ixroto.kandy.internal.model.UserInfo;

public class LoginData {
    private DomainInfo domainData;
    private UserInfo userData;
    private SpidrConfiguration spidrConfiguration;

    public DomainInfo getDomainData() {
        return domainData;
    }

    public void setDomainData(DomainInfo domainData) {
        this.domainData = domainData;
    }

    public UserInfo getUserData() {
        return userData;
    }

    public void setUserData(UserInfo userData) {
        this.userData = userData;
    }

    public SpidrConfiguration getSpidrConfiguration() {
        return spidrConfiguration;
    }

    public void setSpidrConfiguration(SpidrConfiguration spidrConfiguration) {
        this.spidrConfiguration = spidrConfiguration;
    }

}

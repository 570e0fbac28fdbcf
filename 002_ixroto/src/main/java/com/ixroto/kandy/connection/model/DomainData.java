/*
 * Holds the domain name, domain access token and optional SpidrConfiguration that
 * DomainResponseParser builds. Either string is null when its key is missing. The configuration is
 * null when the response has no spidr_configuration object.
 */
package com.ixroto.kandy.connection.model;

public class DomainData {

    private String domainName;
    private String accessToken;

    private SpidrConfiguration spidrConfiguration;

    public String getDomainName() {
        return domainName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public SpidrConfiguration getSpidrConfiguration() {
        return spidrConfiguration;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setSpidrConfiguration(SpidrConfiguration spidrConfiguration) {
        this.spidrConfiguration = spidrConfiguration;
    }
}

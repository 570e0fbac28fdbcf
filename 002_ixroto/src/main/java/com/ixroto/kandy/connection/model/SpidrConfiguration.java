/*
 * Mutable holder for server settings. DomainResponseParser.parseSpidrConfiguration fills it field
 * by field from the spidr_configuration JSON object, and ConfigurationManager.setConfiguration
 * later copies it into the SDK configuration. Every field keeps its declared default when its JSON
 * key is missing or has the wrong type: -1 for integers, false for flags, null for strings and the
 * list, and AC_OPUS for the codec. Readers must tell these defaults apart from real values;
 * ConfigurationManager does so only for the subscription expiry and the REST protocol.
 */
package com.ixroto.kandy.connection.model;

import com.ixroto.mobile.api.utilities.Configuration;

import java.util.List;

public class SpidrConfiguration {

    private String restServerAddress;
    /**
     * -1 marks a port the server did not supply; setConfiguration passes it on unchanged.
     */
    private int restServerPort = -1;

    private String webSocketServerAddress;
    private int webSocketServerPort = -1;
    private boolean webSocketSecure = false;

    private String iceServerAddress;
    /**
     * Null until set. The setter stores the given reference, so later changes to that list are
     * visible here.
     */
    private List<String> iceServers;
    private int iceServerPort = -1;

    /**
     * Only a positive value replaces the 3600-second default in ConfigurationManager; -1 or 0
     * keeps it.
     */
    private int subscriptionExpireTimeSeconds = -1;

    /**
     * Raw text from the JSON. ConfigurationManager compares it with "https" ignoring case, and
     * treats null as not https.
     */
    private String restProtocol;

    private String serverCertificate;

    private boolean useDtls = false;

    private boolean auditEnable = false;

    /**
     * Parsed whether or not auditEnable is set, but applied only when auditEnable is true.
     */
    private int auditPacketFrequency = -1;

    /**
     * The parser picks the same codec for unknown enum numbers, so a missing key and an
     * unrecognised value end the same way.
     */
    private Configuration.AudioCodecType preferredAudioCodec = Configuration.AudioCodecType.AC_OPUS;


    public SpidrConfiguration() {
    }

    public void setRestServerAddress(String restServerAddress) {
        this.restServerAddress = restServerAddress;
    }

    public void setRestServerPort(int restServerPort) {
        this.restServerPort = restServerPort;
    }

    public void setWebSocketServerAddress(String webSocketServerAddress) {
        this.webSocketServerAddress = webSocketServerAddress;
    }

    public void setWebSocketServerPort(int webSocketServerPort) {
        this.webSocketServerPort = webSocketServerPort;
    }

    public boolean isWebSocketSecure() {
        return webSocketSecure;
    }

    public void setWebSocketSecure(boolean webSocketSecure) {
        this.webSocketSecure = webSocketSecure;
    }

    public void setIceServerAddress(String iceServerAddress) {
        this.iceServerAddress = iceServerAddress;
    }

    public List<String> getIceServers() {
        return iceServers;
    }

    public void setIceServers(List<String> iceServers) {
        this.iceServers = iceServers;
    }

    public void setIceServerPort(int iceServerPort) {
        this.iceServerPort = iceServerPort;
    }

    public void setSubscriptionExpireTimeSeconds(int subscriptionExpireTimeSeconds) {
        this.subscriptionExpireTimeSeconds = subscriptionExpireTimeSeconds;
    }

    public void setRestProtocol(String restProtocol) {
        this.restProtocol = restProtocol;
    }

    public void setServerCertificate(String serverCertificate) {
        this.serverCertificate = serverCertificate;
    }

    public void setUseDtls(boolean useDtls) {
        this.useDtls = useDtls;
    }

    public void setAuditEnable(boolean auditEnable) {
        this.auditEnable = auditEnable;
    }

    public void setAuditPacketFrequency(int auditPacketFrequency) {
        this.auditPacketFrequency = auditPacketFrequency;
    }

    public String getRestServerAddress() {
        return restServerAddress;
    }

    public int getRestServerPort() {
        return restServerPort;
    }

    public String getWebSocketServerAddress() {
        return webSocketServerAddress;
    }

    public int getWebSocketServerPort() {
        return webSocketServerPort;
    }

    public String getIceServerAddress() {
        return iceServerAddress;
    }

    public int getIceServerPort() {
        return iceServerPort;
    }

    public int getSubscriptionExpireTimeSeconds() {
        return subscriptionExpireTimeSeconds;
    }

    public String getRestProtocol() {
        return restProtocol;
    }

    public boolean isUseDtls() {
        return useDtls;
    }

    public boolean isAuditEnable() {
        return auditEnable;
    }

    public int getAuditPacketFrequency() {
        return auditPacketFrequency;
    }


    public Configuration.AudioCodecType getPreferredAudioCodec() {
        return preferredAudioCodec;
    }

    public void setPreferredAudioCodec(Configuration.AudioCodecType preferredAudioCodec) {
        this.preferredAudioCodec = preferredAudioCodec;
    }


}

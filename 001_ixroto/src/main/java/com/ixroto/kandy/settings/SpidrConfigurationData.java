/*
 * Holds one server profile as plain fields, filled through setters and read back through getters;
 * AccessSettings.applyConfiguration copies it into the SDK configuration. Several numeric fields
 * start at -1 and the timeouts at 0, and applyConfiguration treats values that are not positive as
 * "keep the existing setting" for the expire time and timeouts. Two setters normalize their input:
 * the REST API version turns empty into null, and the ICE option string is stored as an IceMode
 * and converted to ICEOptions on read. Lists and the audio codec JSONObject are kept by reference.
 */
package com.ixroto.kandy.settings;

import android.text.TextUtils;

import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.ICEOptions;

import java.util.List;

import org.json.JSONObject;

/**
 * SpidrConfigurationData contains all the data needed to access the servers <BR>
 * This class is used to create both primary and secondary Servers location data
 *
 */
public final class SpidrConfigurationData {

	private String restServerAddress;
	/**
	 * -1 marks the port as unset and is passed to Configuration as is, since applyConfiguration
	 * does not guard the ports.
	 */
	private int restServerPort = -1;
	private String restAPIVersion;

	private String webSocketServerAddress;
	private int webSocketServerPort = -1;
	private boolean webSocketSecure = false;

	private String iceServerAddress;

	private List<String> iceServers;

	/**
	 * Defaults to vanilla ICE until setIceOption supplies a value.
	 */
	private IceMode iceOption = IceMode.ICE_VANILLA;

	private int sessionTimeout = -1;

	/**
	 * -1 means no server value; applyConfiguration then keeps the subscription's current expire
	 * time.
	 */
	private int subscriptionExpireTime = -1;

	private String restProtocol;

	private String serverCertificate;
	/**
	 * Left at 0 unless set, which applyConfiguration treats as not configured.
	 */
	private int webSocketIdleTimeout;

	private boolean dtlsEnabled = false;
	private boolean auditEnabled = false;
	/**
	 * Only read when auditEnabled is true.
	 */
	private int auditFrequency = -1;
	private CodecSet preferredCodecSet;
	private boolean requestHttpProtocol = false;

	private int disconnectTimeoutSeconds;
	
	private int dtmfToneDuration;

	private List<String> supportedCallFeatures;

	private int iceCollectionTimeout;

	/**
	 * Raw JSON whose keys "codecSet", "opusFec", "opusDtx", "ptime", "opusMaxAverageBitRate" and
	 * "opusMaxPlaybackRate" are interpreted by AccessSettings.applyConfiguration.
	 */
	private JSONObject audioCodecOptions;

	public SpidrConfigurationData() {
		super();
	}

	public void setRestServerAddress(String restServerAddress) {
		this.restServerAddress = restServerAddress;
	}

	public void setRestServerPort(int restServerPort) {
		this.restServerPort = restServerPort;
	}

	/**
	 * TextUtils.isEmpty covers both null and "", so both are stored as null and getRestAPIVersion
	 * never returns an empty string.
	 */
	public void setRestAPIVersion(String kandyVersion) {
	    // An empty API version is stored as null
	    if (TextUtils.isEmpty(kandyVersion)) {
            this.restAPIVersion = null;
        } else {
            this.restAPIVersion = kandyVersion;
        }
	   
	}

	public void setWebSocketServerAddress(String webSocketServerAddress) {
		this.webSocketServerAddress = webSocketServerAddress;
	}

	public void setWebSocketServerPort(int webSocketServerPort) {
		this.webSocketServerPort = webSocketServerPort;
	}

	public void setWebSocketIdleTimeout(int timeout) {
		this.webSocketIdleTimeout = timeout;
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

	/**
	 * The list is stored as given, so later changes the caller makes to it show through
	 * getIceServers.
	 */
	public void setIceServers(List<String> iceServers) {
		this.iceServers = iceServers;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public void setSubscriptionExpireTime(int subscriptionExpireTime) {
		this.subscriptionExpireTime = subscriptionExpireTime;
	}

	public void setRestProtocol(String protocol) {
		this.restProtocol = protocol;
	}

	public void setServerCertificate(String serverCertificate) {
		this.serverCertificate = serverCertificate;
	}

	public void setDtlsEnabled(boolean dtlsEnabled) {
		this.dtlsEnabled = dtlsEnabled;
	}

	public void setAuditEnabled(boolean auditEnabled) {
		this.auditEnabled = auditEnabled;
	}

	public void setAuditFrequency(int auditFrequency) {
		this.auditFrequency = auditFrequency;
	}

	public String getRestServerAddress() {
		return restServerAddress;
	}

	public int getRestServerPort() {
		return restServerPort;
	}

	public String getRestAPIVersion() {
		return restAPIVersion;
	}

	public String getWebSocketServerAddress() {
		return webSocketServerAddress;
	}

	public int getWebSocketServerPort() {
		return webSocketServerPort;
	}

	public int getWebSocketIdleTimeout() {
		return this.webSocketIdleTimeout;
	}

	public int getSubscriptionExpireTime() {
		return subscriptionExpireTime;
	}
	
	public String getRestProtocol() {
		return restProtocol;
	}

	public boolean isDtlsEnabled() {
		return dtlsEnabled;
	}

	public boolean isAuditEnabled() {
		return auditEnabled;
	}

	public int getAuditFrequency() {
		return auditFrequency;
	}

	public CodecSet getPreferredCodecSet() {
		return preferredCodecSet;
	}

	public void setPreferredCodecSet(CodecSet preferredCodecSet) {
		this.preferredCodecSet = preferredCodecSet;
	}

	public void setRequestHttpProtocol(boolean requestHttpProtocol) {
		this.requestHttpProtocol = requestHttpProtocol;
	}

	public void setDisconnectTimeoutSeconds(int timeOut) {
		this.disconnectTimeoutSeconds = timeOut;
	}

	public int getDtmfToneDuration() {
		return dtmfToneDuration;
	}

	public void setDtmfToneDuration(int dtmfToneDuration) {
		this.dtmfToneDuration = dtmfToneDuration;
	}

	public List<String> getSupportedCallFeatures() {
		return supportedCallFeatures;
	}

	public void setSupportedCallFeatures(List<String> supportedCallFeatures) {
		this.supportedCallFeatures = supportedCallFeatures;
	}

	public int getIceCollectionTimeout() {
		return iceCollectionTimeout;
	}

	public void setIceCollectionTimeout(int iceCollectionTimeout) {
		this.iceCollectionTimeout = iceCollectionTimeout;
	}

	/**
	 * The stored IceMode is converted on every call, so callers get ICEOptions even though the
	 * setter takes a string.
	 */
	public ICEOptions getIceOption() {
		return iceOption.toIceOptions();
	}

	public void setIceOption(String iceOption) {
		// IceMode.fromValue decides how the string maps; this class adds no check of its own.
		this.iceOption = IceMode.fromValue(iceOption);
	}

	public JSONObject getAudioCodecOptions() {
		return audioCodecOptions;
	}

	public void setAudioCodecOptions(JSONObject audioCodecOptions) {
		this.audioCodecOptions = audioCodecOptions;
	}

	@Override
	public String toString() {

		// Covers only the connection fields. The ICE server list, DTLS, audit, codec, call feature
		// and audio codec settings do not appear, so the log line in applyConfiguration shows just
		// these fields.
		return "SpidrConfigurationData [restServerAddress: " + restServerAddress + " restServerPort: "
				+ restServerPort + " restAPIVersion: " + restAPIVersion + " webSocketServerAddress: "
				+ webSocketServerAddress + " webSocketServerPort: " + webSocketServerPort + " webSocketSecure: "
				+ webSocketSecure + " iceServerAddress: " + iceServerAddress + " SubscriptionExpireTime: "
				+ subscriptionExpireTime + " restProtocol: " + restProtocol + " serverCertificate: "
				+ serverCertificate + " disconnectTimeoutSeconds: " + disconnectTimeoutSeconds
				+ " webSocketIdleTimeout: " + webSocketIdleTimeout + "]";
	}
}

/*
 * Gives the app one shared object for reading and changing SDK settings, with no storage of its
 * own: every getter and setter reads or writes a static field of Config, so values set here are
 * the same ones other code reads from Config directly. getInstance creates the object on first
 * use. A few setters normalize input: they clamp negative ports to 0, turn a non-positive idle
 * timeout into 30 and replace a null ICEServers with an empty one. getSupportedCallFeatures merges
 * two feature lists into one array.
 */
package com.ixroto.mobile.api.utilities;

import android.hardware.Camera;

import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.DefaultLogUtility;
import com.ixroto.mobile.impl.utilities.SupportedFeatures;

import java.io.File;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

public class Configuration {
	/**
	 * Created by the first getInstance call and never reset by the shown code.
	 */
	private static Configuration instance;

	/**
	 * Private, so getInstance is the only way to get an instance; the DefaultLogUtility is built
	 * and dropped, so only its constructor's effects matter.
	 */
	private Configuration() {
		new DefaultLogUtility();
	}

	public static Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		return instance;
	}

	public void setUsername(String name) {
		Config.userName = name;
	}

	public String getUsername() {
		return Config.userName;
	}

	public void setPassword(String password) {
		Config.password = password;
	}

	public String getPassword() {
		return Config.password;
	}

	public void setRestServerIp(String serverIp) {
		Config.restServerIp = serverIp;
	}

	public String getRestServerIp() {
		return Config.restServerIp;
	}

	public void setRestServerPort(int serverPort) {
		// Negative ports are stored as 0, e.g. -1 becomes 0, while positive values such as 8080
		// are kept as given.
		Config.restServerPort = serverPort < 0 ? 0 : serverPort;
	}

	public int getRestServerPort() {
		return Config.restServerPort;
	}

	public void setWebSocketServerIp(String serverIp) {
		Config.webSocketServerIp = serverIp;
	}

	/**
	 * Only null triggers the fallback, so an empty string set through setWebSocketServerIp is
	 * returned as is.
	 */
	public String getWebSocketServerIp() {
		// Falls back to the REST server address when no web socket address is set.
		if (Config.webSocketServerIp == null) {
			return Config.restServerIp;
		} else {
			return Config.webSocketServerIp;
		}
	}

	public void setWebSocketServerPort(int serverPort) {
		// Same clamping as the REST port: any negative value is stored as 0.
		Config.webSocketServerPort = serverPort < 0 ? 0 : serverPort;
	}

	public int getWebSocketServerPort() {
		return Config.webSocketServerPort;
	}

	public void setSecuredWSProtocol(boolean protocol) {
		Config.securedWSProtocol = protocol;
	}

	public void setCertificateDetails(String storeType, String password,
			File certificateFile, String keyPassword) {
		// A new CertificateValues replaces the old one on each call, so no field from an earlier
		// call survives; all four are set from the arguments, null included.
		Config.certificateValues = new Constants.CertificateValues();
		Config.certificateValues.STORE_TYPE = storeType;
		Config.certificateValues.STORE_PASSWORD = password;
		Config.certificateValues.KEY_STORE_FILE = certificateFile;
		Config.certificateValues.KEY_PASSWORD = keyPassword;
	}

	public boolean getSecuredWSProtocol() {
		return Config.securedWSProtocol;
	}

	public void setLogger(LoggingInterface logger) {
		Config.log = logger;
	}

	public LoggingInterface getLogger() {
		return Config.log;
	}

	public void setRequestHttpProtocol(boolean requestProtocolHttp) {
		Config.requestHttpProtocol = requestProtocolHttp;
	}

	/**
	 * The default after null is an ICEServers with an empty map, so no ICE servers are configured
	 * until some are added.
	 */
	public void setICEServers(ICEServers iceServers) {
		if (iceServers == null) { // Restore to default.
			Config.ICEServers = new ICEServers();
		} else {
			// Kept by reference, so addICEServer calls on the caller's object after this still
			// change what getICEServers returns.
			Config.ICEServers = iceServers;
		}
	}

	public ICEServers getICEServers() {
		return Config.ICEServers;
	}

	public String getDefaultICEUsername() {
		return Config.defaultICEUsername;
	}

	public String getDefaultICEPassword() {
		return Config.defaultICEPassword;
	}

	public boolean getRequestHttpProtocol() {
		return Config.requestHttpProtocol;
	}

	public void setDTLS(boolean isDTLSActive) {
		Config.DTLS = isDTLSActive;
	}

	public boolean isDTLS() {
		return Config.DTLS;
	}

	public void setVideoResolution(Camera.Size videoResolution) {
		Config.videoResolution = videoResolution;
	}

	public Camera.Size getVideoResolution() {
		return Config.videoResolution;
	}

	/**
	 * Stored as given; unlike the port setters, no range check is applied.
	 */
	public void setFps(int fps) {
		Config.fps = fps;
	}

	public int getFps() {
		return Config.fps;
	}

	public int getSubscriptionExpireTime() {
		
		// Reads from Config.subscriptionParameters, which no setter in this class changes.
		return Config.subscriptionParameters.getExpireTime();

	}

	public Constants.NotificationType getNotificationType() {
		return Config.notificationType;
	}

	public void setNotificationType(Constants.NotificationType nt) {
		Config.notificationType = nt;
	}

	public void setServerCertificate(Certificate certificate) {
		Config.serverCertificate = certificate;
	}

	public Certificate getServerCertificate() {
		return Config.serverCertificate;
	}

	public void setAuditEnabled(boolean isEnabled) {
		Config.isAudit = isEnabled;
	}

	public boolean isAuditEnabled() {
		return Config.isAudit;
	}

	public void setAuditFrequence(int timeInSeconds) {
		Config.auditFrequence = timeInSeconds;
	}

	public int getAuditFrequence() {
		return Config.auditFrequence;
	}

	public void setOrientationMode(OrientationMode mode) {
		Config.orientationMode = mode;
	}

	public OrientationMode getOrientationMode() {
		return Config.orientationMode;
	}

	public void setPreferredCodecSet(CodecSet codecSet) {
		Config.preferredCodecSet = codecSet;
	}

	public CodecSet getPreferredCodecSet() {
		return Config.preferredCodecSet;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later edits to it are visible through
	 * getReplaceCodecSet.
	 */
	public void setReplaceCodecSet(List<CodecToReplace> codecSet) {
		Config.replaceCodecSet = codecSet;
	}

	public List<CodecToReplace> getReplaceCodecSet() {
		return Config.replaceCodecSet;
	}

	public void setDefaultCameraMode(int cameraMode) {
		Config.defaultCameraMode = cameraMode;
	}

	public int getDefaultCameraMode() {
		return Config.defaultCameraMode;
	}

	public void setDtmfToneDuration(int dtmfToneDuration) {
		Config.dtmfToneDuration = dtmfToneDuration;
	}

	public int getICECollectionTimeout() {
		return Config.ICECollectionTimeout;
	}

	public void setICECollectionTimeout(int iCECollectionTimeout) {
		Config.ICECollectionTimeout = iCECollectionTimeout;
	}

	public int getDtmfToneDuration() {
		return Config.dtmfToneDuration;
	}

	public void setLogLevel(Constants.LogLevel logLevel) {
		Config.logLevel = logLevel;
	}

	public Constants.LogLevel getLogLevel() {
		return Config.logLevel;
	}

	public void setKandyVersion(String kandyVersion) {
		Config.kandyVersion = kandyVersion;
	}

	public String getKandyVersion() {
		return Config.kandyVersion;
	}

	public void setKandyToken(String kandyToken) {
		Config.kandyToken = kandyToken;
	}

	public String getKandyToken() {
		return Config.kandyToken;
	}

	public void setSupportedCallFeatures(String[] supportedCallFeatures) {
		SupportedFeatures supportedFeatures = Config.supportedFeatures;
		// How the array is split is up to SupportedFeatures; getSupportedCallFeatures reads the
		// result back as separate call and register lists.
		supportedFeatures.setSupportedFeatures(supportedCallFeatures);
	}

	public String[] getSupportedCallFeatures() {

		// Call features come first, then register features, with duplicates kept; e.g. two call
		// features and one register feature give a three-element array in that order.
		ArrayList<String> supportedCallFeaturesArrayList = new ArrayList<String>();

		supportedCallFeaturesArrayList.addAll(Config.supportedFeatures
				.getCallFeatures());
		supportedCallFeaturesArrayList.addAll(Config.supportedFeatures
				.getRegisterFeatures());

		// Sized to the list so toArray fills this array rather than allocating another.
		String[] supportedCallFeatures = new String[supportedCallFeaturesArrayList
				.size()];
		supportedCallFeatures = supportedCallFeaturesArrayList
				.toArray(supportedCallFeatures);

		return supportedCallFeatures;
	}

	public void setIceOption(ICEOptions iceOption) {
		Config.iceOption = iceOption;
	}

	public String getIceOption() {
		// Returns the option's toString form, or null when none was set.
		return Config.iceOption == null ? null : Config.iceOption.toString();
	}
	
	/** 
	* Configure the parameters required for audio codec. 
	*/
	public void setAudioCodecConfigurations(AudioCodecConfiguration audioCodecConfiguration) {
		Config.audioCodecConfiguration = audioCodecConfiguration;
	}
	
	/** 
	* Get the audio codec configuration information. 
	* @return audioCodecConfiguration.
	*/
	public AudioCodecConfiguration getOpusConfigurations() {
		// Reads the same field that setAudioCodecConfigurations writes, despite the differing
		// names.
		return Config.audioCodecConfiguration;
	}	


	/**
	 * Get the web socket server idle timeout. 
	 * @return Idle time out in seconds.
	 */
	public int getWebSocketIdleTimeout() {
		return Config.webSocketIdleTimeout;
	}
	
	/**
	 * Set the web socket server idle timeout.
	 * @param timeoutInSeconds Idle time out in seconds. default is 30 seconds.
	 */
	public void setWebSocketIdleTimeout(int timeoutInSeconds) {
		// Zero or negative input falls back to 30, e.g. 0 or -5 both give 30 while 45 is kept.
		Config.webSocketIdleTimeout = timeoutInSeconds > 0 ? timeoutInSeconds : 30;
	}

	public void setSendKandyTokenInHeader(boolean value) {
		// Only records the flag in Config; this class has no getter for it.
		Config.sendKandyTokenInRestHeader = value;
	}

	/**
	 * Like setDeviceNativeId, stored in Config with no matching getter in this class.
	 */
	public void setDeviceId(String deviceId) {
		Config.deviceId = deviceId;
	}

    public void setDeviceNativeId(String deviceNativeId){
        Config.deviceNativeId = deviceNativeId;
    }

	public SlowStartCallPolicy getSlowStartCallPolicy() {
		return Config.slowStartCallPolicy;
	}

	public void setSlowStartCallPolicy(SlowStartCallPolicy value) {
		Config.slowStartCallPolicy = value;
	}

	public void setForceDisableMediaOnHold(boolean value) {
		Config.forceDisableMediaOnHold = value;
	}

	public boolean getForceDisableMediaOnHold() {
		return Config.forceDisableMediaOnHold;
	}
	public void setAuthorizationName(String authname) {
		Config.authName = authname;
	}

	public String getAuthorizationName() {
		return Config.authName;
	}
}

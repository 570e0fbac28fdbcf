package com.ixroto.mobile.api.utilities;

import android.hardware.Camera;

import com.ixroto.mobile.impl.utilities.Config;

import java.io.File;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the main class to configure the SDK
 *
 */
public class Configuration {

    /**
     * The single shared instance. Every value it exposes lives in static fields of Config, so any
     * Configuration object would read and write the same settings anyway.
     */
    private static Configuration instance;

    public enum AudioCodecType {
        AC_PCMA, AC_PCMU, AC_OPUS, AC_ISAC, AC_NOT_SPECIFIED
    };

    /**
     * This method will get the Configuration instance to configure the needed parameters {@link Configuration}.
     * 
     * @return The instance
     */
    public static Configuration getInstance() {
        // Created lazily on the first call. Later calls return the same object.
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        // Setters write straight through to Config. The new value is seen by any code that reads
        // Config after this call, because nothing is held back in this class.
        Config.userName = username;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return Config.userName;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        Config.password = password;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return Config.password;
    }

    /**
     * @param restServerIp the restServerIp to set
     */
    public void setRestServerIp(String restServerIp) {
        Config.restServerIp = restServerIp;
    }

    /**
     * @return the restServerIp
     */
    public String getRestServerIp() {
        return Config.restServerIp;
    }

    /**
     * @param pushServerURL the pushServerURL to set
     */
    public void setPushServerURL(URL pushServerURL) {
        Config.pushServerURL = pushServerURL;
    }

    /**
     * @return the pushServerURL
     */
    public URL getPushServerURL() {
        return Config.pushServerURL;
    }

    /**
     * @param restServerPort the restServerPort to set
     */
    public void setRestServerPort(int restServerPort) {
        // Negative ports are stored as 0. For example, -1 stores 0 and 8080 stores 8080.
        Config.restServerPort = restServerPort < 0 ? 0 : restServerPort;
    }

    /**
     * @return the restServerPort
     */
    public int getRestServerPort() {
        return Config.restServerPort;
    }

    /**
     * @param webSocketServerIp the webSocketServerIp to set
     */
    public void setWebSocketServerIp(String webSocketServerIp) {
        Config.webSocketServerIp = webSocketServerIp;
    }

    /**
     * @return the webSocketServerIp, or the restServerIp if none is set
     */
    public String getWebSocketServerIp() {
        // When no web socket address has been set, the REST server address is returned, so setting
        // only the REST address serves both. If neither is set, the result is null.
        if (Config.webSocketServerIp == null) {
            return Config.restServerIp;
        } else {
            return Config.webSocketServerIp;
        }

    }

    /**
     * @param webSocketServerPort the webSocketServerPort to set
     */
    public void setWebSocketServerPort(int webSocketServerPort) {
        // Negative ports are stored as 0, the same as the REST port. For example, -443 stores 0.
        Config.webSocketServerPort = webSocketServerPort < 0 ? 0 : webSocketServerPort;
    }

    /**
     * @return the webSocketServerPort
     */
    public int getWebSocketServerPort() {
        return Config.webSocketServerPort;
    }

    /**
     * @param securedWSProtocol the securedWSProtocol to set
     */
    public void setSecuredWSProtocol(boolean securedWSProtocol) {
        Config.securedWSProtocol = securedWSProtocol;
    }

    /**
     * @param storeType the storeType to set
     * @param storePassword the storePassword to set
     * @param keyStoreFile the keyStoreFile to set
     * @param keyPassword the keyPassword to set
     */
    public void setCertificateDetails(final String storeType, final String storePassword,
            final File keyStoreFile, final String keyPassword) {
        // Each call replaces the whole CertificateValues object, so nothing is kept from an
        // earlier call. Every field takes exactly the argument passed, null included.
        Config.certificateValues = new Constants.CertificateValues();
        Config.certificateValues.STORE_TYPE = storeType;
        Config.certificateValues.STORE_PASSWORD = storePassword;
        Config.certificateValues.KEY_STORE_FILE = keyStoreFile;
        Config.certificateValues.KEY_PASSWORD = keyPassword;
    }

    /**
     * @return the securedWSProtocol
     */
    public boolean getSecuredWSProtocol() {
        return Config.securedWSProtocol;
    }

    /**
     * @param logger the Logger to set
     */
    public void setLogger(LoggingInterface logger) {
        Config.log = logger;
    }

    /**
     * @return the Logger
     */
    public LoggingInterface getLogger() {
        return Config.log;
    }

    /**
     * @param requestProtocolHttp the requestProtocolHttp to set
     */
    public void setRequestHttpProtocol(boolean requestProtocolHttp) {
        Config.requestHttpProtocol = requestProtocolHttp;
    }

    /**
     * @param ICEServers the ICEServers details to set
     */
    public void setICEServers(ICEServers ICEServers) {
        // A null argument stores a new ICEServers instead of null. Once this setter has run,
        // getICEServers does not return null.
        if (ICEServers == null) {
            Config.ICEServers = new ICEServers();
        } else {
            Config.ICEServers = ICEServers;
        }
    }

    /**
     * @return the ICEServers details
     */
    public ICEServers getICEServers() {
        return Config.ICEServers;
    }

    /**
     * @return the DefaultICEUsername
     */
    public String getDefaultICEUsername() {
        return Config.defaultICEUsername;
    }

    /**
     * @return the DefaultICEPassword
     */
    public String getDefaultICEPassword() {
        return Config.defaultICEPassword;
    }

    /**
     * @return the requestProtocolHttp
     */
    public boolean getRequestHttpProtocol() {
        return Config.requestHttpProtocol;
    }

    /**
     * @param isDTLSActive the isDTLSActive to set
     */
    public void setDTLS(boolean isDTLSActive) {
        Config.DTLS = isDTLSActive;
    }

    /**
     * @return the DTLS identifier
     */
    public boolean isDTLS() {
        return Config.DTLS;
    }

    /**
     * @param videoResolution the resolution to be using in video
     */
    public void setVideoResolution(Camera.Size videoResolution) {
        Config.videoResolution = videoResolution;
    }

    /**
     * @return the video resolution which supports by media engine
     */
    public Camera.Size getVideoResolution() {
        return Config.videoResolution;
    }

    /**
     * @param fps the fps to set
     */
    public void setFps(int fps) {
        // Stored without a range check. Any int, including 0 or negative values, is kept.
        Config.fps = fps;
    }

    /**
     * @return the fps identifier
     */
    public int getFps() {
        return Config.fps;
    }

    /**
     * @return the subscription expiration time
     */
    public int getSubscriptionExpireTime() {
        // Reads through Config.subscriptionParameters, so that object must already be set when
        // this is called.
        return Config.subscriptionParameters.getExpireTime();
    }

    /**
     * @return the notification type which can be web socket or long polling
     */
    public Constants.NotificationType getNotificationType() {
        return Config.notificationType;
    }

    /**
     * @param notificationType the NotificationType to set.
     */
    public void setNotificationType(Constants.NotificationType notificationType) {
        Config.notificationType = notificationType;
    }

    /**
     * @param serverCertificate the serverCertificate to be using for certificate pinning.
     */
    public void setServerCertificate(Certificate serverCertificate) {
        Config.serverCertificate = serverCertificate;
    }

    /**
     * @return the serverCertificate.
     */
    public Certificate getServerCertificate() {
        return Config.serverCertificate;
    }

    /**
     * @param isEnabled the isEnabled true for active Audit.
     */
    public void setAuditEnabled(boolean isEnabled) {
        Config.isAudit = isEnabled;
    }

    /**
     * @return the isAudit  identifier for auditing.
     */
    public boolean isAuditEnabled() {
        return Config.isAudit;
    }

    /**
     * @param timeInSeconds set time for auditing
     */
    public void setAuditFrequence(int timeInSeconds) {
        // The value is in seconds and is stored as given, with no lower bound applied.
        Config.auditFrequence = timeInSeconds;
    }

    /**
     * @return the audit frequence.
     */
    public int getAuditFrequence() {
        return Config.auditFrequence;
    }

    /**
     * Set the device orientation recognition mode.
     * @param mode The new mode that we set.
     */
    public void setOrientationMode(OrientationMode mode) {
        Config.orientationMode = mode;
    }

    /**
     * Get the current device orientation recognition mode.
     */
    public OrientationMode getOrientationMode() {
        return Config.orientationMode;
    }

    /**
     * Set's an ordered preferred list of video and audio codecs. The first codec available in
     * the preferred list will be used during a call. If no codecs from the preferred list are
     * available, the first available codec for each type (video, audio, etc..) will be used.
     * @param codecSet The list of preferrered codecs. The first element in the list has the
     * highest preference
     */
    public void setPreferredCodecSet(CodecSet codecSet) {
        Config.preferredCodecSet = codecSet;
    }

    /**
     * Returns the current preferred codec list, if one has been set
     * @return The current preferred codec list, if one has been set, null if not.
     */
    public CodecSet getPreferredCodecSet() {
        return Config.preferredCodecSet;
    }

    /**
     * Set prefered Audio Codec
     *
     * @param type
     */
    public void setPreferedAudioCodec(AudioCodecType type) {
        Config.preferedAudioCodec = type;
    }

    /**
     * Set the codecs that need to be replaced in the SDP before connection
     * @param codecSet The list of codecs that need to be replaced
     */
    public void setReplaceCodecSet(List<CodecToReplace> codecSet) {
        // The list is stored by reference. Later changes the caller makes to it are seen through
        // Config and by getReplaceCodecSet.
        Config.replaceCodecSet = codecSet;
    }

    /**
     * Returns the codecs that need to be replaced in the SDP on connection
     * @return The list of codecs that will be replaced prior to connection
     */
    public List<CodecToReplace> getReplaceCodecSet() {
        return Config.replaceCodecSet;
    }

    /**
     * @param cameraMode the camera mode that needs to be set
     */
    public void setDefaultCameraMode(int cameraMode) {
        Config.defaultCameraMode = cameraMode;
    }

    /**
     * @return the default camera mode
     */
    public int getDefaultCameraMode() {
        return Config.defaultCameraMode;
    }

    /**
     * @param dtmfToneDuration the duration of DTMF tone
     */
    public void setDtmfToneDuration(int dtmfToneDuration) {
        // Stored as given and returned unchanged by getDtmfToneDuration.
        Config.dtmfToneDuration = dtmfToneDuration;
    }

    /**
     * Returns the value last stored by setICECollectionTimeout, unchanged.
     */
    public int getICECollectionTimeout() {
        return Config.ICECollectionTimeout;
    }

    /**
     * Stored exactly as given. Unlike the port and idle timeout setters, no range check or
     * fallback is applied.
     */
    public void setICECollectionTimeout(int ICECollectionTimeout) {
        Config.ICECollectionTimeout = ICECollectionTimeout;
    }

    /**
     * @return the duration of DTMF tone
     */

    public int getDtmfToneDuration() {
        return Config.dtmfToneDuration;
    }

    /**
     * @param logLevel the log level.
     */
    public void setLogLevel(Constants.LogLevel logLevel) {
        Config.logLevel = logLevel;
    }

    /**
     * @return the log level.
     */
    public Constants.LogLevel getLogLevel() {
        return Config.logLevel;
    }

    /**
     * @param kandyVersion the Kandy Version.
     */
    public void setKandyVersion(String kandyVersion) {
        Config.kandyVersion = kandyVersion;
    }

    /**
     * @return the Kandy SDK Version.
     */
    public String getKandyVersion() {
        return Config.kandyVersion;
    }

    /**
     * @param kandyToken the kandy token.
     */
    public void setKandyToken(String kandyToken) {
        Config.kandyToken = kandyToken;
    }

    /**
     * @return the Kandy Token.
     */
    public String getKandyToken() {
        return Config.kandyToken;
    }

    /**
     * @param supportedCallFeatures the supported call features.
     */
    public void setSupportedCallFeatures(String[] supportedCallFeatures) {
        // The array is handed to Config.supportedFeatures. getSupportedCallFeatures rebuilds its
        // result from that object's call and register lists, so the array read back can differ
        // from the one passed here.
        Config.supportedFeatures.setSupportedFeatures(supportedCallFeatures);
    }

    /**
     * @return the supported call features.
     */
    public String[] getSupportedCallFeatures() {
        // Call features come first, followed by register features. The two lists are joined
        // without removing duplicates, so a feature present in both appears twice.
        ArrayList<String> supportedCallFeaturesArrayList = new ArrayList<String>();
        supportedCallFeaturesArrayList.addAll(Config.supportedFeatures.getCallFeatures());
        supportedCallFeaturesArrayList.addAll(Config.supportedFeatures.getRegisterFeatures());
        // The array is sized to the list, so toArray fills it in place. A new array is built on
        // each call, and changes to it do not reach Config.
        String[] supportedCallFeatures = new String[supportedCallFeaturesArrayList.size()];
        supportedCallFeatures = supportedCallFeaturesArrayList.toArray(supportedCallFeatures);
        return supportedCallFeatures;
    }

    /**
     * @param iceOption the ice options.
     */
    public void setIceOption(ICEOptions iceOption) {
        Config.iceOption = iceOption;
    }

    /**
     * @return the ice options.
     */
    public String getIceOption() {
        return Config.iceOption == null ? null : Config.iceOption.toString();
    }

    /**
     * @param audioCodecConfiguration the supported Opus configuration.
     */
    public void setAudioCodecConfigurations(AudioCodecConfiguration audioCodecConfiguration) {
        Config.audioCodecConfiguration = audioCodecConfiguration;
    }

    /**
     * @return Opus configuration.
     */
    public AudioCodecConfiguration getOpusConfigurations() {
        return Config.audioCodecConfiguration;
    }

    /**
     * @return the WebSocket Idle Timeout in seconds.
     */
    public int getWebSocketIdleTimeout() {
        return Config.webSocketIdleTimeout;
    }

    /**
     * @param timeoutInSeconds the WebSocket Idle Timeout in seconds. Non-positive values fall back to 30 seconds.
     */
    public void setWebSocketIdleTimeout(int timeoutInSeconds) {
        // For example, 0 and -5 both store 30, while 45 stores 45.
        Config.webSocketIdleTimeout = timeoutInSeconds > 0 ? timeoutInSeconds : 30;
    }

    /**
     * @param value the flag to send the kandy token in the header of rest requests.
     */
    public void setSendKandyTokenInHeader(boolean value) {
        Config.sendKandyTokenInRestHeader = value;
    }

    /**
     * @param deviceId the device id from one source.
     */
    public void setDeviceId(String deviceId) {
        Config.deviceId = deviceId;
    }

    /**
     * @param deviceNativeId the device id from one source.
     */
    public void setDeviceNativeId(String deviceNativeId) {
        Config.deviceNativeId = deviceNativeId;
    }

    /**
     * Return current SlowStartCallPolicy
     */
    public SlowStartCallPolicy getSlowStartCallPolicy() {
        return Config.slowStartCallPolicy;
    }

    /**
     * Set SlowStartCallPolicy
     */
    public void setSlowStartCallPolicy(SlowStartCallPolicy value) {
        Config.slowStartCallPolicy = value;
    }

    /**
     * Sets whether the SDK forces disabling of the media flow on hold.
     *
     * @param value the flag to force disabling media on hold
     */
    public void setForceDisableMediaOnHold(boolean value){
        Config.forceDisableMediaOnHold = value;
    }

    /**
     * Returns the flag last stored by setForceDisableMediaOnHold.
     */
    public boolean getForceDisableMediaOnHold() {
        return Config.forceDisableMediaOnHold;
    }

    /**
     * Set custom authorization name prefix for REST request
     */
    public void setAuthorizationName(String authname) {
        Config.authName = authname;
    }

    /**
     * Get custom authorization name prefix for REST request
     */
    public String getAuthorizationName() {
        return Config.authName;
    }
}

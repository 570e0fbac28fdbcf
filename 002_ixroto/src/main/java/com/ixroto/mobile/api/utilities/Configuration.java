package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.DefaultLogUtility;

import java.io.File;
import java.security.cert.Certificate;

/**
 * This class is used to set configuration details:
 * <br>-Set Logger.
 * <br>-Set security certificates values.
 * <br>-Set websocket/rest server details.
 * <br>-Set call related parameters.
 * 
 *
 */
public class Configuration {
	/**
	 * This object holds no settings of its own. Every setter and getter reads or writes static
	 * fields of Config, so values are shared across the process and set once for all users.
	 */
	private static Configuration instance;
	
	public enum AudioCodecType {
		AC_PCMA, AC_PCMU, AC_OPUS, AC_ISAC, AC_NOT_SPECIFIED
	};
	
	/**
	 * Create Default Logger.
	 */
    private Configuration(){
    	// The new DefaultLogUtility is not stored anywhere. Any effect comes from its constructor,
    	// which runs on first getInstance.
    	new DefaultLogUtility();
    }
	
    /**
     * Singleton Object.
     * 
     * @return Configuration object
     */
	public static Configuration getInstance(){
		if(instance == null)
			instance = new Configuration();
		return instance;
	}
	
	
	/**
	 * Set username.
	 * 
	 * @param userName String
	 */
	public void setUsername(String userName){
		Config.userName = userName;
	}
	
	
	/**
	 * Get username.
	 * 
	 * @return String
	 */
	public String getUsername(){
		return Config.userName;
	}
	
	
	/**
	 * Set password.
	 * 
	 * @param password String
	 */
	public void setPassword(String password){
		Config.password = password;
	}
	
	
	/**
	 * Get password.
	 * 
	 * @return String
	 */
	public String getPassword(){
		return Config.password;
	}
	
	
	/**
	 * Set RestServerIP.
	 * 
	 * @param useRestServerIp String
	 */
	public void setRestServerIp(String useRestServerIp){
		Config.restServerIp = useRestServerIp;
	}
	
	
	/**
	 * Get RestServerIP.
	 * 
	 * @return String
	 */
	public String getRestServerIp(){
		return Config.restServerIp;
	}
	
	
	/**
	 * Set Rest Server port. 
	 * 
	 * @param useRestServerPort
	 */
	public void setRestServerPort(int useRestServerPort){
		Config.restServerPort = useRestServerPort;
	}
	
	
	/**
	 * Get Rest Server port. 
	 * 
	 * @return int
	 */
	public int getRestServerPort(){
		return Config.restServerPort;
	}
	
	
	/**
	 * Set WebSocket ServerIP.
	 * 
	 * @param useWebSocketServerIp String
	 */
	public void setWebSocketServerIp(String useWebSocketServerIp){
		Config.webSocketServerIp = useWebSocketServerIp;
	}
	
	
	/**
	 * Get WebSocket ServerIP, falling back to the RestServerIP when none is set.
	 * 
	 * @return String
	 */
	public String getWebSocketServerIp(){
		// Falls back to the REST server IP only when the WebSocket IP is null. An empty string is
		// returned as is. Example: REST host A, WebSocket unset, so host A is returned.
		if(Config.webSocketServerIp != null)
			return Config.webSocketServerIp;
		return Config.restServerIp; 
	}
	
	
	/**
	 * Set WebSocket Server port.
	 * 
	 * @param useWebSocketServerPort
	 */
	public void setWebSocketServerPort(int useWebSocketServerPort){
		Config.webSocketServerPort = useWebSocketServerPort;
	}
	
	
	/**
	 * Get WebSocket Server port.
	 * 
	 * @return int
	 */
	public int getWebSocketServerPort(){
		// Unlike the IP, the port has no fallback to the REST port.
		return Config.webSocketServerPort;
	}
	
	
	/**
	 * To use secure protocol or not.
	 * 
	 * @param value
	 */
	public void setSecuredWSProtocol(boolean value){
		Config.securedWSProtocol = value;
	}
	
	
	/**
	 * Set Certificate details.
	 * 
	 * @param storeType
	 * @param storePassword
	 * @param keyStoreFile
	 * @param keyPassword
	 */
	public void setCertificateDetails(String storeType,String storePassword,File keyStoreFile,String keyPassword){
		// Each call replaces the whole CertificateValues object, so fields from an earlier call
		// are not kept. Null arguments are stored as null.
		Config.certificateValues = new Constants.CertificateValues();
		Config.certificateValues.STORE_TYPE = storeType;
		Config.certificateValues.STORE_PASSWORD = storePassword;
		Config.certificateValues.KEY_STORE_FILE = keyStoreFile;
		Config.certificateValues.KEY_PASSWORD = keyPassword;
	}
	
	
	/**
	 * To get Secure Web Socket Protocol
	 */
	public boolean getSecuredWSProtocol(){
		return Config.securedWSProtocol;
	}
	
	
	/**
	 * Set the Logger.
	 * 
	 * @param logger LoggingInterface
	 */
	public void setLogger(LoggingInterface logger){
		// A null logger is allowed. LogManager then drops every message silently.
		Config.log = logger;
	}
	
	 
	/**
	 * Get the logger.
	 *  
	 * @return LoggingInterface
	 */
	public LoggingInterface getLogger(){
		return Config.log;
	}
	
	
	/**
	 * To set is HttpProtocol should be used or not.
	 * 
	 * @param value
	 */
	public void setRequestHttpProtocol(boolean value){
		Config.requestHttpProtocol = value;
	}
	
	
	/**
	 * Set ICE Servers.
	 * 
	 * @param iceServers
	 */
	public void setICEServers(ICEServers iceServers){
		Config.ICEServers = iceServers;
	}
	
	
	/**
	 * Get ICE Servers.
	 * 
	 * @return ICEServers
	 */
	public ICEServers getICEServers(){
		return Config.ICEServers;
	}
	
	
	/**
	 * Get default ICE username.
	 */
	public String getDefaultICEUsername(){
		// This class has no setter for the default ICE credentials. They are only read from
		// Config.
		return Config.defaultICEUsername;
	}
	
	
	/**
	 * Get default ICE password.
	 */
	public String getDefaultICEPassword(){
		return Config.defaultICEPassword;
	}
	
	
	/**
	 * Get the requestHttpProtocol.
	 */
	public boolean getRequestHttpProtocol(){
		return Config.requestHttpProtocol;
	}
	
	
	/**
	 * Set End to End Encryption(DTLS).
	 * 
	 * @param isDTLSActive
	 */
	public void setDTLS(boolean isDTLSActive){
		Config.DTLS = isDTLSActive;
	}
	
	
	/**
	 * Check End to End Encryption(DTLS) is enable or not.
	 */
	public boolean isDTLS(){
		return Config.DTLS;
	}
	
	
	/**
	 * Set Video Resolution.
	 * 
	 * @param videoResolution
	 */
	public void setVideoResolution(VideoResolution videoResolution){
		Config.videoResoultion = videoResolution;
	}
	
	
	/**
	 * Get Video Resolution.
	 */
	public VideoResolution getVideoResolution(){
		return Config.videoResoultion;
	}
	
	
	/**
	 * Set Frame per second.
	 * 
	 * @param fps
	 */
	public void setFps(String fps){
		Config.fps = fps;
	}
	
	
	/**
	 * Get Frame per second.
	 */
	public String getFps(){
		return Config.fps;
	}
	
	
	/**
	 * Returns expire time of subscription.
	 */
	public int getSubscriptionExpireTime(){
		// Requires Config.subscriptionParameters to be set. Otherwise this throws a
		// NullPointerException.
		return Config.subscriptionParameters.getExpireTime();
	}
	
	
	/**
	 * Set Server Notification Type for retrieving server notification messages: WebSockets or LongPolling.
	 * 
	 * @param value
	 */
	public void setNotificationType(Constants.NotificationType value){
		Config.notificationType = value;
	}
	
	
	/**
	 * Get Server Notification Type: WebSockets or LongPolling.
	 * @return value
	 */
	public Constants.NotificationType getNotificationType(){
		return Config.notificationType;
	}
	
	
	/**
	 * Set Server Certificate.
	 * @param serverCertificate
	 */
	public void setServerCertificate(Certificate serverCertificate){
		Config.serverCertificate = serverCertificate;
	}
	
	
	/**
	 * Get server Certificate.
	 * @return Certificate
	 */
	public Certificate getServerCertificate(){
		return Config.serverCertificate;
	}
	
	
	/**
	 * Is Audit Enable or not.
	 * 
	 * @param isEnabled
	 */
	public void setAuditEnabled(boolean isEnabled){
		Config.isAudit = isEnabled;
	}
	
	
	/**
	 * Check if Audit is enable or not.
	 */
	public boolean isAuditEnabled(){
		return Config.isAudit;
	}
	
	
	/**
	 * Set Audit Frequence time.
	 * @param timeInSeconds
	 */
	public void setAuditFrequence(int timeInSeconds){
		// Stored as given, in seconds, with no range check. Zero or negative values pass through.
		Config.auditFrequence = timeInSeconds;
		
	}
	
	
	/**
	 * Get Audit Frequence time.
	 */
	public int getAuditFrequence(){
		return Config.auditFrequence;
	}
	
	
	/**
	 * Set Orientation Mode.
	 */
	public void setOrientationMode(OrientationMode mode){
		Config.orientationMode = mode;
	}
	
	
	/**
	 * Get Orientation Mode.
	 * 
	 * @return OrientationMode
	 */
	public OrientationMode getOrientationMode(){
		return Config.orientationMode;
	}
	
	
	/**
	 * Set prefered Audio Codec
	 * 
	 * @param type
	 */
	public void setPreferedAudioCodec(AudioCodecType type){
		// There is no matching getter here. The value lives only in Config.preferedAudioCodec.
		Config.preferedAudioCodec = type;
	}
	
	
	/**
	 * Set Default Camera Mode
	 * 
	 * @param mode
	 */
	public void setDefaultCameraMode(int mode) {
		Config.defaultCameraMode = mode;
	}
	
	
	/**
	 * Get Default CameraMode which was set
	 * 
	 * @return int
	 */
	public int getDefaultCameraMode() {
		return Config.defaultCameraMode;
	}
	
	
	/**
	 * Set dtmfToneDuration.
	 * @param dtmfToneDuration
	 */
	public void setDtmfToneDuration(int dtmfToneDuration) {
		Config.dtmfToneDuration = dtmfToneDuration;
	}
	
	
	/**
	 * Get dtmfToneDuration.
	 * @return dtmfToneDuration
	 */
	public int getDtmfToneDuration() {
		return Config.dtmfToneDuration;
	}
	
	
	/**
	 * Set Logging level.
	 * @param logLevel
	 */
	public void setLogLevel(Constants.LogLevel logLevel) {
		// LogManager also reads this level. At TRACE it prefixes the thread name to messages that
		// are logged with an exception.
		Config.logLevel = logLevel;
		
	}
	
	
	/**
	 * Get Logging level.
	 * @return logLevel
	 */
	public Constants.LogLevel getLogLevel() {
		return Config.logLevel;
	}
	
}

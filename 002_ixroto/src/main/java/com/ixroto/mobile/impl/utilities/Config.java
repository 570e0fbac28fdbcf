/*
 * Acts as the process-wide settings store: public static fields that other classes read and write
 * directly, with defaults for logging, codecs and timing. getNotificationUrl builds the
 * notification endpoint from the server, port and channel fields, filling in any missing WebSocket
 * host or port from the REST server. requestTurnCredential looks at the configured ICE servers to
 * decide whether a subscribe request should ask the server for TURN credentials. The results
 * depend on which fields have been set when these methods are called.
 */
package com.ixroto.mobile.impl.utilities;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.VideoResolution;

import java.security.cert.Certificate;

public class Config {

	public static final String TAG = "Config";
	
	/**
	 * Sent as "pollingTimer" in long-polling subscribe requests by SubscriptionParameters.
	 */
	public static final int longPollingTime = 30;
	public static Constants.LoginType loginType = Constants.LoginType.NORMAL;
	public static String userName;
	public static String password;
	public static String restServerIp;
	public static int restServerPort;
	public static String webSocketServerIp;
	public static int webSocketServerPort;
	public static boolean securedWSProtocol;
	public static Constants.CertificateValues certificateValues;
	public static String notificationChannel; // path of the notification
												// channel
	public static String notificationChannelID;
	public static Constants.NotificationType notificationType = Constants.NotificationType.WebSocket;
	public static String urlExtra;
	public static LoggingInterface log;
	/**
	 * The default subscribe request builder. Its services and notificationType start unset.
	 */
	public static SubscriptionParametersInterface subscriptionParameters = new SubscriptionParameters();
	public static ICEServers ICEServers;
	/**
	 * Overwritten, together with defaultICEPassword, every time a subscribe response is parsed.
	 */
	public static String defaultICEUsername;
	public static String defaultICEPassword;
	public static VideoResolution videoResoultion;
	public static String fps;
	public static boolean DTLS;
	public static boolean requestHttpProtocol;
	public static Certificate serverCertificate;
	public static String IMdisplayName;
	public static boolean isAudit = false;
	public static int auditFrequence = 60;
	public static OrientationMode orientationMode;
	public static int versionMajor = 3;
	public static int versionMinor = 0;
	public static int versionPatch = 3;
	public static int versionBeta = 2;
	public static Configuration.AudioCodecType preferedAudioCodec = Configuration.AudioCodecType.AC_NOT_SPECIFIED;
	public static int dtmfToneDuration = 400;
	public static Constants.LogLevel logLevel = Constants.LogLevel.TRACE;
	public static String nativeLibraryHash = "BF13995CB621BAD760FA6DEE5AA5FB13";
	public static int defaultCameraMode = 1;
	
	/**
	 * Returns null, after logging, for any notification type other than WebSocket or LongPolling.
	 */
	public static String getNotificationUrl(){
				
		if(notificationType.equals(Constants.NotificationType.WebSocket)){
			
			// create string for the default protocol
			String notificationUrl = "ws://";
			
			// if secured protocol is to be set
			if(securedWSProtocol){
				notificationUrl = "wss://";
				LogManager.log(Constants.LogLevel.TRACE, TAG, "wss selected");
			}
			if(webSocketServerIp==null && webSocketServerPort==0){
				notificationUrl+=restServerIp+":"+(restServerPort+1)+notificationChannel;
			}else if (webSocketServerIp==null && webSocketServerPort!=0){
				notificationUrl+=restServerIp+":"+webSocketServerPort+notificationChannel;
			}else if (webSocketServerIp!=null && webSocketServerPort==0){
				notificationUrl+=webSocketServerIp+":"+(restServerPort+1)+notificationChannel;
			}else{
				notificationUrl+=webSocketServerIp+":"+webSocketServerPort+notificationChannel;
			}
			return notificationUrl;
		}
		
		else if(notificationType.equals(Constants.NotificationType.LongPolling)){
			return "http://" + getBaseUrl() + notificationChannel;
		} else{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Unkonown notification type");
		}
		
		return null;
		
	}

	/**
	 * Returns "ip:port" with no scheme or trailing slash.
	 */
	public static String getBaseUrl(){
		return restServerIp +":"+restServerPort;
	}
	
	/**
	 * Returns true only when at least one turn: or turns: server has both an empty username and an
	 * empty password. Example: "turn:h" with "" and "" gives true, and with user "u" gives false.
	 * With no ICE servers configured it returns false.
	 */
	public static boolean requestTurnCredential(){
		if (Config.ICEServers == null){
			return false;
		}
		for (ICEServers.ICEServer server : Config.ICEServers.getIceServers()) {
			if ((server.getUrl().startsWith("turn:") || server.getUrl().startsWith("turns:")) && server.getUsername().equals("") && server.getPassword().equals("")){
				return true;
			}
		}
		return false;
	}
}

package com.ixroto.mobile.impl.utilities;

import android.hardware.Camera;

import com.ixroto.mobile.api.utilities.AudioCodecConfiguration;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.CodecToReplace;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.SlowStartCallPolicy;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class contains all the Configuration parameters required by SDK.
 */
public class Config {
	private static final String TAG = "Config";
	
	/** Mobile SDK Version */
	public static final String MOBILE_SDK_VERSION = "4.5.9.1";
	
	/**
	 * In seconds; sent as pollingTimer in subscribe requests when long polling is used.
	 */
	public final static int longPollingTime = 30;
	
	public static SubscriptionParameters subscriptionParameters = new SubscriptionParameters();
	public static Constants.LoginType loginType = Constants.LoginType.NORMAL;
	
	public static String userName;
	public static String authName;
	public static String password;
	public static String restServerIp;
	/**
	 * A port of 0 means unset; getNotificationUrl then uses the REST port plus one.
	 */
	public static int restServerPort = 0;
	/**
	 * Null means the WebSocket shares the REST server's host.
	 */
	public static String webSocketServerIp;
	public static int webSocketServerPort=0;
	public static int webSocketIdleTimeout = 30;
	public static boolean securedWSProtocol;
	public static String notificationChannelID;
	public static String subscriptionID;
	public static Constants.NotificationType notificationType = Constants.NotificationType.WebSocket;
	public static boolean requestHttpProtocol;
	public static SlowStartCallPolicy slowStartCallPolicy = SlowStartCallPolicy.AUDIO_ONLY;
	public static Constants.CertificateValues certificateValues;
	public static Certificate serverCertificate;
	
	public static LoggingInterface log;
	public static Constants.LogLevel logLevel = Constants.LogLevel.TRACE_WEBRTC;
	
	public static ICEServers ICEServers = new ICEServers();
	public static String defaultICEUsername = "";
	public static String defaultICEPassword = "";
	
	public static Camera.Size videoResolution;
	public static int fps = 30; //frames per second
	public static boolean DTLS = false;
	public static CodecSet preferredCodecSet = new CodecSet();
	public static List<CodecToReplace> replaceCodecSet = new ArrayList<CodecToReplace>();
	public static int dtmfToneDuration = 600;
	public static OrientationMode orientationMode;
	public static int ICECollectionTimeout = 0;
	public static ICEOptions iceOption = ICEOptions.ICE_VANILLA;
	/**
	 * 1 for user facing camera, 0 for back facing camera. 
	 * Default value is user facing camera (1)
	 */
	public static int defaultCameraMode = 1;
	
	//MD5 hashes of the native library
	public static ArrayList<String> nativeLibraryHashes = new ArrayList<String>(
			Arrays.asList(
					"9dfb729f0f8308c7f2d9d42c17611a3e",
					"d6fa23810b70198f9a8e5f26aea8e629",
					"b652713b2d67cef5b39da8f124e6fc2d"
					)
			);
	
	public static boolean isAudit = false;
	public static int auditFrequence = 60;
	
	public static boolean forceDisableMediaOnHold = false;
	
	/** The server's version of Kandy on the remote */
	public static String kandyVersion = "none";	
	
	/** Indicates the Kandy token. */
	public static String kandyToken;
	
	/** Indicates the DeviceId of the Device */
	public static String deviceId;
	
	/** Indicates the native id of the Device */
	public static String deviceNativeId;
	
	/** Indicates the Kandy Token should be sent in the Rest Header.
	 *   Default value is false.
	 */
	public static boolean sendKandyTokenInRestHeader;
	
	/** Stores the features which are supported/required 
	 *   by the Sdk, sent with the Subscription Request to the Server 
	 */
	public static SupportedFeatures supportedFeatures = new SupportedFeatures();
	
	/** The token realm value of the remote Server */
	public static String tokenRealm;
	
	/** Audio codec configuration to be applied on the call */
	public static AudioCodecConfiguration audioCodecConfiguration;

	public static String getNotificationUrl() {
		String url = null;
		
		String notificationChannelString =  ImplementationConstants.REST_SERVICE_BASE + userName + "/websocket/" + 
				notificationChannelID;
		
		if (notificationType.equals(Constants.NotificationType.WebSocket)){
			
			String urlPrefix = securedWSProtocol ? "wss://" : "ws://";
			if (webSocketServerIp == null && webSocketServerPort == 0) {
				//One single server (distinct interface/url) for REST/Web socket, use REST port+1
				url = urlPrefix + restServerIp + ":" + (restServerPort+1) + notificationChannelString; //$NON-NLS-1$
			} else if (webSocketServerIp == null && !(webSocketServerPort == 0)) {
				//Same Infra with "customized" port for Socket only, use that port
				url = urlPrefix + restServerIp + ":" + webSocketServerPort + notificationChannelString; //$NON-NLS-1$
			} else if (!(webSocketServerIp == null) && webSocketServerPort == 0) {
				//Two separate interface with "default port" for Socket, use default socket port (rest+1)
				url = urlPrefix + webSocketServerIp + ":" + (restServerPort+1) + notificationChannelString; //$NON-NLS-1$
			} else {
				//Two separate interface with "customized port" for Socket, use that port
				url = urlPrefix + webSocketServerIp + ":" + webSocketServerPort + notificationChannelString; //$NON-NLS-1$
			}
		}
		else if (notificationType.equals(Constants.NotificationType.LongPolling)) {
			// Long polling uses the same protocol as the REST requests.
			url = getUrlPrefix() + getBaseUrl() + notificationChannelString;
		} else {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Unkonown notification type");
		}
		return url;
	}
	
	public static String getBaseUrl() {
		return restServerIp + ":" + restServerPort;
	}
	
	public static String getUrlPrefix() {
		// https unless requestHttpProtocol is set, and it is false by default.
		return requestHttpProtocol? "http://":"https://";
	}
	
	/**
	 * True when any turn: or turns: server has both an empty username and an empty password. The
	 * initial subscribe request then asks the server for TURN credentials through useTurn.
	 */
	public static boolean requestTurnCredential() {
		for (ICEServers.ICEServer ice:ICEServers.getIceServers()) {
			if ((ice.getUrl().startsWith("turn:") || ice.getUrl().startsWith("turns:")) &&
					ice.getUsername().equals("") &&
					ice.getPassword().equals("")) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Process-wide SDK settings kept in public static fields that other classes read and assign
 * directly; PushService, for example, reads userName to build REST paths. The helper methods
 * derive endpoint strings from these fields at call time. getNotificationUrl builds the websocket
 * or long-polling channel URL, getBaseUrl and getUrlPrefix supply host:port and scheme, and
 * requestTurnCredential checks whether any TURN server lacks credentials. The server, user and
 * channel fields must therefore be assigned before those helpers are called.
 */
package com.ixroto.mobile.impl.utilities;

import android.hardware.Camera;

import com.ixroto.mobile.api.utilities.AudioCodecConfiguration;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.CodecToReplace;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.SlowStartCallPolicy;

import java.net.URL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Config {
	private static final String TAG = "Config";
	public static final String MOBILE_SDK_VERSION = "4.6.0";

	public static final int longPollingTime = 30;

	public static SubscriptionParameters subscriptionParameters = new SubscriptionParameters();

	public static Constants.LoginType loginType = Constants.LoginType.NORMAL;
	public static String userName;
	public static String authName;
	public static String password;

	public static String restServerIp;
	public static int restServerPort = 0;

	/**
	 * When null, getNotificationUrl uses restServerIp as the websocket host instead.
	 */
	public static String webSocketServerIp;
	/**
	 * Zero means no explicit websocket port, and getNotificationUrl then uses restServerPort + 1.
	 */
	public static int webSocketServerPort = 0;
	public static int webSocketIdleTimeout = 30;
	public static boolean securedWSProtocol = false;

	/**
	 * Becomes the final path segment of the URL built by getNotificationUrl.
	 */
	public static String notificationChannelID;
	public static String subscriptionID;

	/**
	 * Selects the branch getNotificationUrl takes; only WebSocket and LongPolling produce a URL.
	 */
	public static Constants.NotificationType notificationType = Constants.NotificationType.WebSocket;

	public static boolean requestHttpProtocol = false;

	public static SlowStartCallPolicy slowStartCallPolicy = SlowStartCallPolicy.AUDIO_ONLY;

	public static Constants.CertificateValues certificateValues;
	public static Certificate serverCertificate;

	public static LoggingInterface log = new DefaultLogUtility();
	/**
	 * TRACE_WEBRTC is neither ERROR, WARNING nor INFO, so DefaultLogUtility writes it at debug
	 * priority.
	 */
	public static Constants.LogLevel logLevel = Constants.LogLevel.TRACE_WEBRTC;

	public static ICEServers ICEServers = new ICEServers();
	public static String defaultICEUsername = "";
	public static String defaultICEPassword = "";

	public static Camera.Size videoResolution;
	public static int fps = 30;
	public static boolean DTLS = false;
	public static CodecSet preferredCodecSet = new CodecSet();
	public static Configuration.AudioCodecType preferedAudioCodec = Configuration.AudioCodecType.AC_NOT_SPECIFIED;

	public static URL pushServerURL;

	public static List<CodecToReplace> replaceCodecSet = new ArrayList<CodecToReplace>();

	public static int dtmfToneDuration = 600;

	public static OrientationMode orientationMode;

	public static int ICECollectionTimeout = 0;

	public static ICEOptions iceOption = com.ixroto.mobile.api.utilities.ICEOptions.ICE_VANILLA;

	public static int defaultCameraMode = 1;

	public static ArrayList<String> nativeLibraryHashes = new ArrayList<String>(
			Arrays.asList("9dfb729f0f8308c7f2d9d42c17611a3e",
					"d6fa23810b70198f9a8e5f26aea8e629",
					"b652713b2d67cef5b39da8f124e6fc2d"));

	// Audit feature configuration
	public static boolean isAudit = false;
	public static int auditFrequence = 60;

	public static boolean forceDisableMediaOnHold = false;

	// Release Information
	public static String kandyVersion = "none";

	// Token
	public static String kandyToken;

	// Device ID
	public static String deviceId;

    // Device Native ID
    public static String deviceNativeId;

	// Token for REST header
	public static boolean sendKandyTokenInRestHeader = false;

	// SupportedFeatures
	public static SupportedFeatures supportedFeatures = new SupportedFeatures();

	public static String tokenRealm;

	public static AudioCodecConfiguration audioCodecConfiguration;

	public static String getNotificationUrl() {
		String notificationChannelString = "/rest/version/1/user/"
				+ Config.userName + "/websocket/" + Config.notificationChannelID;

		if (Config.notificationType.equals(Constants.NotificationType.WebSocket)) {

			String prefix = "";
			if (securedWSProtocol) {
				prefix = "wss://";
			} else {
				prefix = "ws://";
			}

			// Host and port fall back independently: a null host becomes restServerIp, and a zero
			// port becomes restServerPort + 1. The four branches cover each combination.
			if (webSocketServerIp == null && webSocketServerPort == 0) {
				return prefix + Config.restServerIp + ":"
						+ (Config.restServerPort + 1)
						+ notificationChannelString;
			} else if (webSocketServerIp == null && webSocketServerPort != 0) {
				return prefix + Config.restServerIp + ":"
						+ Config.webSocketServerPort + notificationChannelString;
			} else if (webSocketServerIp != null && webSocketServerPort == 0) {
				return prefix + Config.webSocketServerIp + ":"
						+ (Config.restServerPort + 1)
						+ notificationChannelString;
			} else {
				return prefix + Config.webSocketServerIp + ":"
						+ Config.webSocketServerPort + notificationChannelString;
			}
		} else if (Config.notificationType.equals(Constants.NotificationType.LongPolling)) {
			return Config.getUrlPrefix() + Config.getBaseUrl() + notificationChannelString;
		} else {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Unkonown notification type");
			return null;
		}
	}

	/**
	 * Carries no scheme; callers prepend getUrlPrefix().
	 */
	public static String getBaseUrl() {
		return restServerIp + ":" + restServerPort;
	}

	public static String getUrlPrefix() {
		if (requestHttpProtocol) {
			return "http://";
		} else {
			return "https://";
		}
	}

	public static boolean requestTurnCredential() {
		// Returns true at the first server whose URL starts with turn: or turns: and whose
		// username and password are both empty. STUN and other servers are skipped, and false
		// means every TURN server already has a username or a password.
		for (ICEServers.ICEServer iceServer : ICEServers.getIceServers()) {
			if (iceServer.getUrl().startsWith("turn:")
					|| iceServer.getUrl().startsWith("turns:")) {
				if (iceServer.getUsername().equals("")
						&& iceServer.getPassword().equals("")) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Owns the SDK's connection settings. The constructor binds to the object from
 * Configuration.getInstance, adds a logging adapter and sets a default subscription of the Call
 * service for 3600 seconds. applyConfiguration later copies one SpidrConfigurationData into that
 * configuration. It also reads the access token and device ids from the session user, so it only
 * carries real values after provisioning has filled that user. Primary and secondary server data
 * and the session holder are simply stored for other code to read. resetConfiguration puts the
 * connection fields in Configuration back to null, false or -1.
 */
package com.ixroto.kandy.settings;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.core.KandySession;
import com.ixroto.kandy.provider.logging.LoggingAdapter;
import com.ixroto.mobile.ServiceProvider;
import com.ixroto.mobile.api.utilities.AudioCodecConfiguration;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccessSettings class contains all the data needed to access the servers and also stores data in a form
 * that the core can understand and work with<BR>
 * Besides server data it contains SDK settings that change the internal behavior according to application needs
 *
 */
public final class AccessSettings {

	private static final Constants.SubscribeServices[] subscribeServices = { Constants.SubscribeServices.Call };
	
	private SpidrConfigurationData primaryData;
	private SpidrConfigurationData secondaryData;
	private Configuration configuration;
	private LoggingInterface loggingInterface;
	private SubscriptionParameters subscriptionParameters;
	private SessionHolder sessionHolder;

	public AccessSettings() {

		// The object returned here is kept, and every later setter in this class writes into it.
		this.configuration = Configuration.getInstance();
		this.configuration.setOrientationMode(OrientationMode.CAMERA_ORIENTATION_USES_STATUS_BAR);
		loggingInterface = new LoggingAdapter();
		configuration.setLogger(loggingInterface);
		subscriptionParameters = new SubscriptionParameters();
		// 3600 is the default subscription lifetime; applyConfiguration replaces it only with a
		// positive value.
		subscriptionParameters.setExpireTime(3600);
		subscriptionParameters.setServices(subscribeServices);
	}

	public final SubscriptionParameters getSubscriptionParameters() {
		return subscriptionParameters;
	}

	/**
	 * Method to update Access Settings with spidr parameters
	 */
	public final void applyConfiguration(SpidrConfigurationData spidrConfigurationData) {

		KandyLog.d("KandyAccessSettings", "setConfiguration: data: " + spidrConfigurationData);

		// We check if subscription expire time was set
		final int expireTime = spidrConfigurationData.getSubscriptionExpireTime();
		// Both -1 (the SpidrConfigurationData default) and 0 keep the current expire time, for
		// instance the 3600 set in the constructor.
		if (expireTime > 0) {
			subscriptionParameters.setExpireTime(expireTime);
		}

		this.configuration.setKandyVersion(spidrConfigurationData.getRestAPIVersion());

		// These values come from the session user, so calling this before the user has an access
		// token passes whatever the user holds, possibly null, to setKandyToken.
		String token = KandySession.getInstance().getUserSession().getUser().getAccessToken();
		String deviceId = Kandy.getSession().getKandyUser().getKandyDeviceId();
		String deviceNativeId = Kandy.getSession().getKandyUser().getNativeDeviceId();

		configuration.setDeviceId(deviceId);
		configuration.setDeviceNativeId(deviceNativeId);
		configuration.setKandyToken(token);

		String restServerAddress, webSocketServerAddress;
		int restServerPort, webSocketServerPort;
		boolean secured;

		restServerAddress = spidrConfigurationData.getRestServerAddress();
		configuration.setRestServerIp(restServerAddress);

		restServerPort = spidrConfigurationData.getRestServerPort();
		configuration.setRestServerPort(restServerPort);

		webSocketServerAddress = spidrConfigurationData.getWebSocketServerAddress();
		configuration.setWebSocketServerIp(webSocketServerAddress);

		webSocketServerPort = spidrConfigurationData.getWebSocketServerPort();
		configuration.setWebSocketServerPort(webSocketServerPort);

		// A zero or negative idle timeout leaves the configuration's existing value in place; the
		// field defaults to 0 in SpidrConfigurationData.
		if (spidrConfigurationData.getWebSocketIdleTimeout() > 0) {
			configuration.setWebSocketIdleTimeout(spidrConfigurationData.getWebSocketIdleTimeout());
		}

		secured = spidrConfigurationData.isWebSocketSecure();
		configuration.setSecuredWSProtocol(secured);

		configuration.setDtmfToneDuration(spidrConfigurationData.getDtmfToneDuration());

		// set ICE servers address
		ICEServers iceServers = new ICEServers();
		List<String> iceServersData = spidrConfigurationData.getIceServers();
		if (iceServersData != null && !iceServersData.isEmpty()) {
			for (String iceServerUrl : iceServersData) {
				iceServers.addICEServer(iceServerUrl);
			}
		}
		// A new ICEServers object always replaces the old one, so a null or empty list clears any
		// servers set before.
		configuration.setICEServers(iceServers);
		configuration.setIceOption(spidrConfigurationData.getIceOption());


		String requestHttpProtocolValue = spidrConfigurationData.getRestProtocol();
		secured = false;
		// Only "https", in any letter case, counts as secured; null, "http" or anything else does
		// not, and setRequestHttpProtocol receives the negation, which is true in those cases.
		if (requestHttpProtocolValue != null && requestHttpProtocolValue.equalsIgnoreCase("https")) {
			secured = true;
		}

		configuration.setRequestHttpProtocol(!secured);

		boolean auditEnabled = spidrConfigurationData.isAuditEnabled();
		configuration.setAuditEnabled(auditEnabled);
		// The frequency is copied only while auditing is on; with auditing off, the previous
		// frequency stays in Configuration.
		if (auditEnabled) {
			int auditFreq = spidrConfigurationData.getAuditFrequency();
			configuration.setAuditFrequence(auditFreq);
		}

		configuration.setDTLS(spidrConfigurationData.isDtlsEnabled());

		// A null codec set keeps whatever preferred set Configuration already has.
		if (spidrConfigurationData.getPreferredCodecSet() != null) {
			configuration.setPreferredCodecSet(spidrConfigurationData.getPreferredCodecSet());
		}

		List<String> featureList = spidrConfigurationData.getSupportedCallFeatures();

		// Names are matched exactly and unknown ones are dropped, so ["EARLY_MEDIA", "VIDEO"]
		// becomes a one-element array. A list with no known names still sets an empty array, while
		// a null or empty list leaves the previous features untouched.
		if (featureList != null && !featureList.isEmpty()) {
			ArrayList<String> features = new ArrayList<>();
			for (String feature : featureList) {
				if (feature.equals("EARLY_MEDIA")) {
					features.add(Constants.SupportedCallFeatures.EARLY_MEDIA.toString());
				} else if (feature.equals("RINGING_FEEDBACK")) {
					features.add(Constants.SupportedCallFeatures.RINGING_FEEDBACK.toString());
				}
			}

			String[] data = new String[features.size()];
			features.toArray(data);
			configuration.setSupportedCallFeatures(data);
		}

		// Same rule as the idle timeout: only a positive value overrides the current one.
		if (spidrConfigurationData.getIceCollectionTimeout() > 0) {
			configuration.setICECollectionTimeout(spidrConfigurationData.getIceCollectionTimeout());
		}
		
		final JSONObject audioCodecOptions = spidrConfigurationData.getAudioCodecOptions();
		if (audioCodecOptions != null) {
			try {
				AudioCodecConfiguration audioCodecConfiguration = null;
				// getString throws if "codecSet" is missing, which skips the whole audio block.
				// Only the exact, case-sensitive value "MOBILESDK" selects the preferred set; any
				// other value falls back to the WebRTC default set.
				String codecSet =  audioCodecOptions.getString("codecSet");
				if ("MOBILESDK".equals(codecSet)) {
					audioCodecConfiguration = new AudioCodecConfiguration(AudioCodecConfiguration.DefaultConfigurationType.MOBILESDK_PREFERRED_SET);
				} else {
					audioCodecConfiguration = new AudioCodecConfiguration(AudioCodecConfiguration.DefaultConfigurationType.WEBRTC_DEFAULT_SET);
				}
				
				// The optional keys are applied only when present. getBoolean and getInt throw on
				// a value of the wrong type, and then nothing reaches setAudioCodecConfigurations,
				// because that call comes last.
				if (audioCodecOptions.has("opusFec")) {
					audioCodecConfiguration.setOpusFec(audioCodecOptions.getBoolean("opusFec"));
				}
				if (audioCodecOptions.has("opusDtx")) {
					audioCodecConfiguration.setOpusDtx(audioCodecOptions.getBoolean("opusDtx"));
				}
				if (audioCodecOptions.has("ptime")) {
					audioCodecConfiguration.setPtime(audioCodecOptions.getInt("ptime"));
				}
				if (audioCodecOptions.has("opusMaxAverageBitRate")) {
					audioCodecConfiguration.setOpusMaxAverageBitRate(audioCodecOptions.getInt("opusMaxAverageBitRate"));
				}
				if (audioCodecOptions.has("opusMaxPlaybackRate")) {
					audioCodecConfiguration.setOpusMaxPlaybackRate(audioCodecOptions.getInt("opusMaxPlaybackRate"));
				}
				Configuration.getInstance().setAudioCodecConfigurations(audioCodecConfiguration);
			} catch (JSONException e) {
				e.printStackTrace();
				KandyLog.w("KandyAccessSettings", "setConfiguration: " + e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Gets the secondary server address, port, version <BR>
	 *
	 * @return SpidrConfigurationData that holds the server connection data
	 */
	public final SpidrConfigurationData getSecondaryData() {
		return secondaryData;
	}

	/**
	 * Gets the primary server address, port, version<BR>
	 *
	 * @return SpidrConfigurationData that holds the server connection data
	 */
	public final SpidrConfigurationData getPrimaryData() {
		return primaryData;
	}

	/**
	 * Sets the primary server address, port, version
	 *
	 * @param data - The data to set
	 */
	public final void setPrimaryData(SpidrConfigurationData data) {
		this.primaryData = data;
	}

	/**
	 * Sets the secondary server address, port, version
	 *
	 * @param data - The data to set
	 */
	public final void setSecondaryData(SpidrConfigurationData data) {
		this.secondaryData = data;
	}

	/**
	 * Gets current SDK version
	 * @return String SDK version
	 */
	public static String getSdkVersion() {
		// Static, so it needs no AccessSettings instance; the version comes from ServiceProvider
		// rather than from any field here.
		return ServiceProvider.getInstance(Kandy.getApplicationContext()).getVersion();
	}

	/**
	 * Gets the session holder <BR>
	 *
	 * @return SessionHolder
	 */
	public final SessionHolder getSessionHolder() {
		return sessionHolder;
	}

	public final void setSessionHolder(SessionHolder sessionHolder) {
		this.sessionHolder = sessionHolder;
	}

	/**
	 * Gets the configuration which holds all the data to connect to the servers
	 *
	 * @return Configuration instance
	 */
	public final Configuration getConfiguration() {
		return configuration;
	}

	public final void resetConfiguration() {

		// Ports go to -1, the same unset value SpidrConfigurationData uses. Device ids,
		// subscription parameters, the idle and ICE collection timeouts, DTMF duration, ICE
		// option, call features and audio codec settings are not touched here and keep their last
		// applied values.
		configuration.setUsername(null);
		configuration.setPassword(null);
		configuration.setKandyVersion(null);
		configuration.setKandyToken(null);

		configuration.setRestServerIp(null);
		configuration.setRestServerPort(-1);
		configuration.setWebSocketServerIp(null);
		configuration.setWebSocketServerPort(-1);
		configuration.setSecuredWSProtocol(false);

		ICEServers iceServers = new ICEServers();
		configuration.setICEServers(iceServers);
		configuration.setRequestHttpProtocol(false);
		configuration.setAuditEnabled(false);
		configuration.setAuditFrequence(-1);
		configuration.setDTLS(false);
		configuration.setPreferredCodecSet(new CodecSet(null, null));
	}
}

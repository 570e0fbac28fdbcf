/*
 * Holds process-wide settings in one lazily built instance and builds a JSON diagnostic report.
 * The host URL is chosen from KandyConfig.environment when the instance is first made, and it
 * changes only through setKandyHostURL or the public field. getJsonReport gathers the SDK version,
 * the session's user and domain through Kandy.getSession, the API version and host, and the SPiDR
 * configuration and version from the call provider. Each value is added in its own try, so one
 * failed put leaves the rest intact. getReport turns that report into indented text with passwords
 * unmasked.
 */
package com.ixroto.kandy.internal.settings;

import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.registration.RegistrationManager;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.api.utilities.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide settings. The host URL starts at the default for the configured environment and can
 * be replaced at runtime. 001's classes know the client settings here as ClientConfig.
 */
public class KandySettings implements IKandyGlobalSettings {
    private static final String TAG = KandySettings.class.getSimpleName();
    /**
     * Created on the first getInstance call; every later call returns that same object, so a host
     * URL change lasts for the rest of the process.
     */
    private static KandySettings instance = null;
    /**
     * Public, so it can also be written directly without going through setKandyHostURL. getApiInfo
     * reports whichever value it holds.
     */
    public String hostUrl;
    /**
     * No code in this class assigns it, so getEnableLoginWithoutPassword returns false.
     */
    private boolean enableLoginWithoutPassword;
    /**
     * Client settings that 001's connect answer carried; no request of this library gets them, so
     * they keep their defaults (off).
     */
    private boolean wakeupDestinationBeforeCall;
    /**
     * Like the fields above, nothing in this class assigns it, so isEnableUseCredentialsInHeader
     * returns false.
     */
    private boolean useCredentialsInHeader;

    private KandySettings() {
        // Computed once for the single instance, so a later change to KandyConfig.environment does
        // not move the host.
        hostUrl = defaultHostUrl();
    }

    public static KandySettings getInstance() {
        if (instance == null) {
            instance = new KandySettings();
        }
        return instance;
    }


    @Override
    public void setKandyDomainSecret(String apiSecret) {
        // The secret is stored in the session's domain info, not in this object.
        KandyManager.getInstance().getConnectionManager().getDomainInfo().setApiSecret(apiSecret);
    }

    @Override
    public void setKandyHostURL(String url) {
        // Stored as given, with no check. A null URL makes getApiInfo leave out api_host, because
        // JSONObject.put with a null value removes the key instead of storing it.
        hostUrl = url;
    }

    @Override
    public String getKandyHostURL() {
        return hostUrl;
    }

    /**
     * @return whether users log in without a password, so that provisioning returns none
     */
    public boolean getEnableLoginWithoutPassword() {
        return enableLoginWithoutPassword;
    }

    /**
     * @return whether the callee is woken by a push before a call reaches it
     */
    public boolean isWakeupDestinationBeforeCallEnabled() {
        return wakeupDestinationBeforeCall;
    }

    /**
     * @return whether requests carry their keys and tokens in headers rather than in the URL
     */
    public boolean isEnableUseCredentialsInHeader() {
        return useCredentialsInHeader;
    }

    /**
     * Builds the report of the Kandy SDK, Kandy API and SPiDR SDK settings.
     *
     * @param hidePasswords whether passwords are masked in the report
     * @return the report as JSON
     */
    public JSONObject getJsonReport(boolean hidePasswords) {
        final String METHOD = "getJsonReport: ";
        KandyLog.debug(TAG, METHOD + "hidePasswords: " + hidePasswords);

        // The result nests three objects under one report key: kandy_sdk with version, user_info
        // and domain_data; kandy_api with the API version and host; and spidr_sdk with
        // configuration and version. JSONObject keeps no key order, so the printed order can
        // differ from the order of the puts.
        JSONObject report = new JSONObject();
        JSONObject reportBody = new JSONObject();
        JSONObject kandySdk = new JSONObject();


        // Each put has its own try, so a JSONException on one entry is logged and the rest of the
        // report is still built. The failed key is simply absent.
        try {
            kandySdk.put("version", getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.error(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            // hidePasswords reaches only the user section and the SPiDR configuration;
            // getDomainData takes no such flag.
            kandySdk.put("user_info", getUserInfo(hidePasswords));
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.error(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            kandySdk.put("domain_data", getDomainData());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.error(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            reportBody.put("kandy_sdk", kandySdk);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.error(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }
        try {
            reportBody.put("kandy_api", getApiInfo());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.error(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        // The SPiDR section is built on its own and attached under spidr_sdk only after both of
        // its entries have been tried.
        JSONObject spidrSdk = new JSONObject();
        try {
            spidrSdk.put("configuration", getConfigurationInfo(hidePasswords));
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.error(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }
        try {
            // The call provider and its SPiDR service are fetched here and again inside
            // getConfigurationInfo. Only JSONException is caught, so any other exception from this
            // chain leaves getJsonReport.
            spidrSdk.put("version", KandyManager.getInstance().getProviders().getCallProvider().getSpidrService().getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            reportBody.put("spidr_sdk", spidrSdk);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.error(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            report.put("report", reportBody);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.error(TAG, "getReport:  " + e.getLocalizedMessage(), e);
        }


        return report;
    }

    /**
     * @return the report with unmasked passwords, indented when possible
     */
    @Override
    public String getReport() {
        final String METHOD = "getReport: ";
        KandyLog.debug(TAG, METHOD + " ");
        // Passing false means this text report never masks passwords; masked output needs
        // getJsonReport(true).
        JSONObject report = getJsonReport(false);
        String jsonStr = "";

        try {
            // Indents nested objects by four spaces. If that throws, the compact one-line form
            // from toString() is returned instead.
            jsonStr = report.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + " " + e.getLocalizedMessage() + " Will be returned simple json string", e);
            jsonStr = report.toString();
        }

        return jsonStr;
    }
    /**
     * @return the host URL for the configured environment
     */
    private static String defaultHostUrl() {
        String sourceUrl;

        // Only PRODUCTION maps to the production host. DEVELOPMENT and any other environment value
        // fall to the development host.
        switch (KandyConfig.environment) {
            case DEVELOPMENT:
                sourceUrl = "https://dev-api.service.example";
                break;
            case PRODUCTION:
                sourceUrl = "https://api.service.example";
                break;
            default:
                sourceUrl = "https://dev-api.service.example";
                break;
        }
        return sourceUrl;
    }


    /**
     * @return the key, secret and name of the session's domain
     */
    private JSONObject getDomainData() {
        final String METHOD = "getKandyDomain: ";

        // All three values are read from the session's domain through Kandy.getSession, not from
        // fields of this object.
        String apiKey = Kandy.getSession().getKandyDomain().getApiKey();
        String secret = Kandy.getSession().getKandyDomain().getApiSecret();
        String name = Kandy.getSession().getKandyDomain().getName();


        JSONObject domainData = new JSONObject();

        try {
            // A null value, such as a domain with no name yet, leaves that key out, since
            // JSONObject.put with null removes the key. Unlike user_info, this section has no "NA"
            // substitute.
            domainData.put("api_key", apiKey);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + " " + e.getLocalizedMessage(), e);
        }

        try {
            // The secret is written as stored; no masking flag reaches this method.
            domainData.put("api_secret", secret);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + " " + e.getLocalizedMessage(), e);
        }

        try {
            domainData.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + " " + e.getLocalizedMessage(), e);
        }


        return domainData;
    }

    private String getVersion() {
        // A fixed string, reported as the version under kandy_sdk; it is not read from any build
        // setting.
        return "1.4.107";
    }

    /**
     * @return the API version and host
     */
    private JSONObject getApiInfo() {
        final String METHOD = "getKandyAPIInfo: ";
        JSONObject apiInfo = new JSONObject();
        // The version comes from KandyConfig and the host from getKandyHostURL, so the report
        // reflects any host set at runtime.
        String apiVersion = KandyConfig.version;
        String hostUrl = getKandyHostURL();
        try {
            apiInfo.put("api_version", apiVersion);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + " " + e.getLocalizedMessage(), e);
        }

        try {
            apiInfo.put("api_host", hostUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + " " + e.getLocalizedMessage(), e);
        }

        return apiInfo;
    }

    /**
     * @return the session user's data, with "NA" for missing values
     */
    private JSONObject getUserInfo(boolean hidePasswords) {
        final String METHOD = "getKandyUserInfo: ";

        JSONObject userInfo = new JSONObject();
        // Each missing string becomes "NA", so these four keys appear even when the session user
        // has no values.
        String user = Kandy.getSession().getKandyUser().getUser();
        if (user == null) {
            user = "NA";
        }

        String userId = Kandy.getSession().getKandyUser().getUserId();
        if (userId == null) {
            userId = "NA";
        }

        String password = Kandy.getSession().getKandyUser().getPassword();

        // There are three outcomes: no password gives "NA"; any password with hidePasswords set
        // gives eight asterisks; otherwise the raw text is reported. A 3-character password and a
        // 20-character one both become ********, so the length is not shown.
        if (password != null) {
            if (hidePasswords) {
                password = "********";
            }
        } else {
            password = "NA";
        }

        String deviceId = Kandy.getSession().getKandyUser().getDeviceId();
        if (deviceId == null) {
            deviceId = "NA";
        }

        try {
            userInfo.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + " " + e.getLocalizedMessage(), e);
        }
        try {
            userInfo.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + " " + e.getLocalizedMessage(), e);
        }
        try {
            userInfo.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + " " + e.getLocalizedMessage(), e);
        }
        try {
            userInfo.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + " " + e.getLocalizedMessage(), e);
        }

        return userInfo;
    }

    /**
     * @return the SPiDR SDK configuration, with "NA" for missing values
     */
    private JSONObject getConfigurationInfo(boolean hidePasswords) {
        final String METHOD = "getSPiDRSDKConfiguration: ";

        JSONObject configurationInfo = new JSONObject();
        // Reads the live SPiDR configuration from the call provider. Missing strings and objects
        // become "NA", while primitive values go in as they are.
        Configuration configuration = KandyManager.getInstance().getProviders().getCallProvider().getSpidrService().getConfiguration();

        String userName = configuration.getUsername();
        if (userName == null) {
            userName = "NA";
        }
        String password = configuration.getPassword();
        if (password != null) {
            if (hidePasswords) {
                password = "********";
            }
        } else {
            password = "NA";
        }
        String restServerIp = configuration.getRestServerIp();
        if (restServerIp == null) {
            restServerIp = "NA";
        }

        String webSocketServerIp = configuration.getWebSocketServerIp();
        if (webSocketServerIp == null) {
            webSocketServerIp = "NA";
        }

        String launchVideoResolution = "NA";
        // The resolution is reported as width x height when one is set.
        if (configuration.getVideoResolution() != null) {
            // For example, a resolution 640 wide and 480 high is reported as 640x480.
            launchVideoResolution = configuration.getVideoResolution().width + "x"
                    + configuration.getVideoResolution().height;
        }

        // Ports, the HTTP flag, DTLS, the audit settings and the DTMF duration are primitives, so
        // they are reported unchanged, with no "NA" case.
        int restServerPort = configuration.getRestServerPort();
        int webSocketSserverPort = configuration.getWebSocketServerPort();
        boolean requestProtocolHttp = configuration.getRequestHttpProtocol();


        boolean dtls = configuration.isDTLS();

        int subscriptionExpires;
        // If reading the expiry time throws NullPointerException, -1 is reported instead, so the
        // key is still present.
        try {
            subscriptionExpires = configuration.getSubscriptionExpireTime();
        } catch (NullPointerException e) {
            subscriptionExpires = -1;
        }
        String certificate = "NA";
        if (configuration.getServerCertificate() != null) {
            // The report holds the certificate's toString() text, not its encoded form.
            certificate = configuration.getServerCertificate().toString();
        }

        boolean auditEnable = configuration.isAuditEnabled();
        int auditFrequence = configuration.getAuditFrequence();
        String orientationMode = "NA";
        if (configuration.getOrientationMode() != null) {
            orientationMode = configuration.getOrientationMode().name();
        }
        int dtmfToneDuration = configuration.getDtmfToneDuration();

        String defCameraPosition = "NA";
        // Any value other than 0 or 1 leaves "NA".
        int camera = configuration.getDefaultCameraMode();
        // 0 is the back camera, 1 the front camera
        if (camera == 0) {
            defCameraPosition = "CAMERA_FACING_BACK";
        } else if (camera == 1) {
            defCameraPosition = "CAMERA_FACING_FRONT;";
        }
        String subLocalization = "NA";
        String connectionType = "NA";

        // The notification type's enum name is reported under the key connection_type.
        if (configuration.getNotificationType() != null) {
            connectionType = configuration.getNotificationType().name();
        }
        String subscriptionId = "NA";
        // loadSubscriptionId is called twice: once to test for null and once to read the value. A
        // null id is reported as "NA".
        if (RegistrationManager.getInstance().loadSubscriptionId() != null) {
            subscriptionId = RegistrationManager.getInstance().loadSubscriptionId();
        }


        // Reported as the name of the Opus entry of the codec enum, not read from the
        // configuration object.
        String preferedAudioCodec = Configuration.AudioCodecType.AC_OPUS.name();
        String iceServerUri = "";
        String iceServeIp = "";
        String iceServeIport = "";

        if (iceServerUri != null && !iceServerUri.isEmpty()) {
            if (iceServerUri.contains(":")) {
                String[] param = iceServerUri.split(":");
                if (param.length > 0) {
                    iceServeIp = param[0];
                    if (param.length >= 2) {
                        iceServeIport = param[1];
                    }
                }
            } else {
                iceServeIp = iceServerUri;
            }
        } else if (iceServerUri == null) {
            iceServerUri = "NA";
        }
        try {
            // Keys are written one per try block in a fixed sequence, but JSONObject does not keep
            // insertion order, so the output order can differ.
            configurationInfo.put("user_name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("user_password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("rest_server_ip", restServerIp);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("rest_server_port", restServerPort);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("web_socket_server_ip", webSocketServerIp);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("request_protocol_http", requestProtocolHttp);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("web_socket_server_port", webSocketSserverPort);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("connection_type", connectionType);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("dtls", dtls);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("certificate", certificate);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("ice_server_ip", iceServeIp);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("ice_server_port", iceServeIport);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("ice_server_uri", iceServerUri);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("audit_enable", auditEnable);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("audit_frequency", auditFrequence);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("camera_position", defCameraPosition);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("subscription_id", subscriptionId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("dtmf_tone_duration", dtmfToneDuration);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("subscription_expires", subscriptionExpires);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("prefered_audio_codec", preferedAudioCodec);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("subscription_localization", subLocalization);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("orientation_mode", orientationMode);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        try {
            configurationInfo.put("video_resolution", launchVideoResolution);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.warn(TAG, METHOD + e.getLocalizedMessage(), e);
        }
        return configurationInfo;
    }


}

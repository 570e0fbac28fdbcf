package com.ixroto.kandy.connection.model;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.provider.logging.LoggingAdapter;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.ServiceProvider;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.util.List;

/**
 * Applies a SpidrConfiguration to the Configuration from Configuration.getInstance(). It also
 * holds the subscription parameters used for WebSocket call notifications.
 */
public class ConfigurationManager {

    private static final String TAG = ConfigurationManager.class.getSimpleName();

    private static final Constants.NotificationType notificationType
        = Constants.NotificationType.WebSocket;

    private static final Constants.SubscribeServices[] subscribeServices =
        new Constants.SubscribeServices[]{ Constants.SubscribeServices.Call };

    private LoggingInterface logger;

    private Configuration configuration;


    private SubscriptionParameters subscriptionParameters;


    /**
     * Constructing a manager resets the orientation mode and logger on that instance. Subscription
     * defaults are 3600 s, WebSocket, and the call service only.
     */
    public ConfigurationManager() {
        configuration = Configuration.getInstance();
        configuration.setOrientationMode(OrientationMode.CAMERA_ORIENTATION_USES_STATUS_BAR);

        logger = new LoggingAdapter();
        configuration.setLogger(logger);


        subscriptionParameters = new SubscriptionParameters();
        subscriptionParameters.setExpireTime(3600);
        subscriptionParameters.setNotificationType(notificationType);
        subscriptionParameters.setServices(subscribeServices);
    }

    public SubscriptionParametersInterface getSubscriptionParameters() {
        return subscriptionParameters;
    }

    public Configuration getConfiguration() {
        return configuration;
    }


    /**
     * spidrConfiguration must not be null, or the first getter throws. Fields the response lacked
     * pass their defaults through unchanged (-1 ports, null addresses, false flags); only the
     * expire time is checked.
     */
    public void setConfiguration(SpidrConfiguration spidrConfiguration) {

        KandyLog.debug(TAG, "setConfiguration: data: " + spidrConfiguration);

        {
            int ssexpires = spidrConfiguration.getSubscriptionExpireTimeSeconds();

            // Only a positive value replaces the expire time. A missing field (-1) therefore keeps
            // 3600, or the last positive value set.
            if (ssexpires > 0) {
                subscriptionParameters.setExpireTime(ssexpires);
            }
        }

        {
            String RestServerIp = spidrConfiguration.getRestServerAddress();

            configuration.setRestServerIp(RestServerIp);

        }

        {
            int RestServerPort = spidrConfiguration.getRestServerPort();
            configuration.setRestServerPort(RestServerPort);
        }

        {
            String WebSocketServerIp = spidrConfiguration.getWebSocketServerAddress();
            configuration.setWebSocketServerIp(WebSocketServerIp);
        }

        {
            int WebSocketServerPort = spidrConfiguration.getWebSocketServerPort();
            configuration.setWebSocketServerPort(WebSocketServerPort);
        }

        {
            boolean webSocketSecure = spidrConfiguration.isWebSocketSecure();
            configuration.setSecuredWSProtocol(webSocketSecure);
        }

        {
            String iceServerAddress = spidrConfiguration.getIceServerAddress();
            int IceServerPort = spidrConfiguration.getIceServerPort();
        }

        {
            // A fresh set is built on every call, so an absent or empty list clears any ICE
            // servers set before.
            ICEServers iceServers = new ICEServers();

            List<String> configIceServers = spidrConfiguration.getIceServers();
            if (configIceServers != null && !configIceServers.isEmpty()) {
                for (String configIceServer : configIceServers) {
                    iceServers.addICEServer(configIceServer);
                }
            }

            configuration.setICEServers(iceServers);
        }


        {
            boolean useHttpProtocol = false;

            String restProtocol = spidrConfiguration.getRestProtocol();

            if (restProtocol != null && restProtocol.equalsIgnoreCase("https")) {
                useHttpProtocol = true;
            }

            configuration.setRequestHttpProtocol(!useHttpProtocol);

        }


        {
            boolean isAuditEnable = spidrConfiguration.isAuditEnable();
            configuration.setAuditEnabled(isAuditEnable);

            // The frequency is pushed only while auditing is on; otherwise the previous frequency
            // stays.
            if (isAuditEnable) {
                int auditPacketFrequency = spidrConfiguration.getAuditPacketFrequency();
                configuration.setAuditFrequence(auditPacketFrequency);
            }
        }

        {
            boolean useDtls = spidrConfiguration.isUseDtls();
            configuration.setDTLS(useDtls);
        }

        {
            Configuration.AudioCodecType audioCodecType = spidrConfiguration.getPreferredAudioCodec();
            configuration.setPreferedAudioCodec(audioCodecType);
        }

    }

    /**
     * Version reported by the ServiceProvider for the Kandy application context.
     */
    public String getVersion2(){
        String version = ServiceProvider.getInstance(Kandy.getApplicationContext()).getVersion();
        return version;
    }
}

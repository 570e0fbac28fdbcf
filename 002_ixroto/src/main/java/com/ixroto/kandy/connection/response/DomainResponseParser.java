/*
 * Turns the JSON answer of a domain request into DomainData and hands it to a DomainDataListener.
 * parseResponse reads the domain name and token, then calls the static parseSpidrConfiguration,
 * which LoginResponseParser also uses on its own responses. Each JSON key is read in its own try
 * block. A missing key or one of the wrong type only logs a warning and leaves that field at its
 * default, and parsing goes on with the next key. Only a null response is reported as a failure; a
 * non-null response is passed to onDomainData even when every key is missing.
 */
package com.ixroto.kandy.connection.response;

import com.ixroto.kandy.connection.model.DomainData;
import com.ixroto.kandy.connection.model.SpidrConfiguration;
import com.ixroto.kandy.services.access.BaseResponseHandler;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.api.utilities.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainResponseParser extends BaseResponseHandler {

    private static final String TAG = DomainResponseParser.class.getSimpleName();

    @Override
    public void parseResponse(JSONObject result) {

        // A null result reports code 501 through notifyFailure and returns before the listener
        // cast, so onDomainData is not called.
        if (result == null) {
            String msg = " empty response";
            this.notifyFailure(501, msg);

            return;
        }

        String domainName = null;
        try {
            // getString throws when the key is absent. The catch leaves domainName null instead of
            // aborting, so DomainData can carry a null name.
            domainName = result.getString("domain_name");
        } catch (JSONException ex)  {
            KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
        }
        
        String accessToken = null;
        try {
            accessToken = result.getString("domain_access_token");
        } catch (JSONException ex)  {
            KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
        }

        // Built before the configuration check so that both branches below deliver the same name
        // and token.
        DomainData domainData = new DomainData();
        domainData.setAccessToken(accessToken);
        domainData.setDomainName(domainName);

        // Without the key, the listener gets DomainData whose configuration is null. The early
        // return skips a call that would return null anyway.
        if (!result.has("spidr_configuration")){
            KandyLog.warn(TAG, "parseResponse:  missing spidrConfiguration in JSON resnse");

            ((DomainDataListener) listener).onDomainData(domainData);

            return;
        }

        // Can still return null when the key exists but its value is not a JSON object.
        SpidrConfiguration configuration = parseSpidrConfiguration(result);

        domainData.setSpidrConfiguration(configuration);

        ((DomainDataListener) listener).onDomainData(domainData);
    }

    /**
     * Static so that login parsing can reuse it. It expects the outer response object, not the
     * spidr_configuration object itself. It returns null for null data, a missing key or a
     * non-object value. Otherwise it returns a SpidrConfiguration even if none of the inner keys
     * parse.
     */
    public static SpidrConfiguration parseSpidrConfiguration(JSONObject data) {

        KandyLog.debug(TAG, "parseSpidrConfiguration: data: " + data);

        if (data == null) {
            KandyLog.warn(TAG, "parseSpidrConfiguration:  empty data");
            return null;
        }

        if (!data.has("spidr_configuration")){
            KandyLog.warn(TAG, "parseSpidrConfiguration:  data not contain spidr_configuration");

            return null;
        }


        // Created before the inner object is fetched; the catch below discards it by returning
        // null.
        SpidrConfiguration spidrConfiguration = new SpidrConfiguration();

        JSONObject spidrConfigurationJson;
        try {
            // getJSONObject throws when the value is not an object, for example a string or number
            // under spidr_configuration.
            spidrConfigurationJson = data.getJSONObject("spidr_configuration");

        } catch (JSONException ex)  {
            KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            KandyLog.warn(TAG, "parseResponse:  missing spidrConfiguration in JSON data");
            return null;
        }

        {
            try {
                // Each block sets one field. On a missing key the setter is never reached, so the
                // field keeps the default declared in SpidrConfiguration.
                spidrConfiguration.setRestServerAddress(spidrConfigurationJson.getString("REST_server_address"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                // A missing key or a non-numeric value throws here and leaves the port at -1.
                spidrConfiguration.setRestServerPort(spidrConfigurationJson.getInt("REST_server_port"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                spidrConfiguration.setWebSocketServerAddress(spidrConfigurationJson.getString("webSocket_server_address"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                spidrConfiguration.setWebSocketServerPort(spidrConfigurationJson.getInt("webSocket_server_port"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                spidrConfiguration.setWebSocketSecure(spidrConfigurationJson.getBoolean("webSocket_secure"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                spidrConfiguration.setIceServerAddress(spidrConfigurationJson.getString("ICE_server_address"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                spidrConfiguration.setIceServerPort(spidrConfigurationJson.getInt("ICE_server_port"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                // The list is stored only after every element has been read, so one failing
                // element discards the whole list and iceServers stays null.
                JSONArray iceServers = spidrConfigurationJson.getJSONArray("ICE_servers");
                // Sized to the array length because every element is added.
                List<String> iceServersList = new ArrayList<String>(iceServers.length());

                for (int i = 0; i < iceServers.length(); i++) {
                    String iceServer = iceServers.getString(i);
                    iceServersList.add(iceServer);
                }

                spidrConfiguration.setIceServers(iceServersList);
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                spidrConfiguration.setSubscriptionExpireTimeSeconds(spidrConfigurationJson.getInt("subscription_expire_time_seconds"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                spidrConfiguration.setRestProtocol(spidrConfigurationJson.getString("REST_protocol"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                spidrConfiguration.setServerCertificate(spidrConfigurationJson.getString("server_certificate"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                spidrConfiguration.setUseDtls(spidrConfigurationJson.getBoolean("use_DTLS"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                // Read whether or not audit ends up enabled; ConfigurationManager decides later
                // whether the frequency is used.
                spidrConfiguration.setAuditEnable(spidrConfigurationJson.getBoolean("audit_enable"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                spidrConfiguration.setAuditPacketFrequency(spidrConfigurationJson.getInt("audit_packet_frequency"));
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        {
            try {
                // Numeric code from the server, mapped below: 0 is PCMA, 1 PCMU, 2 OPUS, 3 ISAC
                // and 4 not specified.
                int audioCodecEnumValue = spidrConfigurationJson.getInt("preferred_audio_codec_enum");

                Configuration.AudioCodecType audioCodecType;

                switch (audioCodecEnumValue) {
                    case 0:
                        audioCodecType = Configuration.AudioCodecType.AC_PCMA;
                        break;
                    case 1:
                        audioCodecType = Configuration.AudioCodecType.AC_PCMU;
                        break;
                    case 2:
                        audioCodecType = Configuration.AudioCodecType.AC_OPUS;
                        break;
                    case 3:
                        audioCodecType = Configuration.AudioCodecType.AC_ISAC;
                        break;
                    case 4:
                        audioCodecType = Configuration.AudioCodecType.AC_NOT_SPECIFIED;
                        break;
                    // Any other number, for example 7 or -1, falls back to AC_OPUS, the same as
                    // the field default used when the key is missing.
                    default:
                        audioCodecType = Configuration.AudioCodecType.AC_OPUS;
                        break;
                }

                spidrConfiguration.setPreferredAudioCodec(audioCodecType);
            } catch (JSONException ex) {
                KandyLog.warn(TAG, "parseResponse:  " + ex.getLocalizedMessage());
            }
        }

        // Fields whose keys failed stay at their defaults, so callers cannot tell an absent value
        // from a server value equal to the default.
        return spidrConfiguration;
    }
}

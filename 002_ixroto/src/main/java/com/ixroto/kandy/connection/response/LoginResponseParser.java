/*
 * Parses a login response into LoginData and hands it to the ConnectionDataListener given to the
 * constructor. Domain, user and server configuration are all read from the same top-level object;
 * the configuration goes through DomainResponseParser.parseSpidrConfiguration. A missing key is
 * logged with its exception and left null, so only a null response is reported as a failure.
 */
package com.ixroto.kandy.connection.response;

import com.ixroto.kandy.connection.model.LoginData;
import com.ixroto.kandy.connection.model.SpidrConfiguration;
import com.ixroto.kandy.internal.model.DomainInfo;
import com.ixroto.kandy.internal.model.UserInfo;
import com.ixroto.kandy.services.access.BaseResponseHandler;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseParser extends BaseResponseHandler {

    private static final String TAG = LoginResponseParser.class.getSimpleName();


    /**
     * The listener passed to the superclass is cast back to ConnectionDataListener in
     * parseResponse.
     */
    public LoginResponseParser(final ConnectionDataListener dataListener) {
        super(dataListener);
    }

    @Override
    public void parseResponse(JSONObject result) {

        KandyLog.debug(TAG, "parseResponse: result: " + result);

        // Gives the same 501 failure as DomainResponseParser. This check also means the two static
        // parsers below never return null on this path.
        if (result == null) {
            String msg = " empty response";
            this.notifyFailure(501, msg);

            return;
        }

        DomainInfo domainData = parseDomainData(result);
        UserInfo userData = parseUserData(result);
        // Null when the response has no usable spidr_configuration object; LoginData then carries
        // null.
        SpidrConfiguration spidrConfiguration = DomainResponseParser.parseSpidrConfiguration(result);

        LoginData loginData = new LoginData();
        loginData.setDomainData(domainData);
        loginData.setUserData(userData);
        loginData.setSpidrConfiguration(spidrConfiguration);

        ((ConnectionDataListener)listener).onConnectionData(loginData);
    }

    /**
     * Reads the same domain_name and domain_access_token keys as DomainResponseParser, but into
     * DomainInfo. It returns null only for null data.
     */
    public static DomainInfo parseDomainData(JSONObject data) {

        KandyLog.debug(TAG, "parseDomainData: data: " + data);

        if (data == null) {
            KandyLog.warn(TAG, "parseDomainData:  empty data");
            return null;
        }

        DomainInfo domainData = new DomainInfo();
        try {
            domainData.setName(data.getString("domain_name"));
        } catch (JSONException ex)  {
            KandyLog.warn(TAG, "parseDomainData:  " + ex.getLocalizedMessage(), ex);
        }

        try {
            domainData.setToken(data.getString("domain_access_token"));
        } catch (JSONException ex)  {
            KandyLog.warn(TAG, "parseDomainData:  " + ex.getLocalizedMessage(), ex);
        }

        return domainData;
    }

    /**
     * Each key is read separately, so a missing device_id still lets the user token be stored.
     */
    public static UserInfo parseUserData(JSONObject data) {

        KandyLog.debug(TAG, "parseUserData: data: " + data);

        if (data == null) {
            KandyLog.warn(TAG, "parseUserData:  empty data");
            return null;
        }

        UserInfo userData = new UserInfo();

        try {
            userData.setDeviceId(data.getString("device_id"));
        } catch (JSONException ex)  {
            KandyLog.warn(TAG, "parseUserData:  " + ex.getLocalizedMessage(), ex);
        }

        try {
            userData.setToken(data.getString("user_access_token"));
        } catch (JSONException ex)  {
            KandyLog.warn(TAG, "parseUserData:  " + ex.getLocalizedMessage(), ex);
        }

        return userData;
    }

}

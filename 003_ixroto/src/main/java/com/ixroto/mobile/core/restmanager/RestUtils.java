/*
 * Static helpers for building REST requests from global Config state. createGetRequestURL turns a
 * base URL plus parameters into a query string. getDefaultHeaders builds a new header set on each
 * call, adding either a token header or Basic credentials unless the login type is one of the two
 * anonymous types. getDefaultHeadersForBody adds a JSON Content-Type to that default set.
 */
package com.ixroto.mobile.core.restmanager;

import android.util.Base64;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * The type Rest utils.
 */
public class RestUtils {

    private static final String TAG = "RestUtils";

    /**
     * Charset name passed to URLEncoder, which throws UnsupportedEncodingException if the runtime
     * rejects it.
     */
    static final String UTF_8 = "UTF-8";

    static String createGetRequestURL(final String baseURL, final RestRequestHttpParameters httpParameters) {
        List<RestParameter> getParams = httpParameters.getParams();

        // With no parameters the base URL comes back unchanged, with no trailing '?'.
        if (getParams.isEmpty()) {
            return baseURL;
        }

        StringBuffer combinedParams = new StringBuffer();
        combinedParams.append(baseURL);
        combinedParams.append('?');

        for (RestParameter p : getParams) {
            String name = p.getName();
            String value = p.getValue();

            try {
                value = URLEncoder.encode(value, UTF_8);
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the raw value is still appended below, so the request is sent
                // with it unencoded.
                LogManager.log(Constants.LogLevel.WARNING, TAG, "Get parameter " + name + " = " + value + " " +
                        "can't be encoded. UTF-8 encoding is not supported! Will add the parameter without encoding.");
            }

            // The buffer holds exactly baseURL plus '?' until the first parameter is written, so
            // "&" is prefixed only from the second parameter on.
            combinedParams.append((combinedParams.length() > baseURL.length() + 1 ? "&" : "") + name + "=" + value);
        }

        return combinedParams.toString();
    }

    static RestHeader getDefaultHeaders() {
        String baseUrl = Config.getBaseUrl();

        RestHeader messageHeader = new RestHeader();

        messageHeader.addHeaderItem("Host", baseUrl);
        messageHeader.addHeaderItem("Connection", "keep-alive");
        messageHeader.addHeaderItem("Accept", "application/json");

        // Anonymous login types get no credential header at all.
        if (!Constants.LoginType.TOKEN_BASED_ANONYMOUS.equals(Config.loginType) && !Constants.LoginType.REGULAR_ANONYMOUS.equals(Config.loginType)) {
            // The token header is used only when a version is set, is not "none", and sending it
            // in the header is enabled; otherwise Basic credentials are built.
            if (Config.kandyVersion != null && !Config.kandyVersion.equals("none") && Config.sendKandyTokenInRestHeader) {
                messageHeader.addHeaderItem("KANDY-KEY", Config.kandyToken);
            } else {
                String userName = Config.userName;
                String authorizationName = Config.authName;
                String password = Config.password;
                String authorizationString;
                // authName wins when it is non-null and non-empty; otherwise userName is used, so
                // authName "a" with password "p" encodes "a:p".
                authorizationString = (authorizationName != null && !authorizationName.equals("")) ? authorizationName : userName;
                LogManager.log(Constants.LogLevel.INFO, TAG, "Connecting with userName/authorizationName/password scenario.");
                // NO_WRAP keeps the Base64 output on one line, which a header value needs;
                // getBytes() uses the platform default charset.
                byte[] encodedAuthorizationData = Base64.encode((authorizationString + ":" + password).getBytes(), Base64.NO_WRAP);
                String encodedAuthorizationString = ("basic " + new String(encodedAuthorizationData)).trim();
                messageHeader.addHeaderItem("Authorization", encodedAuthorizationString);
            }
        }

        messageHeader.addHeaderItem("Accept-Encoding", "gzip,deflate,sdch");
        messageHeader.addHeaderItem("Accept-Language", "tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4,de;q=0.2");

        return messageHeader;
    }

    /**
     * Gets default headers with a JSON content type.
     *
     * @return the default headers for body
     */
    protected static RestHeader getDefaultHeadersForBody() {
        // Each call gets its own header object from getDefaultHeaders, so adding Content-Type here
        // does not change headers handed out elsewhere.
        RestHeader messageHeader = getDefaultHeaders();
        messageHeader.addHeaderItem("Content-Type", "application/json");
        return messageHeader;
    }
}

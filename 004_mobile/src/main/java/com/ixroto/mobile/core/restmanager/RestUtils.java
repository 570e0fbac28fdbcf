/*
 * Builds the pieces of a REST request that RestConnection sends: query strings for GET calls and
 * default header lists. The header builders read login data from static Config fields at call time
 * and choose between no credential header, a token header and HTTP basic authorization.
 * getDefaultHeadersForBody extends the default set with a JSON content type.
 */
package com.ixroto.mobile.core.restmanager;

import android.util.Base64;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * This class provides utility methods related with REST functionality. (i.e. to
 * create the parameter links)
 */
public class RestUtils {

    private final static String TAG = "RestUtils";

    static final String UTF_8 = "UTF-8";

    /**
     * Generates the URL to be called with the get method with the given
     * parameters.
     *
     * @param baseURL        Rest interface protocol(http/https) + server full URL
     * @param httpParameters Parameters to be placed after ? mark in URL
     * @return generated URL
     */
    static String createGetRequestURL(String baseURL, RestRequestHttpParameters httpParameters) {
        // With no parameters the base URL is returned unchanged, without a trailing "?".
        List<RestParameter> getParams = httpParameters.getParams();
        if (getParams.isEmpty()) {
            return baseURL;
        }

        StringBuffer combinedParams = new StringBuffer();

        combinedParams.append(baseURL);
        combinedParams.append("?");
        // queryStart marks the position just after "?", so the first parameter gets no "&" and
        // each later one does.
        int queryStart = combinedParams.length();

        String name;
        String value;

        for (RestParameter parameter : getParams) {
            name = parameter.getName();
            value = parameter.getValue();

            try {
                // Only values are percent-encoded and names are appended as given; for example
                // base "/calls" with a="1 2" and b="x&y" gives "/calls?a=1+2&b=x%26y", and a value
                // that cannot be encoded is appended raw.
                value = URLEncoder.encode(value, UTF_8);
            } catch (UnsupportedEncodingException e) {
                LogManager.log(LogLevel.WARNING, TAG, "Get parameter " + name + " = " + value +
                        " can't be encoded. " + UTF_8 + " encoding is not supported! Will add the parameter without encoding.");
            }

            combinedParams.append(((combinedParams.length() > queryStart) ? "&" : "") +
                    name + "=" + value);
        }

        return combinedParams.toString();
    }

    static RestHeader getDefaultHeaders() {
        // Host is set to whatever Config.getBaseUrl returns.
        String baseUrl = Config.getBaseUrl();
        RestHeader messageHeader = new RestHeader();
        messageHeader.addHeaderItem("Host", baseUrl);
        messageHeader.addHeaderItem("Connection", "keep-alive");
        messageHeader.addHeaderItem("Accept", "application/json");
        
        // Both anonymous login types get no credential header at all.
        if (!Constants.LoginType.TOKEN_BASED_ANONYMOUS.equals(Config.loginType) && !Constants.LoginType.REGULAR_ANONYMOUS.equals(Config.loginType)) {
        	// The token header is sent only when Config.kandyVersion is set to something other
        	// than "none" and sendKandyTokenInRestHeader is true; every other case builds basic
        	// authorization.
        	if(Config.kandyVersion != null && !Config.kandyVersion.equals("none") && Config.sendKandyTokenInRestHeader) { 
        		messageHeader.addHeaderItem("KANDY-KEY", Config.kandyToken);
        	} else {
        		String userName = Config.userName;
        		String authorizationName = Config.authName;
        		String password = Config.password;

        		// authName wins when it is non-null and non-empty, otherwise userName is used; for
        		// example "user" with password "pw" yields "basic dXNlcjpwdw==", and NO_WRAP keeps
        		// it on one line.
        		String authorizationString = (authorizationName != null && !authorizationName.equals("")) ? authorizationName : userName;

        		LogManager.log(LogLevel.INFO, TAG, "Connecting with userName/authorizationName/password scenario.");
        		byte[] encodedAuthorizationData = Base64.encode((authorizationString + ":" + password).getBytes(), Base64.NO_WRAP);
        		String encodedAuthorizationString = ("basic " + new String(encodedAuthorizationData)).trim();
        		messageHeader.addHeaderItem("Authorization", encodedAuthorizationString);
        	}
        }
        messageHeader.addHeaderItem("Accept-Encoding", "gzip,deflate,sdch");
        messageHeader.addHeaderItem("Accept-Language", "tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4,de;q=0.2");

        return messageHeader;
    }
    
    public static RestHeader getDefaultCPaaSHeaders() {
        RestHeader messageHeader = new RestHeader();
        Configuration config = Configuration.getInstance();
        // Host is the authority of the push server URL, that is the host plus the port when one is
        // given.
        String hostPushURL = config.getPushServerURL().getAuthority();
        messageHeader.addHeaderItem("Host", hostPushURL);
        messageHeader.addHeaderItem("Connection", "keep-alive");
        messageHeader.addHeaderItem("Accept", "application/json");
        
        String userName = Config.userName;
        String authorizationName = Config.authName;
        String password = Config.password;
        
        // Unlike getDefaultHeaders, basic authorization is added whatever the login type, with the
        // same choice of authName first, then userName.
        String authorizationString = (authorizationName != null && !authorizationName.equals("")) ? authorizationName : userName;
 
        byte[] encodedAuthorizationData = Base64.encode((authorizationString + ":" + password).getBytes(), Base64.NO_WRAP);
        String encodedAuthorizationString = ("basic " + new String(encodedAuthorizationData)).trim();
        messageHeader.addHeaderItem("Authorization", encodedAuthorizationString);
        
        messageHeader.addHeaderItem("Accept-Encoding", "gzip,deflate,sdch");
        messageHeader.addHeaderItem("Accept-Language", "tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4,de;q=0.2");
        return messageHeader;
    }

    protected static RestHeader getDefaultHeadersForBody() {
        RestHeader messageHeader = getDefaultHeaders();
        // RestConnection applies this header list after its own Content-Type step, so the JSON
        // type is sent even when Config.kandyVersion makes that step skip.
        messageHeader.addHeaderItem("Content-Type", "application/json");

        return messageHeader;
    }
}

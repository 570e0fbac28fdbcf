/*
 * Base for REST requests, holding the header list and service URL that RestManager reads when it
 * builds the HTTP request; getDefaultHeaders assembles the standard header set from Config.
 */
package com.ixroto.mobile.core.RestManager;

import android.util.Base64;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.impl.utilities.Config;

public abstract class RestRequest {

	protected RestHeader messageHeader;
	protected String serviceUrl;
	private static final String TAG = "RestManager.RestHeader";
	
	public RestHeader getMessageHeader() {
		return messageHeader;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	protected static RestHeader getDefaultHeaders(){
		String baseUrl = Config.getBaseUrl();
		
		RestHeader restHeader = new RestHeader();
		restHeader.addHeaderItem("Host", baseUrl);
		restHeader.addHeaderItem("Connection", "keep-alive");
		restHeader.addHeaderItem("Accept", "application/json");

		// Anonymous logins get no credentials; otherwise the KANDY-KEY header carries the token
		// when kandyVersion is set, is not "none" and sendKandyTokenInRestHeader is true, and
		// Basic auth is sent in every other case.
		if (!Constants.LoginType.ANONYMOUS.equals(Config.loginType))
		{
			if (Config.kandyVersion != null && !Config.kandyVersion.equals("none") &&  Config.sendKandyTokenInRestHeader)			
				restHeader.addHeaderItem("KANDY-KEY", Config.kandyToken);		
			else
			{	
				String userName = Config.userName;
				String password = Config.password;
		 
				// NO_WRAP keeps the Base64 text on one line, as a header value needs; user "a"
				// with password "b" gives "basic YTpi".
				byte[] encodedBytes = Base64.encode((userName + ":" + password).getBytes(), Base64.NO_WRAP);		
		
				String authHeader = "basic " + new String(encodedBytes);		
		
				authHeader = authHeader.trim();			
				restHeader.addHeaderItem("Authorization", authHeader);
			}		
		}
		restHeader.addHeaderItem("Accept-Encoding","gzip,deflate,sdch");
		restHeader.addHeaderItem("Accept-Language","tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4,de;q=0.2");
		
		return restHeader;
	}
}

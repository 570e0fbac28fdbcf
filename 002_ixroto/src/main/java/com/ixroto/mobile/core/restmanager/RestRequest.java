package com.ixroto.mobile.core.RestManager;

import android.util.Base64;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

// -----------------------------------------------------------------------------------------------------------------------------------
public abstract class RestRequest
// -----------------------------------------------------------------------------------------------------------------------------------
{
	// Protected Variables

	protected RestHeader messageHeader;
	protected String serviceUrlSuffix;
    private static final String TAG = "RestManager.RestHeader";


	// Public Methods
	// ------------------------------------------------------------------------------------------------------------------------
	public RestHeader getMessageHeader()
    // ------------------------------------------------------------------------------------------------------------------------
    {
        return messageHeader;
    }

	// ------------------------------------------------------------------------------------------------------------------------
	public String getServiceUrlSuffix()
    // ------------------------------------------------------------------------------------------------------------------------
    {
        return serviceUrlSuffix;
    }

	// ------------------------------------------------------------------------------------------------------------------------
	protected static RestHeader getDefaultHeaders()
    // ------------------------------------------------------------------------------------------------------------------------
    {	
    	LogManager.log(Constants.LogLevel.INFO, TAG, "getDefaultHeaders :: Method invoked.");
    	
    	// Config values are read at each call, so the headers reflect the settings at the moment
    	// the request is built.
    	String baseURL = Config.getBaseUrl();
        RestHeader header = new RestHeader();
        header.addHeaderItem("Host", baseURL);
        header.addHeaderItem("Connection", "keep-alive");
        header.addHeaderItem("Accept", "application/json");
        
        LogManager.log(Constants.LogLevel.TRACE, TAG, "LoginType is :: " + Config.loginType);

        // Only non-anonymous logins get an Authorization header.
        if (!Constants.LoginType.ANONYMOUS.equals(Config.loginType))
        {
	        String user = Config.userName;
	        String password = Config.password;
	        // Flag 0 is Base64.DEFAULT, which ends the output with a newline. For example, "u:p"
	        // encodes to "dTpw".
	        byte[] b64auth = Base64.encode((user + ":" + password).getBytes(), 0);
	        // trim drops the trailing newline, giving "basic dTpw" for the example above.
	        header.addHeaderItem("Authorization", ("basic " + new String(b64auth)).trim());
        }
        
        // Added for every request type, including GET and DELETE.
        header.addHeaderItem("Content-Type", "application/json");
        header.addHeaderItem("Accept-Encoding", "gzip,deflate,sdch");
        header.addHeaderItem("Accept-Language", "tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4,de;q=0.2");
        
        return header;
    }

}
// -----------------------------------------------------------------------------------------------------------------------------------

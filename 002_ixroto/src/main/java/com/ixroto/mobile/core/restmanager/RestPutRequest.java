/*
 * Describes a PUT request made of a JSON body, a header set and a service URL, with getMethod
 * fixed to "PUT". The two-argument constructor fills in RestUtils.getDefaultHeadersForBody and
 * delegates to the three-argument one.
 */
package com.ixroto.mobile.core.restmanager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import org.json.JSONObject;

// -----------------------------------------------------------------------------------------------------------------------------------
public class RestPutRequest extends RestRequest
// -----------------------------------------------------------------------------------------------------------------------------------
{
	// Private Variables
    private JSONObject messageBody;
    private static final String TAG = "RestManager.RestPutRequest";

	// Public Methods
    // ------------------------------------------------------------------------------------------------------------------------
	public RestPutRequest(RestHeader header, JSONObject messageBody, String serviceUrl)
    // ------------------------------------------------------------------------------------------------------------------------
    {
		// The header is stored as given. RestConnection copies all of its pairs onto the outgoing
		// request.
		this.messageHeader = header;
		// Must not be null: RestConnection writes it as the PUT body, and a null body fails the
		// request with 4007.
		this.messageBody = messageBody;
		// RestRequestFactory hands its serviceUrlSuffix argument in here as it is.
		this.serviceUrl = serviceUrl;
		
		LogManager.log(Constants.LogLevel.INFO, TAG, "constructor() :: Method call with header");
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	public RestPutRequest(JSONObject messageBody, String serviceUrl)
    // ------------------------------------------------------------------------------------------------------------------------
    {
        // RestRequestFactory creates PUT requests only through this constructor, so its requests
        // always get these default headers.
        this(RestUtils.getDefaultHeadersForBody(), messageBody, serviceUrl);
        
        // Logged after the chained constructor's own line, giving two log lines per object built
        // this way.
        LogManager.log(Constants.LogLevel.INFO, TAG, "constructor() :: Method call with default header");
    }

	// ------------------------------------------------------------------------------------------------------------------------
	public JSONObject getBody()
    // ------------------------------------------------------------------------------------------------------------------------
    {
        // The same object passed to the constructor comes back, so later changes to it are seen by
        // the request.
        return messageBody;
    }

	// ------------------------------------------------------------------------------------------------------------------------
	public String getMethod()
    // ------------------------------------------------------------------------------------------------------------------------
    {
        // This value appears in RestManager's execute log next to the URL.
        return "PUT";
    }

}
// -----------------------------------------------------------------------------------------------------------------------------------

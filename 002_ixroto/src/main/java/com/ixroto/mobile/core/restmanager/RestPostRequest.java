package com.ixroto.mobile.core.RestManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import org.json.JSONObject;

// -----------------------------------------------------------------------------------------------------------------------------------
public class RestPostRequest extends RestRequest
// -----------------------------------------------------------------------------------------------------------------------------------
{
	// Private Variables
    private JSONObject messageBody;
    private static final String TAG = "RestManager.RestPostRequest";

	// Public Methods
    // ------------------------------------------------------------------------------------------------------------------------
	public RestPostRequest(RestHeader header, JSONObject messageBody, String serviceUrlSuffix)
    // ------------------------------------------------------------------------------------------------------------------------
    {
		// The header is stored as given. RestManager copies all of its pairs onto the outgoing
		// request.
		this.messageHeader = header;
		// May be null. RestManager then sends the POST with no entity and adds no Content-Type of
		// its own.
		this.messageBody = messageBody;
		this.serviceUrlSuffix = serviceUrlSuffix;
		
		LogManager.log(Constants.LogLevel.INFO, TAG, "constructor() :: Method call with header");
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	public RestPostRequest(JSONObject messageBody, String serviceUrlSuffix)
    // ------------------------------------------------------------------------------------------------------------------------
    {
        // Default headers are built now from the current Config values, so later Config changes do
        // not reach this request.
        this(RestRequest.getDefaultHeaders(), messageBody, serviceUrlSuffix);
        
        LogManager.log(Constants.LogLevel.INFO, TAG, "constructor() :: Method call with default header");
    }

	// ------------------------------------------------------------------------------------------------------------------------
	public JSONObject getMessageBody()
    // ------------------------------------------------------------------------------------------------------------------------
    {
        return messageBody;
    }

}
// -----------------------------------------------------------------------------------------------------------------------------------

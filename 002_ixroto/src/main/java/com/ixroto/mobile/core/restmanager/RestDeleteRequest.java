package com.ixroto.mobile.core.restmanager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * The DELETE request to rest service.
 */
public class RestDeleteRequest extends RestRequest {
	private static final String TAG = "RestManager.RestDeleteRequest";

	/**
	 * This is a constructor for building DELETE request
	 * with setting up parameter values like headers, url.
	 * @param messageHeader Header values.
	 * @param serviceUrl URL for service.
	 */
	public RestDeleteRequest(RestHeader messageHeader, String serviceUrl) {
		// The fields belong to RestRequest and are filled in after its no-argument constructor
		// runs.
		super();
		this.messageHeader = messageHeader;
		this.serviceUrl = serviceUrl;
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"constructor() :: Method call with header");
	}

	/**
	 * This is a constructor for building DELETE request
	 * with setting up parameter values like URL.
	 * @param serviceUrl URL to the service.
	 */
	public RestDeleteRequest(String serviceUrl) {
		// Uses the headers from RestUtils.getDefaultHeaders(). Two INFO lines are logged, one from
		// the delegated constructor and then this one.
		this(RestUtils.getDefaultHeaders(), serviceUrl);
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"constructor() :: Method call with default header");
	}

	@Override
	public String getMethod() {
		return "DELETE";
	}
}

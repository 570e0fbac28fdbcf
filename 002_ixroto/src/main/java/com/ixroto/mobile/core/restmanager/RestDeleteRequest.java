package com.ixroto.mobile.core.RestManager;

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
	 * @param serviceUrlSuffix URL for service.
	 */
	public RestDeleteRequest(RestHeader messageHeader, String serviceUrlSuffix) {
		// The fields belong to RestRequest and are filled in after its no-argument constructor
		// runs.
		super();
		this.messageHeader = messageHeader;
		this.serviceUrlSuffix = serviceUrlSuffix;
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"constructor() :: Method call with header");
	}

	/**
	 * This is a constructor for building DELETE request
	 * with setting up parameter values like URL.
	 * @param serviceUrlSuffix URL to the service.
	 */
	public RestDeleteRequest(String serviceUrlSuffix) {
		// Uses the headers from getDefaultHeaders(). Two INFO lines are logged, one from the
		// delegated constructor and then this one.
		this(getDefaultHeaders(), serviceUrlSuffix);
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"constructor() :: Method call with default header");
	}
}

package com.ixroto.mobile.core.RestManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * The GET request to rest service.
 */
public class RestGetRequest extends RestRequest {

	/**
	 * Only GET requests carry HTTP parameters. The value is stored as given, including null.
	 */
	private RestRequestHttpParameters httpParameters;
	private static final String TAG = "RestManager.RestGetRequest";

	/**
	 * This is a constructor for building GET request
	 * with setting up parameter values like headers, http parameters and URL.
	 * @param messageHeader Header values.
	 * @param httpParameters Http parameters.
	 * @param serviceUrlSuffix URL to the service.
	 */
	public RestGetRequest(RestHeader messageHeader,
			RestRequestHttpParameters httpParameters, String serviceUrlSuffix) {
		super();
		this.messageHeader = messageHeader;
		this.httpParameters = httpParameters;
		this.serviceUrlSuffix = serviceUrlSuffix;
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"constructor() :: Method call with header");
	}

	/**
	 * This is a constructor for building GET request
	 * with setting up parameter values like HTTP parameters and URL.
	 * @param httpParameters Http parameters to be added.
	 * @param serviceUrlSuffix URL to the service.
	 */
	public RestGetRequest(RestRequestHttpParameters httpParameters,
			String serviceUrlSuffix) {
		// Delegates with the headers from getDefaultHeaders(), so two INFO lines are logged for
		// one construction.
		this(getDefaultHeaders(), httpParameters, serviceUrlSuffix);
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"constructor() :: Method call with default header");
	}

	/**
	 * This is an accessor method that provides access to httpParameters
	 * associated with this request object
	 * @return Http parameters for request.
	 */
	public RestRequestHttpParameters getHttpParameters() {
		// Returns the stored reference, so changes made through it affect this request.
		return httpParameters;
	}
}

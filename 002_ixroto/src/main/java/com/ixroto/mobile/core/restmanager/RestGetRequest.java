package com.ixroto.mobile.core.restmanager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * The GET request to rest service.
 */
public class RestGetRequest extends RestRequest {

	/**
	 * Only GET requests carry HTTP parameters. The value is stored as given and must not be null,
	 * because getURL reads it.
	 */
	private RestRequestHttpParameters httpParameters;
	private static final String TAG = "RestManager.RestGetRequest";

	/**
	 * This is a constructor for building GET request
	 * with setting up parameter values like headers, http parameters and URL.
	 * @param httpParameters Http parameters.
	 * @param messageHeader Header values.
	 * @param serviceUrl URL to the service.
	 */
	public RestGetRequest(RestRequestHttpParameters httpParameters,
			RestHeader messageHeader, String serviceUrl) {
		super();
		this.messageHeader = messageHeader;
		this.httpParameters = httpParameters;
		this.serviceUrl = serviceUrl;
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"constructor() :: Method call with header");
	}

	/**
	 * This is a constructor for building GET request
	 * with setting up parameter values like HTTP parameters and URL.
	 * @param httpParameters Http parameters to be added.
	 * @param serviceUrl URL to the service.
	 */
	public RestGetRequest(RestRequestHttpParameters httpParameters,
			String serviceUrl) {
		// Delegates with the headers from RestUtils.getDefaultHeaders(), so two INFO lines are
		// logged for one construction.
		this(httpParameters, RestUtils.getDefaultHeaders(), serviceUrl);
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

	/**
	 * The service URL with the HTTP parameters appended as its query.
	 */
	@Override
	public String getURL() {
		return RestUtils.createGetRequestURL(serviceUrl, httpParameters);
	}

	@Override
	public String getMethod() {
		return "GET";
	}
}

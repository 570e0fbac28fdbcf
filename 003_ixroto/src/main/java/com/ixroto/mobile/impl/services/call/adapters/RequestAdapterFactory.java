package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.impl.utilities.Config;

/**
 * 
 * Factory class for selecting the request adapter matching the login type
 *
 */
public class RequestAdapterFactory {
	/**
	 * Create and return the request adapter to be used
	 * @return RequestAdapter, or null for an unhandled login type
	 */
	public static RequestAdapter createRequestAdapter() {
		
		// Each call returns a new adapter. A login type without a case leaves this null, so
		// callers must check the result before use.
		RequestAdapter requestAdapter = null;
		
		switch (Config.loginType) {
		case NORMAL:
			requestAdapter = new SPiDRRegularRequestAdapter();
			break;
		case KANDY:
			requestAdapter = new KandyRequestAdapter();
			break;
		case REGULAR_ANONYMOUS:
			requestAdapter = new AnonymousCallRequestAdapter();
			break;
		case TOKEN_BASED_ANONYMOUS:
			requestAdapter = new TokenBaseAnonymousCallRequestAdapter();
			break;
		default:
			break;
		}
		
		return requestAdapter;
	}
}

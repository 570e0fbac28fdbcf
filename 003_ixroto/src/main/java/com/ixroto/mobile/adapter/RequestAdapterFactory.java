/*
 * Returns a new RequestAdapter on each call, choosing the subclass from Config.loginType, so the
 * URL scheme follows the login type that is current at call time.
 */
package com.ixroto.mobile.adapter;

import com.ixroto.mobile.impl.utilities.Config;

public class RequestAdapterFactory
{
    public static RequestAdapter createRequestAdapter()
    {
    	RequestAdapter requestAdapter = null;
    	
        // A login type matching none of these cases leaves the result null. A null
        // Config.loginType makes the enum switch throw NullPointerException.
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
        }

        return requestAdapter;
    }
}

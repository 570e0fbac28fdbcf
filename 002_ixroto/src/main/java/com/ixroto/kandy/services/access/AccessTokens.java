package com.ixroto.kandy.services.access;

import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.util.KandyLog;

public class AccessTokens
{
	private static final String TAG = AccessTokens.class.getSimpleName();

	public static enum TokenType 
	{
		UNKNOWN,
		DOMAIN,
		USER
	}

	/**
	 * Builds query parameters for an http request holding the given key
	 * @param key the key value
	 * @return the new query parameters
	 */
	public static QueryParams buildKeyParams(String key)
	{
		QueryParams params = new QueryParams();
		params.add("key", key);
		return params;
	}

	/**
	 * DOMAIN tokens come from the session's domain info and USER tokens from its user info.
	 * UNKNOWN is logged and returns null. A null type throws NullPointerException at the switch.
	 */
	public static String getAccessToken(TokenType type) {
		KandyLog.debug(TAG, "getAccessToken: type: " + type);
		String token = null;
		switch (type) {

			case DOMAIN:
				token = KandyManager.getInstance().getConnectionManager().getDomainInfo().getToken();
				break;
			case USER:
				token = KandyManager.getInstance().getConnectionManager().getUserInfo().getToken();
				break;
			default:
				KandyLog.error(TAG, "getAccessToken:  unknown access token type");
				break;
		}
		return token;
	}

}

/*
 * Builds query parameter sets around an API key and reads the domain or user access token from the
 * shared session authentication, choosing which one by token type.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.core.KandySession;

public final class HttpQueryBuilder {
    /**
     * Type of access tokens 
     */
    public enum AccessTokenType {
        UNKNOWN, DOMAIN, USER
    }

    /**
     * Starts a fresh set whose only pair is "key"; doExecute rejects any set where that value is
     * empty.
     */
    public static QueryParams withKey(String key) {
        QueryParams query = new QueryParams();
        query.add("key", key);
        return query;
    }

    /**
     * UNKNOWN logs an error and returns null; a null type throws from the switch before any token
     * is read.
     */
    public static String getAccessToken(AccessTokenType type) {
        String token = null;
        KandyLog.d("HttpQueryBuilder", "getAccessToken: type: " + type);
        switch (type) {
        case DOMAIN:
            token = KandySession.getInstance().getAuthentication().getDomainCredentials().getAccessToken();
        	break;
        case USER:
            token = KandySession.getInstance().getAuthentication().getUserCredentials().getAccessToken();
        	break;
        default:
           KandyLog.e("HttpQueryBuilder", "getAccessToken:  unknown access token type");
           break;
        }
        // the token value itself is kept out of the log
        KandyLog.d("HttpQueryBuilder", "getAccessToken:" + (token != null ? "<hidden>" : null));
        return token;
    }
}

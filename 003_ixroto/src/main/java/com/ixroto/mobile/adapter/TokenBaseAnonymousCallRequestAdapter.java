/*
 * Builds anonymous subscription URLs like the anonymous adapter, adding a tokenrealm query
 * parameter taken from Config.tokenRealm. Unsubscribe and resubscribe place "/" plus
 * Config.subscriptionID before that query. The finished strings go to RequestAdapter's shared
 * senders.
 */
package com.ixroto.mobile.adapter;

import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

public class TokenBaseAnonymousCallRequestAdapter extends RequestAdapter
{
    /**
     * Holds the "?" that starts the query string, so it must come after every path segment.
     */
    private static final String TOKEN_REALM_REST_SERVICE_BASE = "?tokenrealm=";

    @Override
    public void sendSubscriptionRequest(SubscriptionParameters subscriptionParameters,
                                        RestResponseHandler restResponseHandler)
    {
        // Plain string joining with no URL encoding, so the realm is inserted exactly as stored.
        // For realm "r1" the URL ends in ".../subscription?tokenrealm=r1".
        String serviceUrl = getBaseRequestUrl() + TOKEN_REALM_REST_SERVICE_BASE +
                Config.tokenRealm;
        sendSubscriptionRequestToServer(serviceUrl, subscriptionParameters, restResponseHandler);
    }

    @Override
    public void sendUnSubscriptionRequest(RestResponseHandler restResponseHandler)
    {
        // The ID goes before the query, for example ".../subscription/abc?tokenrealm=r1".
        String serviceUrl = getBaseRequestUrl() + "/" + Config.subscriptionID +
                TOKEN_REALM_REST_SERVICE_BASE + Config.tokenRealm;

        sendUnSubscriptionRequestToServer(serviceUrl, restResponseHandler);
    }

    @Override
    public void sendReSubscriptionRequest(SubscriptionParameters subscriptionParameters,
                                          RestResponseHandler restResponseHandler)
    {

        String serviceUrl = getBaseRequestUrl() + "/" + Config.subscriptionID +
                TOKEN_REALM_REST_SERVICE_BASE + Config.tokenRealm;

        sendReSubscriptionRequestToServer(serviceUrl, subscriptionParameters, restResponseHandler);

    }

    @Override
    protected String getBaseRequestUrl()
    {
        // The path is the same anonymous path the anonymous adapter uses; only the tokenrealm
        // query added above sets this adapter apart.
        return Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/anonymous/" +
                Config.userName + "/subscription";
    }
}

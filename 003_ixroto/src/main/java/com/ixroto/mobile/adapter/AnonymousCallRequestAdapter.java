/*
 * Builds subscription URLs for the anonymous user path and passes them to RequestAdapter's shared
 * senders. Subscribe POSTs to the base URL. Unsubscribe and resubscribe append "/" plus
 * Config.subscriptionID, so they rely on that ID already being set.
 */
package com.ixroto.mobile.adapter;

import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

public class AnonymousCallRequestAdapter extends RequestAdapter
{

    @Override
    public void sendSubscriptionRequest(SubscriptionParameters subscriptionParameters,
                                        RestResponseHandler restResponseHandler)
    {
        String serviceUrl = getBaseRequestUrl();
        sendSubscriptionRequestToServer(serviceUrl, subscriptionParameters, restResponseHandler);
    }

    @Override
    public void sendUnSubscriptionRequest(RestResponseHandler restResponseHandler)
    {
        String serviceUrl = getBaseRequestUrl() + "/" + Config.subscriptionID;
        sendUnSubscriptionRequestToServer(serviceUrl, restResponseHandler);
    }

    @Override
    public void sendReSubscriptionRequest(SubscriptionParameters subscriptionParameters,
                                          RestResponseHandler restResponseHandler)
    {
        String serviceUrl = getBaseRequestUrl() + "/" + Config.subscriptionID;
        sendReSubscriptionRequestToServer(serviceUrl, subscriptionParameters, restResponseHandler);
    }

    @Override
    protected String getBaseRequestUrl()
    {

        // Config supplies the prefix and base, and Config.userName is inserted as is; for user
        // "guest" the URL ends in "/rest/version/1/anonymous/guest/subscription".
        return Config.getUrlPrefix() + Config.getBaseUrl() +
                "/rest/version/1/anonymous/" + Config.userName + "/subscription";
    }

}

/*
 * Same flow as the anonymous adapter but under the "/user/" path. Subscribe POSTs to the base URL,
 * while unsubscribe and resubscribe append "/" plus Config.subscriptionID before calling the
 * shared senders.
 */
package com.ixroto.mobile.adapter;

import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

class SPiDRRegularRequestAdapter extends RequestAdapter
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
        // For user "alice" the URL ends in "/rest/version/1/user/alice/subscription"; the prefix
        // and base come from Config.
        return Config.getUrlPrefix() + Config.getBaseUrl() +
                "/rest/version/1/user/" + Config.userName + "/subscription";
    }

}

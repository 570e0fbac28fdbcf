/*
 * Base for the per-login adapters. Subclasses build a service URL and pass it to the protected
 * senders, which wrap it in a POST, DELETE or PUT request and run it through the RestManager
 * singleton with the caller's handler. Exceptions caught while building or running a request reach
 * the handler through onFail as MobileError code 4006, so results come back only through the
 * handler.
 */
package com.ixroto.mobile.adapter;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestDeleteRequest;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPostRequest;
import com.ixroto.mobile.core.restmanager.RestPutRequest;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import org.json.JSONObject;

public abstract class RequestAdapter
{

    public abstract void sendSubscriptionRequest(SubscriptionParameters subscriptionParameters,
                                                 RestResponseHandler restResponseHandler);

    public abstract void sendUnSubscriptionRequest(RestResponseHandler restResponseHandler);

    public abstract void sendReSubscriptionRequest(SubscriptionParameters subscriptionParameters,
                                                   RestResponseHandler restResponseHandler);

    /**
     * Returns the subscription collection URL without any subscription ID; the public methods add
     * IDs and parameters to it.
     */
    protected abstract String getBaseRequestUrl();

    protected void sendSubscriptionRequestToServer(String serviceUrl,
                                          SubscriptionParameters subscriptionParameters,
                                          RestResponseHandler restResponseHandler)
    {
        try
        {
            // getJsonObject runs inside the try, so an exception while building the body is also
            // reported through onFail. The exception message, and so the error text, may be null.
            JSONObject subscribeRequest = subscriptionParameters.getJsonObject();

            RestPostRequest postRequest = new RestPostRequest(subscribeRequest, serviceUrl);

            RestManager.getInstance().execute(postRequest, restResponseHandler);

        }
        catch (Exception exception)
        {
            MobileError error = new MobileError(4006, exception.getMessage());
            restResponseHandler.onFail(error);
        }
    }

    protected void sendUnSubscriptionRequestToServer(String serviceUrl,
                                            RestResponseHandler restResponseHandler)
    {
        // The delete request is built before the try, so an exception from its constructor goes to
        // the caller instead of onFail.
        RestDeleteRequest deleteRequest = new RestDeleteRequest(serviceUrl);

        try
        {

            RestManager.getInstance().execute(deleteRequest, restResponseHandler);

        }
        catch (Exception exception)
        {
            MobileError error = new MobileError(4006, exception.getMessage());
            restResponseHandler.onFail(error);
        }
    }

    protected void sendReSubscriptionRequestToServer(String serviceUrl,
                                            SubscriptionParameters subscriptionParameters,
                                            RestResponseHandler restResponseHandler)
    {
        try
        {
            // Resubscribe sends a different body from subscribe, built by
            // getJsonObjectForReSubscribeRequest, and uses PUT to the URL that carries the ID.
            JSONObject subscribeRequest = subscriptionParameters.getJsonObjectForReSubscribeRequest();

            RestPutRequest restPutRequest = new RestPutRequest(subscribeRequest, serviceUrl);

            RestManager.getInstance().execute(restPutRequest, restResponseHandler);
        }
        catch (Exception exception)
        {
            MobileError error = new MobileError(4006, exception.getMessage());
            restResponseHandler.onFail(error);
        }
    }
}

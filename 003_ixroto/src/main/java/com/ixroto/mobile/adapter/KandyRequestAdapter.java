/*
 * Builds subscription URLs with Android's Uri.Builder, all starting from getBaseRequestUri. Each
 * request adds the token as the "key" query parameter unless Config sends it in a REST header, and
 * adds device IDs only when they are set. Unsubscribe and resubscribe also append a "subscription"
 * path segment and a subscription_id parameter. Subscribe does neither. The finished string goes
 * to RequestAdapter's POST, DELETE or PUT sender.
 */
package com.ixroto.mobile.adapter;

import android.net.Uri;
import android.text.TextUtils;

import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

class KandyRequestAdapter extends RequestAdapter
{

    private static final String KANDY_SUBSCRIPTION_ID_QUERY_KEY     = "subscription_id";
    private static final String KANDY_TOKEN_QUERY_KEY               = "key";
    private static final String KANDY_DEVICE_ID_QUERY_KEY           = "device_id";
    private static final String KANDY_DEVICE_NATIVE_ID_QUERY_KEY    = "device_native_id";

    private static final String KANDY_REST_SERVICE_BASE_PATH = "users/gateway/subscriptions";
    private static final String KANDY_SUBSCRIPTION_PATH = "subscription";

    @Override
    public void sendSubscriptionRequest(SubscriptionParameters subscriptionParameters,
                                        RestResponseHandler restResponseHandler)
    {
        Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon();

        // When Config.sendKandyTokenInRestHeader is true, the token is left out of the query, so
        // it is never sent in both places.
        if (!Config.sendKandyTokenInRestHeader) {
            serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        // TextUtils.isEmpty is true for both null and "", so an unset device ID adds no parameter
        // at all rather than an empty one.
        if (!TextUtils.isEmpty(Config.deviceId)) {
            serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if (!TextUtils.isEmpty(Config.deviceNativeId)) {
            serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        sendSubscriptionRequestToServer(serviceUriBuilder.toString(), subscriptionParameters, restResponseHandler);
    }

    @Override
    public void sendUnSubscriptionRequest(RestResponseHandler restResponseHandler)
    {
        // The path becomes the base plus "/subscription", for example
        // ".../users/gateway/subscriptions/subscription".
        Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon().appendPath(KANDY_SUBSCRIPTION_PATH);

        if (!Config.sendKandyTokenInRestHeader) {
            serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        if (!TextUtils.isEmpty(Config.deviceId)) {
            serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if (!TextUtils.isEmpty(Config.deviceNativeId)) {
            serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        // subscription_id comes after the device parameters here but before them in resubscribe;
        // this only changes the order of the query string.
        serviceUriBuilder.appendQueryParameter(KANDY_SUBSCRIPTION_ID_QUERY_KEY, Config.subscriptionID);

        sendUnSubscriptionRequestToServer(serviceUriBuilder.toString(), restResponseHandler);
    }

    @Override
    public void sendReSubscriptionRequest(SubscriptionParameters subscriptionParameters,
                                          RestResponseHandler restResponseHandler)
    {
        Uri.Builder serviceUriBuilder = getBaseRequestUri().buildUpon().appendPath(KANDY_SUBSCRIPTION_PATH);

        if (!Config.sendKandyTokenInRestHeader) {
            serviceUriBuilder.appendQueryParameter(KANDY_TOKEN_QUERY_KEY, Config.kandyToken);
        }

        serviceUriBuilder.appendQueryParameter(KANDY_SUBSCRIPTION_ID_QUERY_KEY, Config.subscriptionID);

        if (!TextUtils.isEmpty(Config.deviceId)) {
            serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_ID_QUERY_KEY, Config.deviceId);
        }

        if (!TextUtils.isEmpty(Config.deviceNativeId)) {
            serviceUriBuilder.appendQueryParameter(KANDY_DEVICE_NATIVE_ID_QUERY_KEY, Config.deviceNativeId);
        }

        sendReSubscriptionRequestToServer(serviceUriBuilder.toString(), subscriptionParameters, restResponseHandler);
    }

    @Override
    protected String getBaseRequestUrl()
    {
        // Gives the same base as getBaseRequestUri but as a string, with no query parameters.
        return getBaseRequestUri().toString();
    }

    private Uri getBaseRequestUri() {
        return new Uri.Builder()
                .scheme(Config.requestHttpProtocol ? "http" : "https")
                .authority(Config.restServerIp)
                .appendPath(Config.kandyVersion)
                .appendEncodedPath(KANDY_REST_SERVICE_BASE_PATH)
                .build();
    }

}

package com.ixroto.mobile.core.restmanager;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * This class manages the REST response handler creation. If no
 * response handler has been set, the library uses its own response handler.
 */

public class RestResponseHandlerFactory {

    /**
     * restResponseHandler is used for determining if a handler has been set.
     */
    private static RestResponseHandler restResponseHandler;
    private static RestResponseHandler tmpRestResponseHandler;

    /**
     * If a response handler is set before, it will be returned. If not, the library
     * has to respond to the REST response itself. New REST response handler is
     * generated with this method.
     *
     * @param responseBodyName The response handler can be differentiated by using this parameter.
     * @param handlerTag       The tag of the handler.
     */
    public static RestResponseHandler createRestResponseHandler(final String responseBodyName, final String handlerTag) {
        // A handler set through setRestResponseHandler is consumed by the next call. Otherwise a
        // no-op default handler is built here.
        if (restResponseHandler == null) {
            // Not set by user
            return new RestResponseHandler(responseBodyName, handlerTag) {
                @Override
                public void onFinish(final RestResponse response) {
                    // Application needs to override this method if it cares about the response.
                }

                @Override
                public void onFail(final MobileError error) {
                    // Application needs to override this method if it cares about the error.
                }
            };
        } else {
            // Clearing the field makes the stored handler one-shot: only this call gets it, and
            // the following call builds a default handler again.
            tmpRestResponseHandler = restResponseHandler;
            restResponseHandler = null;
            return tmpRestResponseHandler;
        }
    }

    /**
     *
     * @param restResponseHandler The RestResponseHandler to be set.
     */
    public static void setRestResponseHandler(final RestResponseHandler restResponseHandler) {
        RestResponseHandlerFactory.restResponseHandler = restResponseHandler;
    }
}

package com.ixroto.mobile.api.services.push;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * This interface used for callback to see results of push subscription operation.
 *
 */
public interface PushSubscriptionCallback {
    /**
     * This method is called in case push subscription operation is successful.
     * 
     * @param pushFilterTags the push subscription tag used as push filter tag.
     */
    void onSuccess(String pushFilterTags);

    /**
     * This method is called in case push subscription operation is failed.
     * 
     * @param error the error which cause the failure.
     */
    void onFail(MobileError error);
}

package com.ixroto.mobile.api.services.push;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * This interface used for callback to see results of push un-subscription operation.
 *
 */
public interface PushUnsubscriptionCallback {
    /**
     * This method is called in case push un-subscription operation is successful.
     */
    void onSuccess();

    /**
     * This method is called in case push un-subscription operation is failed.
     * 
     * @param error the error which cause the failure. {@link com.ixroto.mobile.api.utilities.MobileError}.
     */
    void onFail(MobileError error);
}

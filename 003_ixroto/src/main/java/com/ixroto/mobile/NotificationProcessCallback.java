/*
 * Callback with two outcomes: a result string on success, or a MobileError on failure.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Receives the outcome of preparing a notification before it is handled, such as fetching the SDP
 * it refers to: the result on success, or a MobileError.
 */
public interface NotificationProcessCallback {

    void onSuccess(String result);

    void onFail(MobileError error);
}

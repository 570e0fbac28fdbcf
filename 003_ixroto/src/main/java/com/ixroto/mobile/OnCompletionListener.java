/*
 * Reports a request's outcome: onSuccess carries nothing, and onFail carries the MobileError.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Result of one registration or unregistration request, called on the application thread.
 */
public interface OnCompletionListener {

    void onSuccess();

    void onFail(MobileError error);
}

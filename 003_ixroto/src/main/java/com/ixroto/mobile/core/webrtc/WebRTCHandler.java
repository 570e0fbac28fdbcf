/*
 * Callback that gets a string result on success or a MobileError on failure.
 */
package com.ixroto.mobile.core.webrtc;

import com.ixroto.mobile.api.utilities.MobileError;

public interface WebRTCHandler
{
    void onSuccess(String offerOrAnswer);

    void onFail(MobileError error);
}

/*
 * A two-method callback. The step's caller reports success with no value, or failure with a
 * MobileError.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Receives the outcome of one step of an operation (its WebRTC work or its REST request): onFinish
 * on success, onFail with the error otherwise.
 */
public interface OperationInterface
{
    void onFinish();

    void onFail(MobileError error);
}

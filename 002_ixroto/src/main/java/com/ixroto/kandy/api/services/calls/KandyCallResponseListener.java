/*
 * Unlike the SDK's abstract listeners this is an interface, and both callbacks pass the call the
 * operation concerned.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Listener for the outcome of an operation on a call. The failure may carry no call when the
 * operation could not reach one.
 */
public interface KandyCallResponseListener {

    void onRequestSucceeded(IKandyCall call);

    void onRequestFailed(IKandyCall call, int responseCode, String err);
}

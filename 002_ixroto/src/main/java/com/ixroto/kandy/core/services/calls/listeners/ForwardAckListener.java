/*
 * Answers a forwardAck request: success gives a flag and an SDP string, and failure gives a
 * response code and a message.
 */
package com.ixroto.kandy.core.services.calls.listeners;

/**
 * The answer to acknowledging an incoming call's push: whether to use the call's offer, and the
 * offer itself, or why the acknowledgement failed.
 */
public interface ForwardAckListener {

    void onRequestSuccess(boolean isSdpEnable, String SDP);

    void onRequestFailed(int responseCode, String err);
}

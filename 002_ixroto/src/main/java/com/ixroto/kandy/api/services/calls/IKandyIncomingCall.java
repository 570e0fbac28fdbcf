/*
 * Adds the three answers to a ringing call; only accept takes a video flag, and each reports
 * through a KandyCallResponseListener.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * A call that another party started: it rings until it is accepted, ignored or rejected.
 */
public interface IKandyIncomingCall extends IKandyCall {

    void accept(boolean isVideoEnabled, KandyCallResponseListener listener);

    void ignore(KandyCallResponseListener listener);

    void reject(KandyCallResponseListener listener);
}

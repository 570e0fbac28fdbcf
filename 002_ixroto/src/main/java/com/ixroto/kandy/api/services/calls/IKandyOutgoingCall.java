/*
 * establish is the single step that sends it, reporting through its listener.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * A call created by this user: nothing is sent until it is established.
 */
public interface IKandyOutgoingCall extends IKandyCall {

    void establish(KandyCallResponseListener listener);
}

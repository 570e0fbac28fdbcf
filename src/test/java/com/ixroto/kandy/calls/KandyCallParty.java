/*
 * Gives a test one call-service user to drive, whether it runs in the test's own SDK or in a class
 * loader of its own, through String and boolean values only, so one interface type serves both
 * loaders. The waiting methods (await, accept, reject, ignore, hangup, settle) block until the
 * listener or the request's answer has caught up. The queries read the user's current call.
 */
package com.ixroto.kandy.calls;

/**
 * One user of the upper layer's call service, as an app drives it, through types that every class
 * loader shares; so a KandyCallUser in a class loader of its own (a second device, with its own
 * copy of the SDK) can be driven from a test.
 */
public interface KandyCallParty {

    /**
     * Waits until the call listener has been told of the event: "onIncomingCall", "onMissedCall",
     * or "onCallStateChanged:" and the state, such as "onCallStateChanged:TALKING".
     */
    void await(String event);

    /** Whether the call listener has been told of the event so far. */
    boolean told(String event);

    /** Accepts the incoming call, once it has come, and waits until the accept has succeeded. */
    void accept(boolean withVideo);

    /** Rejects the incoming call, once it has come, and waits until the reject has succeeded. */
    void reject();

    /** Ignores the incoming call, once it has come, and waits until the ignore has succeeded. */
    void ignore();

    /** Hangs up the current call and waits until the hangup has succeeded. */
    void hangup();

    /** The state of the user's current call, such as "TALKING". */
    String state();

    /** Whether the user's current call, once ended, counts as missed. */
    boolean isMissedCall();

    /** The address of the party the current call is with. */
    String remoteParty();

    /**
     * Whether the user's current call is receiving video, as the call itself reports it.
     */
    boolean isReceivingVideo();

    /** Waits until the base layer's call has no operation under way (see Party.settle). */
    void settle();

    /** Logs out. */
    void close();
}

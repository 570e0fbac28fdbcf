package com.ixroto.mobile.impl.services.call;

/**
 * One user of the call service, driven as an app drives it, through types that every class loader
 * shares; so a CallUser in a class loader of its own (a second device, with its own copy of the
 * SDK) can be driven from a test.
 */
public interface Party {

    /** Calls the callee, with or without video, and waits until the server has taken the call. */
    void call(String callee, boolean withVideo);

    /** Accepts the incoming call, once it has come. */
    void accept(boolean withVideo);

    void reject();

    void end();

    /** Waits until the listener has been told of the event, such as "callStatusChanged:IN_CALL". */
    void await(String event);

    /**
     * Waits until the current call has no operation under way. The SDK's REST answers reach it
     * through the main looper, which here runs only while a test waits; so a side that has sent
     * its answer may still be busy when the other side's next offer comes, and refuse it (491).
     */
    void settle();

    /** The state of the user's current call, such as "IN_CALL". */
    String state();

    /** The address of the party the current call is with. */
    String remoteParty();

    /** The address the current incoming call was made to. */
    String calledAddress();

    boolean isReceivingVideo();

    /** Ends what is still going on and unregisters. */
    void close();
}

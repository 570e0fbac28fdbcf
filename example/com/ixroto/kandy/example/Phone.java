package com.ixroto.kandy.example;

/**
 * What the example asks of a phone. The second phone runs its own copy of the SDK, so the example
 * talks to it through this interface alone.
 */
public interface Phone {

    /** Logs the user in and says how it went. */
    String login(String user, String password) throws Exception;

    /** Calls the user and says how the call went out. */
    String call(String user) throws Exception;

    /** Waits for the incoming call, accepts it and says who calls. */
    String answer();

    /** Waits until the call is in the state, e.g. TALKING or TERMINATED. */
    void awaitCallState(String state);

    /** Hangs up the call. */
    String hangUp();

    /** Sends a chat message to the user. */
    String send(String user, String text) throws Exception;

    /** Pulls the waiting events and returns the chat messages among them, one line each. */
    String receive();

    /** Logs out. */
    String logout();
}

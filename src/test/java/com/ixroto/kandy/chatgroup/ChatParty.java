package com.ixroto.kandy.chatgroup;

import java.util.List;

/**
 * One logged-in user of the chat and group services, driven as an app drives them, through types
 * that every class loader shares; so a KandyChatUser in a class loader of its own (a second
 * device, with its own copy of the SDK) can be driven from a test.
 */
public interface ChatParty {

    /** Pulls the pending events, and waits until they are handed to the listeners. */
    void pull();

    /**
     * What the chat and group listeners were told, in order, such as
     * "chat CONTACT from alice@example.com text: hello" or "joined g1@example.com: bob@example.com".
     */
    List<String> told();

    /** Waits until the listeners have been told something that starts with the prefix, and returns it. */
    String await(String prefix);

    /** Marks every event received so far as received; returns "succeeded" or "failed code". */
    String markReceived();

    /** Lets received media download by itself, or not. */
    void setAutoDownload(boolean on);

    /** Downloads the media of the last message received, and returns the file's path. */
    String download();

    /** Downloads the thumbnail, of the size, of the last message received, and returns the file's path. */
    String downloadThumbnail(String size);

    /**
     * Downloads the media of the last message received and, at its first progress, cancels the
     * transfer ("cancel") or downloads the media again ("download"); returns, in order, what the
     * listeners were told: "progress" and each new state, the outcome of what was done at the first
     * progress, and the outcome of the download.
     */
    List<String> downloadAnd(String atFirstProgress);

    /** Cancels the transfer of the media of the last message received; returns its outcome. */
    String cancel();

    /** Logs out and leaves the SDK as an app found it. */
    void close();
}

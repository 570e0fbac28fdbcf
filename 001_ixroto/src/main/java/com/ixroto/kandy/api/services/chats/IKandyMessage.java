package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * The interface to all supported features and methods for instant message, this
 * will typically be received through a KandyChatServiceNotificationListener for
 * an incoming Kandy, via onKandyMessageReceived callback. The IKandyMessage
 * will either be immediately "found" and received via that callback, or stored
 * in the DB and retrieved immediately after a successful login operation, or
 * even fetched using a designated userLoggedIn API call. You can reach those
 * for further details, receiving those messages, etc.
 *
 */
public interface IKandyMessage extends IKandyEvent {

    // ----------------------------------- Information retrieval
    // ----------------------------------------------------------

    /**
     * This method used to get the type of the message.
     * <p>
     *
     * @return The message type.
     */
    public KandyMessageType getMessageType();

    /**
     * The recipient of this chat message.
     * <p>
     * In case this is an outgoing message, the recipient will be the other side
     * of the message (the other user). In case this is an incoming message the
     * recipient will be this logged-in user.
     *
     * @return The KandyRecord of the recipient.
     */
    public KandyRecord getRecipient();

    /**
     * The sender of this chat message.
     * <p>
     * In case this is an outgoing message, the sender will be the user
     * (myself). In case this is an incoming message the sender will be the
     * other side.
     *
     * @return The KandyRecord of the sender.
     */
    public KandyRecord getSender();

    /**
     * This method will return the media item that contain the media data.
     * <p>
     *
     * @return The IKandyMediaItem type object instance of media data.
     */
    IKandyMediaItem getMediaItem();

    /**
     * @param recipient the recipient of this message
     */
    void setRecipient(KandyRecord recipient);

    /**
     * @param mediaItem the media item of this message
     */
    void setMediaItem(IKandyMediaItem mediaItem);

    /**
     * @return true for a message this user received, false for one it sends
     */
    boolean isIncoming();
}

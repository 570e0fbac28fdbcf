package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.internal.services.chats.model.SmsData;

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
     * if GMS supported then this method will get DidIn that was assigned to
     * this message. The Did-In is MDN number to which the message was through.
     *
     * @return the Did-In phone number.
     */
    String getDidIn();

    /**
     * return the SMS message type.
     *
     * @return Sms message type.
     */
    public String getSmsType();

    /**
     *
     * @return Returns message data object.
     */
    public SmsData getSMSData();
}

package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecordType;

/**
 * Receives the chat events: messages, delivery acknowledgements and the automatic download of the
 * media of received messages.
 */
public interface KandyChatServiceNotificationListener {

    /**
     * A message was received.
     *
     * @param message       the message
     * @param recipientType CONTACT for a message to this user, GROUP for a group message
     */
    void onChatReceived(IKandyMessage message, KandyRecordType recipientType);

    /**
     * A message sent by this user was received by its recipient.
     *
     * @param ack the acknowledgement
     */
    void onChatDelivered(KandyDeliveryAck ack);

    /**
     * The automatic download of a received message's media made progress.
     */
    void onChatMediaAutoDownloadProgress(IKandyMessage message, IKandyTransferProgress progress);

    /**
     * The automatic download of a received message's media failed.
     */
    void onChatMediaAutoDownloadFailed(IKandyMessage message, int errorCode, String error);

    /**
     * The media of a received message was downloaded.
     *
     * @param uri the downloaded file
     */
    void onChatMediaAutoDownloadSucceded(IKandyMessage message, Uri uri);
}

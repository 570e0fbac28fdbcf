package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.IKandyPullEvents;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandySMSResponseListener;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Chat service contract. Every method that takes a listener reports its outcome through that
 * listener; nothing comes back as a return value. Incoming notifications reach only listeners
 * added with registerNotificationListener. The two sendSMS overloads differ only in listener type.
 * Media downloads depend on the download path and limits in the KandyChatSettings returned by
 * getSettings.
 */
public interface IKandyChatService extends IKandyPullEvents {

    // ------------------- Notification listeners
    // -------------------------------------------------

    /**
     * To register for getting 'Messages related' notifications received from
     * the underlying.
     * <p>
     * The result will be the appropriate callback for each
     * KandyChatServiceNotificationListener registered listener.
     * 
     * @param listener The notificationListener to be used in various events.
     */
    void registerNotificationListener(KandyChatServiceNotificationListener listener);

    /**
     * To unregister from getting notifications received from the Chat service
     * and modules. The given listener may be no longer responsible to listen
     * and respond to notifications received from the underlying. This ability
     * should be used by clients that will trigger such action when there is no
     * use for notifications or when clients would like to permanently terminate
     * services.
     * <p>
     * Note that if listener was not registered through
     * #kandyChatService.registerNotificationListener(...) method, nothing will
     * occur.
     * <p>
     * 
     * @param listener The notificationListener to remove.
     */
    void unregisterNotificationListener(KandyChatServiceNotificationListener listener);

    // ----------------------------- Message -------------------------------------

    /**
     * Send Chat Message to the other Kandy user.<br>
     * <p>
     * 
     * @param message The IKandyMessage to be sent.
     *            <p>
     * @param listener The call back mechanism.
     */
    void sendChat(KandyChatMessage message, KandyResponseListener listener);

    /**
     * Send SMS to any device of all devices that associated to this account
     * See {@link KandyChatSettings#isSmsInviteEnabled()}
     * 
     * @param message the message that will be sent, that contain the
     *            destination phone number.
     * @param listener The result call back.
     */
    void sendSMS(KandySMSMessage message, KandyResponseListener listener);

    /**
     * Send SMS to any device of all devices that associated to this account
     * 
     * @param message the message that will be sent, that contain the
     *            destination phone number.
     * @param listener The result call back.
     */
    void sendSMS(KandySMSMessage message, KandySMSResponseListener listener);

    /**
     * <p></p>
     * Sends an SMS message requesting the user to register and join the service.
     * 
     * @param message the message that will be sent, that contain the
     *            destination phone number.
     * @param listener The result call back.
     */
    void sendInvite(final KandySMSMessage message,
            final KandyResponseListener listener);

    /**
     * Mark the message as received.
     * 
     * @param message The message.
     * @param listener The result call back.
     */
    void markAsReceived(IKandyEvent message, KandyResponseListener listener);

    /**
     * Mark the message as received.
     * 
     * @param messageList Marks given messages as received.
     * @param listener The result call back.
     */
    void markAsReceived(ArrayList<IKandyEvent> messageList, KandyResponseListener listener);

    /**
     * This method will instruct the module for marking messages as read.
     * <p>
     * 
     * @param messageIdsArray messageIdsArray A list of messages ids to be
     *            marked as read (an array of UUID)
     * @param listener A call back mechanism.
     */
    void markMessagesAsRead(ArrayList<UUID> messageIdsArray,
            KandyResponseListener listener);

    // ----------------------------- Service -------------------------------------
    /**
     * To Get the chat settings
     * 
     * @return The KandyChatSettings object of this Kandy chat.
     */
    KandyChatSettings getSettings();

    // Media
    /**
     * Downloads and decrypts the full media
     * <p>
     * For files, it is needed to fetch the file data onto the hard disc, and
     * then get fetch it from there whenever needed, since file data can easily
     * reach size of few dozens of megabytes. Also, this process may be lengthy,
     * depending on the underlying network connection speed. Hence, the
     * controller may end up having a file downloaded, and can then use it
     * whenever it wishes.<br>
     * When the file data is available, and decrypted (if encryption is used),
     * progress listener's KandyResponseProgressListener#done() will be called.
     * 
     * @param message The media message.
     * @param listener A call back mechanism for receiving the progress of the
     *            downloading file.
     * @see KandyChatSettings#setDownloadMediaPath(java.io.File)
     */
    void downloadMedia(IKandyMessage message, KandyResponseProgressListener listener);

    /**
     * Download and decrypt a thumbnail of the media, if existing.
     * <p></p>
     * 
     * Usually the controller will wish to present the thumbnail only. Since a thumbnail is usually only few 
     * kilobytes, fetching and a thumbnail can be done in the background while
     * listing the incoming files data.
     * <p></p>
     * When the file data is available, and decrypted (if encryption is used),
     * progress listener's KandyResponseProgressListener#done() will be called.
     * 
     * @param message The media message.
     * @param thumbnailSize The size of the thumbnail to download.
     * @param listener A call back mechanism for receiving the progress of the
     *            downloading file.
     * @see KandyChatSettings#setDownloadMediaPath(java.io.File)
     */
    void downloadMediaThumbnail(IKandyMessage message,
            KandyThumbnailSize thumbnailSize,
            KandyResponseProgressListener listener);

    /**
     * Cancel sending of media file to the server.
     * @param message The media message
     * @param listener The result call back.
     */
    void cancelMediaTransfer(IKandyMessage message,
            KandyResponseCancelListener listener);

    /**
     * <p>
     * Sends user typing indication to which ever user is expecting it:
     
     * @param indication the indication to be sent, whether it was started or stopped typing indication
     * @param to the user to which the indication is sent to
     * @param listener The result call back.
     */
    void sendUserTypingIndication(KandyTypingIndicationItem indication, KandyRecord to,
            KandyResponseListener listener);
}

/*
 * Exposes chat operations by delegating to providers reached through KandyManager on each call.
 * Messaging, settings and media transfers go to the chat provider, while event acknowledgement and
 * fetching go to the events provider. Three requests (invites, read marks and typing indications)
 * are never forwarded: a shared helper logs a warning and fails the listener with a not-supported
 * code. The receipt-marking methods reduce events to their UUIDs before acknowledging them. They
 * reject a null event, or a null or empty list, with code 400 and make no provider call. The class
 * is a lazily created singleton.
 */
package com.ixroto.kandy.chatgroup;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandySMSResponseListener;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.util.KandyLog;

import java.util.ArrayList;
import java.util.UUID;

/**
 * {@inheritDoc}
 */
public class ChatService implements IKandyChatService {


    /**
     * Local instance of chat service;
     */
    private static ChatService instance = null;
    /** Debug Tag for current class. */
    private static final String TAG = ChatService.class.getSimpleName();

    /**
     * Default constructor.
     */
    private ChatService() {
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * Method which provides an instance of the Chat service
     * @return {@link ChatService}
     */
    public synchronized static ChatService getInstance() {
        // Synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new ChatService();
        }
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerNotificationListener(
            KandyChatServiceNotificationListener listener) {
        // Listeners register with the chat provider, even though events are acknowledged and
        // fetched through the events provider.
        KandyManager.getInstance().getProviders().getChatProvider().registerNotificationListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterNotificationListener(
            KandyChatServiceNotificationListener listener) {
        KandyManager.getInstance().getProviders().getChatProvider().unregisterNotificationListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendChat(KandyChatMessage kandyChatMessage,
                         KandyResponseListener responseListener) {
        KandyManager.getInstance().getProviders().getChatProvider().sendMessage(kandyChatMessage, responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendSMS(KandySMSMessage message,
                        KandyResponseListener responseListener) {
        // Both sendSMS overloads end here, and the provider always receives a
        // KandyResponseListener.
        KandyManager.getInstance().getProviders().getChatProvider().sendSms(message, responseListener);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendSMS(KandySMSMessage message, KandySMSResponseListener responseListener) {
        // The cast selects the KandyResponseListener overload, so the call goes to the other
        // sendSMS instead of resolving back to this method.
        sendSMS(message, (KandyResponseListener) responseListener);
    }

    /**
     * The server has no invitations: the listener is told so.
     */
    @Override
    public void sendInvite(KandySMSMessage message, KandyResponseListener listener) {
        // No request is sent; the listener, if given, is failed on the calling thread before this
        // method returns.
        refuse("sendInvite", listener);
    }

    /**
     * The server has no read marks: the listener is told so.
     */
    @Override
    public void markMessagesAsRead(ArrayList<UUID> messageIdsArray, KandyResponseListener listener) {
        refuse("markMessagesAsRead", listener);
    }

    /**
     * The server has no typing indications: the listener is told so.
     */
    @Override
    public void sendUserTypingIndication(KandyTypingIndicationItem indication, KandyRecord to,
                                         KandyResponseListener listener) {
        refuse("sendUserTypingIndication", listener);
    }

    /**
     * Shared rejection path. It logs a warning naming the request and, when a listener was given,
     * calls onRequestFailed with ERROR_EVENT_TYPE_NOT_SUPPORTED and a message built from that
     * name, for example "sendInvite is not supported by the server".
     */
    private void refuse(String request, KandyResponseListener listener) {
        KandyLog.warn(TAG, request + ": the server does not support it");
        if (listener != null) {
            listener.onRequestFailed(KandyErrorCodes.ERROR_EVENT_TYPE_NOT_SUPPORTED, request + " is not supported by the server");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void markAsReceived(IKandyEvent event,
                               KandyResponseListener listener) {

            // A null event is rejected locally with code 400, and the events provider is not
            // called.
            if(event == null){
                KandyLog.error(TAG,"markAsReceived:  invalid event (null)");

                listener.onRequestFailed(400, "invalid event (null)");
                return;
            }
            // Only the event's UUID is sent to ackEvent, and the listener is handed on to the
            // events provider.
            KandyManager.getInstance().getProviders().getEventsProvider().ackEvent(event.getUUID(), listener);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void markAsReceived(ArrayList<IKandyEvent> events,
                               KandyResponseListener listener) {

        // A null list and an empty list both fail with 400, so the provider never receives an
        // empty acknowledgement batch.
        if(events == null || events.isEmpty()){
            KandyLog.error(TAG,"markAsReceived: invalid events ");

            listener.onRequestFailed(400, "invalid events");
            return;
        }

        // The capacity matches the event count. The loop keeps list order, so three events yield
        // three UUIDs in the same order, duplicates included.
        ArrayList<UUID> eventsIdList = new ArrayList<>(events.size());
        for(IKandyEvent event : events){
            eventsIdList.add(event.getUUID());
        }

        // All UUIDs go in one ackEvents call rather than one request per event.
        KandyManager.getInstance().getProviders().getEventsProvider().ackEvents(eventsIdList, listener);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pullEvents(KandyResponseListener responseListener) {
        // Fetching goes through the events provider's fetchAllEvents, and results arrive through
        // the given listener.
        KandyManager.getInstance().getProviders().getEventsProvider().fetchAllEvents(responseListener);
    }

    @Override
    public KandyChatSettings getSettings() {
        // Settings are read from the chat provider on each call and returned directly.
        return KandyManager.getInstance().getProviders().getChatProvider().getChatSettings();
    }

    @Override
    public void downloadMedia(IKandyMessage message,
                              KandyResponseProgressListener progressListener) {
        // The literal true is passed as transferWithProgress's second argument, and progress is
        // reported to progressListener.
        KandyManager.getInstance().getProviders().getChatProvider().transferWithProgress(message, true, progressListener);
    }

    @Override
    public void downloadMediaThumbnail(IKandyMessage message, KandyThumbnailSize thumbnailSize,
                                       KandyResponseProgressListener progressListener) {
        // The requested thumbnail size is forwarded unchanged to transferThumbnail.
        KandyManager.getInstance().getProviders().getChatProvider().transferThumbnail(message, thumbnailSize, progressListener);
    }

    @Override
    public void cancelMediaTransfer(IKandyMessage message, KandyResponseCancelListener listener) {
        // Cancellation is identified by the message object itself and reports through its own
        // cancel listener type.
        KandyManager.getInstance().getProviders().getChatProvider().cancelTransfer(message, listener);

    }
}
